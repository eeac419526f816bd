/*
 * Describes offline map data as a parcelable value: a name, a default style file path and its
 * remote URL, building references and, for file-based bundles, the file's path. The factories read
 * one shared manifest.json from FileCache, pick the default style entry and the ndd entries from
 * its files array, and switch offline mode on in FileQueryFactory. A missing or unparsable
 * manifest gives a bundle with no style and no buildings. Installed checks, reset and uninstall
 * work through the same manifest.
 */
package com.fenrelio.sdk.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OfflineBundle holds reference to local data.
 */
public final class OfflineBundle implements Parcelable {
  /**
   * @deprecated OfflineBundle ASSETS_PATH is now deprecated.
   */
  @Deprecated
  public static final String ASSETS_PATH = "file:///android_asset/";
  private String bundleName;
  private String styleFilePath;
  private String styleRemoteUrl;
  // absolute path of the bundle file, when created from a file
  private String filePath;
  /**
   * Names of ndd manifest entries cut at their first dot, kept in manifest order.
   */
  private String[] buildingReferences;

  public static final Creator CREATOR = new Creator() {
    @Override
    public OfflineBundle createFromParcel(Parcel parcel) {
      return new OfflineBundle(parcel);
    }

    @Override
    public OfflineBundle[] newArray(int i) {
      return new OfflineBundle[i];
    }
  };

  // From Parcelable
  public OfflineBundle(Parcel in) {
    // Read order must match writeToParcel: name, style path, remote URL, building array, file
    // path.
    bundleName = null;
    styleFilePath = null;
    styleRemoteUrl = null;
    filePath = null;
    bundleName = in.readString();
    styleFilePath = in.readString();
    styleRemoteUrl = in.readString();
    buildingReferences = in.createStringArray();
    filePath = in.readString();
  }

  private OfflineBundle(String bundleName, String styleFilePath, String styleRemoteUrl, String[] buildingReferences, String filePath) {
    this.bundleName = null;
    this.styleFilePath = null;
    this.styleRemoteUrl = null;
    this.filePath = null;
    this.bundleName = bundleName;
    this.styleFilePath = styleFilePath;
    this.styleRemoteUrl = styleRemoteUrl;
    this.buildingReferences = buildingReferences;
    this.filePath = filePath;
  }

  /**
   * @return OfflineBundle from default assets
   * @deprecated OfflineBundle is no longer supported from the default assets directory.
   */
  @Deprecated
  @NonNull
  public static OfflineBundle create(Context context, String bundleName) {
    return create(context, bundleName, null);
  }

  @NonNull
  public static OfflineBundle createFromAssets(Context context, String bundleName) {
    return create(context, bundleName, null);
  }

  @NonNull
  public static OfflineBundle createFromFile(Context context, File bundle) {
    // The name keeps the file's extension, and only this factory fills filePath; the assets
    // factories leave it null.
    return create(context, bundle.getName(), bundle.getAbsolutePath());
  }

  private static OfflineBundle create(Context context, String mapDataName, String dir) {
    // This overload ignores both arguments and always reads the shared manifest, so the bundle
    // name does not choose which manifest is parsed.
    File manifestFile = getManifest(context, mapDataName);

    if (manifestFile == null) {
      return new OfflineBundle(mapDataName, null, null, new String[0], dir);
    }

    try {
      List<String> buildingRefs = new ArrayList<>();
      JSONObject obj = Utils.toJSONObject(manifestFile);
      String styleFilePath = null;
      String styleRemoteUrl = null;
      // A manifest without a files array throws JSONException, which yields the empty bundle.
      JSONArray files = obj.getJSONArray("files");

      for (int i = 0; i < files.length(); i++) {
        JSONObject file = files.getJSONObject(i);

        String type = file.getString("type");

        // If several entries match, the last one wins; a matching entry without url throws, and
        // the whole bundle comes back empty.
        if (type.contains("style") && file.getString("file_name").contains("default")) {
          styleFilePath = FileCache.getFilePath(file.getString("file_name"));
          styleRemoteUrl = file.getString("url");
        }

        if (type.equals("ndd")) {
          String fileName = file.getString("file_name");
          // For example "B12.ndd" gives "B12"; a name with no dot makes substring throw
          // StringIndexOutOfBoundsException, which neither catch block handles.
          buildingRefs.add(fileName.substring(0, fileName.indexOf(".")));
        }
      }

      // Reached only when the whole files array parsed, so the empty-bundle paths never switch
      // offline mode on.
      FileQueryFactory.enableOfflineBundle(true);

      String[] buildings = new String[buildingRefs.size()];

      for (int i = 0; i < buildings.length; i++) {
        buildings[i] = buildingRefs.get(i);
      }

      return new OfflineBundle(mapDataName, styleFilePath, styleRemoteUrl, buildings, dir);
    } catch (JSONException jsone) {
      jsone.printStackTrace();
      return new OfflineBundle(mapDataName, null, null, new String[0], dir);
    } catch (NullPointerException npe) {
      return new OfflineBundle(mapDataName, null, null, new String[0], dir);
    }
  }

