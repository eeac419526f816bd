/*
 * Resolves per-account cache files under the app cache directory and manages staged content
 * updates. init() must run before setApiKey(), which picks the account folder cache/1/accountId
 * that getFile() and deleteDatabases() resolve against. An update is downloaded to a mirror path
 * under cache/updates/ with a ".download" suffix, renamed without the suffix by onUpdate200(), and
 * moved over the original by installUpdate(). ETag and expiry of the staged copy are kept in the
 * shared UrlCache under url + ".download" and move to the plain url entry once the update is
 * installed.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Date;

public class FileCache {

    public static final String UPDATES_FOLDER_NAME = "updates";
    public static final String DOWNLOAD_POSTFIX = ".download";
    public static final String DB_TELEMETRY = "telemetry.db";
    public static final String DB_BEACONS = "beacons.db";
    public static final String DB_ROUTES = "routes.db";
    public static final String DB_URLCACHE = "urlcache.db";
    public static final String DB_META = "meta.db";
    public static final String DB_GEOFENCE = "geofences.db";
    public static final String DB_BEACONFENCE = "beaconfence.db";

    private static final String TAG = "FileCache";
    // common local folder
    private static String cacheDir;
    // version-specific files
    private static final String dbVersion = "1";
    /**
     * Account folder set by setApiKey(); null before that, which getFile() does not check.
     */
    private static File workingDir;
    private static String identifier;
    private static UrlCache urlCache;

    public static void init(Context context) {
        cacheDir = context.getCacheDir().getPath();
    }

    public static boolean isInitialized() {
        return cacheDir != null;
    }

    /**
     * Create local cache folder for api keys
     *
     * @param key        The api key.
     * @param identifier An identifier (for example account name) which is used to create database folders.
     */
    public static void setApiKey(String key, @Nullable String identifier) {
        if (cacheDir == null) {
            throw new IllegalStateException("Not initialized");
        }

        // A non-empty identifier is lowercased, trimmed and reduced to letters, digits and
        // underscores, e.g. "  Shop-1 " becomes "shop_1"; otherwise the folder name is the SHA-1
        // hex of the key.
        String accountId = (identifier != null && !identifier.isEmpty()) ? identifier.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "_") : Utils.getSha1Hex(key);
        File local = new File(cacheDir + File.separator + dbVersion + File.separator + accountId);
        local.mkdirs();
        workingDir = local;
        FileCache.identifier = accountId;
        // (re)init the UrlCache when key is added
        if (urlCache != null) urlCache.destroy();
        urlCache = new UrlCache();
    }

    public static File getWorkingDir() {
        return workingDir;
    }

    public static String getFilePath(String file) {
        return getFile(file).getAbsolutePath();
    }

    public static File getFile(String file) {
        File f = new File(workingDir + File.separator + file);

        // Paths with subfolders get their parent folders created, e.g. "tiles/12/a.png" creates
        // workingDir/tiles/12/; the file itself is not created.
        if (file.contains(File.separator)) {
            String fpath = file.substring(0, file.lastIndexOf(File.separator) + 1);
            new File(workingDir + File.separator + fpath).mkdirs();
        }

        return f;
    }

    public static File getCacheDir(String id) {
        // Only lowercased and trimmed, not sanitized as in setApiKey(), so an identifier already
        // in that form yields the same folder as the working directory.
        String idLowercase = id.toLowerCase().trim();
        File dir = new File(cacheDir + File.separator + dbVersion + File.separator + idLowercase);
        dir.mkdirs();

        return dir;
    }

    public static File getFile(String id, String file) {

        File iddir = getCacheDir(id);

        File f = new File(iddir + File.separator + file);

        if (file.contains(File.separator)) {
            String fpath = file.substring(0, file.lastIndexOf(File.separator) + 1);
            new File(iddir + File.separator + fpath).mkdirs();
        }

        return f;
    }

    public static String getIdentifier() {
        return identifier;
    }

    public static UrlCache getUrlCache() {
        return urlCache;
    }

    //
    // methods for dealing with content updates
    //

    static boolean isUpdateAvailableOrCurrentlyUpdating(File file) {

        // True for a finished update or for one still downloading under the ".download" name.
        String path = getFilePathInUpdateFolder(file);
        File updatef = new File(path);
        if (updatef.exists()) {
            return true;
        }

        updatef = new File(path + FileCache.DOWNLOAD_POSTFIX);
        return updatef.exists();
    }

    public static String getFilePathInUpdateFolder(File file) {
        StringBuffer sb = new StringBuffer();
        String f = file.getAbsolutePath();
        // Inserts "updates/" after the first "cache/" in the absolute path, e.g.
        // /data/x/cache/1/acc/meta.db becomes /data/x/cache/updates/1/acc/meta.db; the path is
        // expected to contain "cache/".
        sb.append(f.substring(0, f.indexOf("cache/") + "cache/".length()))
                .append(UPDATES_FOLDER_NAME)
                .append(File.separator)
                .append(f.substring(f.indexOf("cache/") + "cache/".length()));
        return sb.toString();
    }

    public static boolean isUpdateAvailable(File file) {
        String path = getFilePathInUpdateFolder(file);
        File updatef = new File(path);
        return updatef.exists();
    }

    static File createUpdateFile(File file) {
        StringBuffer sb = new StringBuffer();
        sb.append(getFilePathInUpdateFolder(file));
        String path = sb.toString();
        // Creates the parent folder of the update path, then returns the ".download" name without
        // creating the file.
        String dir = path.substring(0, path.lastIndexOf(File.separator));
        new File(dir).mkdirs();
        path = sb.append(DOWNLOAD_POSTFIX).toString();
        File f = new File(path);
        return f;
    }

    private static File getOriginalFile(File file) {
        String path;
        // Cuts at the first ".download" and then removes every "updates/" segment, e.g.
        // .../cache/updates/1/acc/meta.db.download becomes .../cache/1/acc/meta.db.
        if (file.getAbsolutePath().endsWith(DOWNLOAD_POSTFIX)) {
            path = file.getAbsolutePath().substring(0, file.getAbsolutePath().indexOf(DOWNLOAD_POSTFIX));
        } else {
            path = file.getAbsolutePath();
        }
        path = path.replace(UPDATES_FOLDER_NAME + File.separator, "");
        return new File(path);
    }

    public static File getUpdateFile(File file) {
        String path = getFilePathInUpdateFolder(file);
        return new File(path);
    }

    // returns true if the update was installed properly
    static boolean installUpdate(String url, FileQuery q) {
        File update = getUpdateFile(q.getFile());
        File original = q.getFile();


        // renameTo replaces the original with the staged update; the ETag is moved only when the
        // rename succeeds.
        boolean updated = update.renameTo(original);
        if (updated) {
            updateEtag(url, update);
        } else {
            Monitor.add("[ CACHE ]", "failed to update file: " + Utils.toShortPath(update) + ", " + Utils.toShortPath(original));
        }
        // Runs either way: after a successful rename the update path is already gone, after a
        // failed one the staged file is deleted.
        Utils.deleteDirOrFile(update);

        return updated;
    }

    public static void updateEtag(String url, File update) {
        // Reads the ETag and expiry recorded under url + ".download" by onUpdate200() or
        // onUpdate304(); that entry must exist, since getTime() is called on the expiry.
        String etag = FileCache.getUrlCache().getEtag(url + ".download");
        File original = getOriginalFile(update);
        Date expiryDateDownload = FileCache.getUrlCache().getExpirationDate(url + ".download");
        // Re-registers the ETag and expiry under the plain url for the original file, then drops
        // the ".download" entry.
        FileCache.getUrlCache().addToFilePath(url, original, etag, System.currentTimeMillis(), expiryDateDownload.getTime());
        FileCache.getUrlCache().remove(url + ".download");
    }

    static void onUpdate200(File file, String url, String etag, long expiry) {
        // Renames the finished ".download" file to its final update name before recording
        // metadata, so isUpdateAvailable() then finds it.
        markAsDownloaded(file);
        FileCache.getUrlCache().addToFilePath(url.toString() + ".download", file, etag, System.currentTimeMillis(), expiry);
    }

    private static void markAsDownloaded(File file) {
        if (file.getAbsolutePath().endsWith(DOWNLOAD_POSTFIX)) {
            String newPath = file.getAbsolutePath().substring(0, file.getAbsoluteFile().toString().indexOf(DOWNLOAD_POSTFIX));
            file.renameTo(new File(newPath));
        }
    }

    static void onUpdate304(File file, String url, String etag, long expiry) {
        // Content unchanged, so the same ETag and expiry are written both for the staged entry and
        // for the original file's entry.
        FileCache.getUrlCache().addToFilePath(url.toString() + ".download", file, etag, System.currentTimeMillis(), expiry);
        File original = getOriginalFile(file);
        FileCache.getUrlCache().addToFilePath(url.toString(), original, etag, System.currentTimeMillis(), expiry);
    }

    public static void deleteDatabases() {
        // Deletes the seven database files in the current account folder, which requires
        // setApiKey() to have run.
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_ROUTES));
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_BEACONS));
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_TELEMETRY));
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_URLCACHE));
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_META));
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_GEOFENCE));
        Utils.deleteDirOrFile(FileCache.getFile(FileCache.DB_BEACONFENCE));
    }

    private FileCache() {
    }
}