  @Override
  public String toString() {
    // Uses the identity hash, so two bundles with the same name print differently.
    return OfflineBundle.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [name=" + bundleName + "]";
  }

  public String getName() {
    return this.bundleName;
  }

  /**
   * @return is MapData installed?
   * @deprecated is read?
   */
  @Deprecated
  public boolean isRead(Context context) {
    return isInstalled(context);
  }

  public boolean isInstalled(Context context) {
    // True whenever the shared manifest exists and is non-empty, whatever this bundle's name.
    return getManifest(context, this.bundleName) != null;
  }

  public static boolean hasAnyInstalled(Context context) {
    return getManifest(context, null) != null;
  }

  public boolean hasStyle() {
    return !(this.styleFilePath == null);
  }

  /**
   * @return style file, or null if the map data does not contain styles
   */
  @Nullable
  public File getStyle() {
    // The path is not checked for existence on disk.
    return this.hasStyle() ? new File(styleFilePath) : null;
  }

  /**
   * @deprecated legacy usage to get file:/// asset url
   */
  @Deprecated
  public String getStyleUrl() {
    return ASSETS_PATH + this.bundleName;
  }

  @Deprecated
  public String getRemoteStyleUrl() {
    return this.styleRemoteUrl != null ? this.styleRemoteUrl : null;
  }

  public String getFilePath() {
    return this.filePath;
  }

  /**
   * Deletes the files listed in the manifest, the manifest itself and the shared tile and style files.
   * @deprecated
   */
  @Deprecated
  public void reset(Context context) {
    File manifestFile = getManifest(context, this.bundleName);

    if (manifestFile != null) {
      try {
        JSONObject jsonObject = Utils.toJSONObject(manifestFile);
        JSONArray file = jsonObject.getJSONArray("files");

        for (int i = 0; i < file.length(); i++) {
          JSONObject item = file.getJSONObject(i);
          // optString gives an empty key when url is absent; a missing file_name throws and ends
          // the loop, leaving the manifest and offline mode as they were.
          FileCache.getUrlCache().remove(item.optString("url"));
          File fileItem = FileCache.getFile(item.getString("file_name"));
          Utils.deleteDirOrFile(fileItem);
        }

        Utils.deleteDirOrFile(manifestFile);
        // These shared tile, style and version entries are deleted regardless of what the manifest
        // listed.
        Utils.deleteDirOrFile(FileCache.getFile("vector-tiles"));
        Utils.deleteDirOrFile(FileCache.getFile("world-tiles"));
        Utils.deleteDirOrFile(FileCache.getFile("style"));
        Utils.deleteDirOrFile(FileCache.getFile("version.txt"));
        FileQueryFactory.enableOfflineBundle(false);
      } catch (JSONException jsone) {
        jsone.printStackTrace();
      }
    }

    // Cleared even when no manifest was found or parsing failed, so hasStyle is false afterwards.
    this.styleFilePath = null;
  }

  public static void uninstall(Context context, String mapDataName) {
    // Unlike the factories, looks for manifest.json inside the named data directory.
    File manifestFile = getManifest(context, null, mapDataName);

    if (manifestFile != null) {
      Monitor.add("[ CACHE ]", "uninstall OfflineBundle: " + manifestFile);

      try {
        JSONObject jsonObject = Utils.toJSONObject(manifestFile);
        JSONArray file = jsonObject.getJSONArray("files");

        for (int i = 0; i < file.length(); i++) {
          JSONObject item = file.getJSONObject(i);
          String urlstring = item.getString("url");
          FileCache.getUrlCache().remove(urlstring);
          File fileItem;

          // Entries whose URL mentions vector-tiles, world-tiles or style are still dropped from
          // the URL cache but are not deleted one by one.
          if (!urlstring.contains("vector-tiles") && !urlstring.contains("world-tiles") && !urlstring.contains("style")) {
            fileItem = FileCache.getFile(mapDataName, item.getString("file_name"));
            Utils.deleteDirOrFile(fileItem);
          }
        }

        File fileItem = FileCache.getCacheDir(mapDataName);
        Utils.deleteDirOrFile(fileItem);
        FileQueryFactory.enableOfflineBundle(false);
      } catch (JSONException jsone) {
        // A parse error is only logged; files deleted so far stay deleted and offline mode is left
        // as it was.
        Monitor.add("[ ERROR ]", "" + jsone.getLocalizedMessage());
      }
    }
  }

  @Nullable
  public static File getManifest(Context context, String mapDataName) {
    File file = FileCache.getFile("manifest.json");
    // Both arguments are unused; a zero-length manifest counts as not installed.
    return file == null || !file.exists() || file.length() <= 0L ? null : file;
  }

  @Nullable
  public static File getManifest(Context context, String mapDataName, String dataDirectory) {
    // Only dataDirectory is used; an empty or missing file gives null.
    File file = FileCache.getFile(dataDirectory, "manifest.json");
    return file == null || !file.exists() || file.length() <= 0L ? null : file;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, hence 0.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.bundleName);
    dest.writeString(this.styleFilePath);
    dest.writeString(this.styleRemoteUrl);
    dest.writeStringArray(this.buildingReferences);
    dest.writeString(this.filePath);
  }
}
