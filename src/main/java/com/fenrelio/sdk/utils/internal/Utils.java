/*
 * Static helpers for an Android SDK: file and asset copying into the SDK cache, JSON loading from
 * raw resources, files and assets, typed shared-preference access, formatting and parsing,
 * location objects that carry building and level extras, OkHttp request logging, and view
 * measuring and animation. Most methods are stateless. The exceptions are the shared preferences
 * file, which both the preference helpers and the user-agent pair read and write, and the
 * getUniqueInt counter. Raw resources are copied to disk only when the target file is missing.
 * Callers must delete an existing copy first to refresh it, as
 * copyTestFileToFilepathAndAddToUrlCache does.
 */
package com.fenrelio.sdk.utils.internal;

import android.animation.Animator;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.meta.MetaFeature;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Fixed text fragments for building log and display strings. BRACKET_OPEN, PARENTHESIS_OPEN
     * and PARENTHESIS_CLOSE carry a space, so concatenating them needs no extra separators.
     */
    public static final String EMPTY = "";
    public static final String AT = "@";
    public static final String SPACE = " ";
    public static final String HYPHEN = "-";
    public static final String NEW_LINE = "\n";
    public static final String COLON = ":";
    public static final String DOLLAR = "$";
    public static final String BRACKET_OPEN = " [";
    public static final String BRACKET_CLOSE = "]";
    public static final String PARENTHESIS_OPEN = " (";
    public static final String PARENTHESIS_CLOSE = " )";
    public static final String THREE_DOTS = "... ";
    public static final String COMMA = ", ";
    public static final String EQUALS = "=";

    /**
     * Building id used when a location has no building, both when creating fake locations and when
     * printing them.
     */
    public static final String NO_BUILDING = "no-building";

    /**
     * The hour is computed in int (3,600,000 fits). The week and year products are long because
     * they multiply that long constant, so they cannot overflow.
     */
    public static final long ONE_HOUR_IN_MS = 60 * 60 * 1000;
    public static final long ONE_WEEK_IN_MS = ONE_HOUR_IN_MS * 24 * 7;
    public static final long ONE_YEAR_IN_MS = ONE_HOUR_IN_MS * 24 * 365;

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * CACHE and FILES are the path markers that toShortPath cuts at. USER_AGENT is the preference
     * key under which the built user-agent string is stored.
     */
    private static final String CACHE = "cache";
    private static final String FILES = "files";
    private static final String USER_AGENT = "user-agent";

    /**
     * Counter behind getUniqueInt. It starts at 0, so the first value handed out is 1.
     */
    private static int uniqueInt = 0;

    private Utils() {
    }

    public static String getDeviceInfo() {
        // Every character outside ASCII letters and digits becomes an underscore, so a model such
        // as "Pixel 7 Pro" yields "android_Pixel_7_Pro".
        String model = Build.MODEL.replaceAll("[^a-zA-Z0-9]", "_");
        return "android_" + model;
    }

    /**
     * Formats as hours:minutes:seconds:millis. Hours wrap at 24 and whole days are dropped. For
     * example, 90061001 ms gives millis 1, seconds 90061 % 60 = 1, minutes 1501 % 60 = 1 and hours
     * 25 % 24 = 1, so "01:01:01:001".
     */
    public static String toDurationString(long durationInMillis) {

        long millis = durationInMillis % 1000;
        long second = (durationInMillis / 1000) % 60;
        long minute = (durationInMillis / (1000 * 60)) % 60;
        long hour = (durationInMillis / (1000 * 60 * 60)) % 24;

        return String.format("%02d:%02d:%02d:%03d", hour, minute, second, millis);
    }

    /**
     * Only positive timestamps are treated as a start time. Zero or negative input is returned as
     * its plain number text instead of a duration.
     */
    public static String toDurationSince(long timeInMillis) {
        if (timeInMillis > 0) {
            return toDurationString(System.currentTimeMillis() - timeInMillis);
        }
        return timeInMillis + "";
    }

    /**
     * Returns only the minutes within the current hour, not total minutes. For example, 3725 s
     * leaves 3725 % 3600 = 125, and 125 / 60 = 2.
     */
    public static int toApproximateMinutes(int durationInSeconds) {
        int remainder = durationInSeconds % (60 * 60);
        return remainder / 60;
    }

    /**
     * Logs the cache directory path, its entry count and each entry name. It does not descend into
     * subfolders.
     */
    public static void printCacheDir(Context context) {
        String path = context.getCacheDir().getPath();
        File folder = new File(path);
        File[] files = folder.listFiles();
        Log.i(TAG, "printCacheDir: " + path + ", size: " + files.length);
        for (int i = 0; i < files.length; i++) {
            Log.i(TAG, "... " + files[i].getName());
        }
    }

    public static void printFilesDir(Context context) {
        String path = context.getFilesDir().getPath();
        File folder = new File(path);
        File[] files = folder.listFiles();
        Log.i(TAG, "printFilesDir: " + path + ", size: " + files.length);
        for (int i = 0; i < files.length; i++) {
            Log.i(TAG, "... " + files[i].getName());
        }
    }

    /**
     * Collects only the direct children of the FileCache working directory whose path ends in
     * ".tile". The order is whatever listFiles returns.
     */
    public static ArrayList<File> getTileFiles(Context context) {
        ArrayList<File> result = new ArrayList<>();
        String path = FileCache.getWorkingDir().getPath();
        File folder = new File(path);
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.getPath().endsWith(".tile")) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read reports no more bytes. The destination is created or
     * truncated.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * True when either the GPS or the network provider is enabled, so a network-only setting
     * counts as on.
     */
    public static boolean isLocationOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isBluetoothOn(Context context) {
        // getDefaultAdapter returns null on devices without Bluetooth.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false; // Bluetooth unsupported
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Does nothing on devices without an adapter. The enable and disable calls only request the
     * change, so the adapter state may switch after this returns.
     */
    public static void enableBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (enable) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    /**
     * Reads line by line and appends a newline after every line, including the last. Line endings
     * are normalized to "\n", and a non-empty input always ends with one.
     */
    public static String convertStreamToString(@NonNull java.io.InputStream is) throws Exception {
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append(NEW_LINE);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file as text through convertStreamToString, so the result gains a trailing
     * newline.
     */
    public static String getStringFromFile(@NonNull String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String getStringFromFile(@NonNull File file) throws Exception {
        FileInputStream fin = new FileInputStream(file);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Decompresses the whole GZIP file into memory, then decodes the bytes with the platform
     * default charset. Unlike getStringFromFile, line breaks are kept exactly as stored.
     */
    public static String getStringFromFileGZIP(@NonNull File file) throws Exception {
        byte[] buffer = new byte[1024];
        FileInputStream fileIn = new FileInputStream(file);
        GZIPInputStream in = new GZIPInputStream(fileIn);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();

        return new String(out.toByteArray());
    }

    /**
     * Returns null when the file cannot be read or is not a JSON array. Callers must check for
     * null.
     */
    @Nullable
    public static JSONArray toJSONArray(File file) {

        try {
            String content = getStringFromFile(file);
            return new JSONArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static JSONObject toJSONObject(File file) {

        try {
            String content = getStringFromFile(file);
            return new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cached copy is named after the resource entry name. It is written only when missing, so
     * an older copy is returned unchanged. Returns null if writing the copy fails.
     */
    public static File getRawResourceAsFile(final Context context, int resourceId) {
        String path = context.getResources().getResourceEntryName(resourceId);
        String filePath = FileCache.getFilePath(path);
        File resultFile = FileCache.getFile(path);

        if (!resultFile.exists()) {
            try {
                createFile(filePath, context, new Integer[]{resourceId});
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return resultFile;
    }

    /**
     * Same as the overload above, but writes to the caller-chosen file. An existing file is
     * returned as is, so callers wanting fresh content delete it first.
     */
    public static File getRawResourceAsFile(final Context context, int resourceId, File resultFile) {
        if (!resultFile.exists()) {
            try {
                createFile(resultFile.getAbsolutePath(), context, new Integer[]{resourceId});
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return resultFile;
    }

    /**
     * Deletes the cached copy that getRawResourceAsFile would produce, so the next call writes it
     * again.
     */
    public static void deleteFromFilePath(final Context context, int resourceId) {
        String path = context.getResources().getResourceEntryName(resourceId);
        File fileToDelete = FileCache.getFile(path);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
    }

    /**
     * Writes all given resources one after another into a single file. For example, ids {a, b}
     * produce a file containing a's bytes followed by b's.
     */
    private static void createFile(String filePath, Context context, Integer... resourceIds) throws IOException {
        OutputStream out = null;

        out = new FileOutputStream(filePath);

        Resources resources = context.getResources();
        byte[] chunk = new byte[4096];
        byte[] copy;

        for (Integer resourceId : resourceIds) {
            InputStream in = resources.openRawResource(resourceId);
            int readCount = 0;
            while ((readCount = in.read(chunk)) > 0) {
                // Full chunks are written directly. A short read is copied into an array of
                // exactly readCount bytes so that no stale bytes from the previous chunk are
                // written.
                if (chunk.length == readCount) {
                    out.write(chunk);
                } else {
                    copy = new byte[readCount];
                    System.arraycopy(chunk, 0, copy, 0, readCount);
                    out.write(copy);
                }
            }
            in.close();
        }

        out.flush();
        out.close();
    }

    /**
     * Deletes a file or a whole directory tree. Only the top entry's deletion is reported to
     * Monitor.
     */
    public static void deleteDirOrFile(File folder) {
        deleteRecursive(folder, false);
    }

    private static void deleteRecursive(File folder, boolean silent) {
        // Children are deleted first because a directory cannot be deleted while it still has
        // entries.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File child : files) {
                deleteRecursive(child, true);
            }
        }
        // Children pass silent = true, so only the root is logged as deleted. An error is logged
        // only if the entry still exists, so a path that was already absent produces no message.
        if (folder.delete()) {
            if (!silent) {
                Monitor.add("[ CACHE ]", "deleted: " + toShortPath(folder));
            }
        } else if (folder.exists()) {
            Monitor.add("[ ERROR ]", "failed to delete: " + toShortPath(folder));
        }
    }

    /**
     * Mirrors a tree recursively. mkdir creates only the last directory level, so the target's
     * parent must already exist. An existing target file is overwritten.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }

    @NonNull
    public static JSONObject toJSONObject(Context context, int resourceId) {
        try {
            return new JSONObject(readRawResource(context, resourceId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @NonNull
    public static JSONArray toJSONArray(Context context, int resourceId) {
        try {
            return new JSONArray(readRawResource(context, resourceId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped. This is harmless for JSON. If
     * reading fails, whatever was read so far is returned.
     */
    private static String readRawResource(Context context, int resourceId) {
        String jsonString;
        InputStream is = context.getResources().openRawResource(resourceId);
        Writer writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        jsonString = writer.toString();
        return jsonString;
    }

    /**
     * Loads the entire file into memory. The input stream is closed even on failure, and IO errors
     * propagate to the caller.
     */
    public static byte[] readFromFile(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0;
            while (-1 != (read = ios.read(buffer))) {
                ous.write(buffer, 0, read);
            }
            ous.flush();
            return ous.toByteArray();
        } finally {
            if (ios != null) {
                ios.close();
            }
        }
    }

    /**
     * Same buffering as readFromFile, but reads from an asset. A missing asset makes open throw
     * IOException.
     */
    public static byte[] readFromAssets(AssetManager assetManager, String filename) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            ous = new ByteArrayOutputStream();
            ios = assetManager.open(filename);
            byte[] buffer = new byte[1024];
            int read = 0;
            while (-1 != (read = ios.read(buffer))) {
                ous.write(buffer, 0, read);
            }
            ous.flush();
            return ous.toByteArray();
        } finally {
            if (ios != null) {
                ios.close();
            }
        }
    }

    /**
     * Lines are joined with "\n" and there is no trailing newline. Any failure is printed and
     * returns "". An empty asset makes the first readLine return null, and that null is returned.
     */
    public static String readAsset(AssetManager assetManager, String filename) {
        String json = "";
        InputStream input = null;
        BufferedReader streamReader = null;

        try {
            input = assetManager.open(filename);
            streamReader = new BufferedReader(new InputStreamReader(input));

            json = streamReader.readLine();
            String nextLine = streamReader.readLine();
            while (nextLine != null) {
                json = json + NEW_LINE + nextLine;
                nextLine = streamReader.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    //ignore
                }
            }

            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return json;
    }

    /**
     * Throws JSONException when the asset text is not a JSON object, which includes the ""
     * returned for a missing asset.
     */
    public static JSONObject readAssets(AssetManager assetManager, String filename) throws JSONException {

        String jsonString = readAsset(assetManager, filename);
        return new JSONObject(jsonString);
    }

    /**
     * Takes ownership of the input stream and closes it after copying. The target file is created
     * or truncated.
     */
    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Mirrors an asset folder into the cache. The output folder is created first so that
     * copyToDisk can write into it.
     */
    public static void copyAssetFolderToCache(Context context, String sourceFolderName) throws Exception {
        File outFolder = FileCache.getFile(sourceFolderName);
        if (!outFolder.exists() || !outFolder.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            outFolder.mkdirs();
        }

        AssetManager assetManager = context.getApplicationContext().getAssets();
        String fileNames[] = assetManager.list(sourceFolderName);
        for (String filename : fileNames) {
            InputStream in;
            try {
                in = assetManager.open(sourceFolderName + File.separator + filename);
                copyToDisk(context, sourceFolderName, filename, in);
            } catch (Exception e) {
                // can't open path to stream, try sub-folder
                copyAssetFolderToCache(context, sourceFolderName + File.separator + filename);
            }
        }
    }

    /**
     * Copies a single asset to the same relative path in the cache. Failures, including a missing
     * parent folder, are swallowed and leave no file.
     */
    public static void copyAssetFileToCache(Context context, String assetsFilePath) {
        File outFile = FileCache.getFile(assetsFilePath);
        AssetManager assetManager = context.getApplicationContext().getAssets();
        try {
            InputStream in = assetManager.open(assetsFilePath);
            copyInputStreamToFile(in, outFile);
        } catch (Exception e) {
            // ignored
        }
    }


    /**
     * Writes to the path/filename location resolved by FileCache and closes the given input stream
     * afterwards. The buffered stream is flushed and closed before the underlying file stream.
     */
    private static void copyToDisk(Context context, String path, String filename, InputStream in) throws IOException {

        byte[] buffer = new byte[2048];
        FileOutputStream fos = new FileOutputStream(FileCache.getFile(path + File.separator + filename));
        BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
        int len;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.flush();
        bos.close();
        in.close();
        fos.close();
    }

    /**
     * The preference helpers share one private preferences file. commit writes synchronously, so
     * the value is on disk when this returns.
     */
    public static void writePreference(Context context, String key, boolean value) {

        SharedPreferences preferences = context.getSharedPreferences("fenrelio-sdk-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A key must be read with the same type it was written with, because SharedPreferences throws
     * ClassCastException on a type mismatch.
     */
    public static boolean getPreference(Context context, String key, boolean defaultValue) {

        SharedPreferences preferences = context.getSharedPreferences("fenrelio-sdk-prefs", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void writePreference(Context context, String key, String value) {

        SharedPreferences preferences = context.getSharedPreferences("fenrelio-sdk-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPreference(Context context, String key, String defaultValue) {

        SharedPreferences preferences = context.getSharedPreferences("fenrelio-sdk-prefs", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void writePreference(Context context, String key, long value) {

        SharedPreferences preferences = context.getSharedPreferences("fenrelio-sdk-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getPreference(Context context, String key, long defaultValue) {

        SharedPreferences preferences = context.getSharedPreferences("fenrelio-sdk-prefs", Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex digits, or null if hashing fails.
     */
    public static String getSha1Hex(String clearString) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps two
                // zero-padded digits. For example, byte 0x0A gives 266, which is "10a", which
                // becomes "0a".
                buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return buffer.toString();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Maps one hex character to 0..15. Any other character maps to 0, so malformed input never
     * throws here.
     */
    private static int hexNibbleToByte(char nibble) {
        if ('A' <= nibble && nibble <= 'F') {
            return (nibble - 'A') + 10;
        } else if ('a' <= nibble && nibble <= 'f') {
            return (nibble - 'a') + 10;
        } else if ('0' <= nibble && nibble <= '9') {
            return nibble - '0';
        } else {
            // no exception please
            return 0;  // invalid char, ignored.
        }
    }

    /**
     * Expects "XX:XX:XX:XX:XX:XX" and fills the first six bytes. Separator characters are skipped,
     * not checked.
     */
    public static void macToBytes(String mac, byte[] bytes) {
        // MM : MM : MM : SS : SS : SS
        // 0  1  2  3  4  5  6  7  8  9  A  B  C  D  E  F
        // 0  1  2     4  5     7  8     10 11    13 14
        if (mac.length() < 17 || bytes.length < 6) {
            throw new IllegalArgumentException("mac or bytes too short");
        }

        int j = 0;
        // j advances 0, 3, ..., 15, and each step reads j and j + 1. The last read index is 16,
        // which is why the length must be at least 17.
        for (int i = 0; i < 6; i++, j += 3) {
            bytes[i] = (byte) ((hexNibbleToByte(mac.charAt(j)) << 4) | hexNibbleToByte(mac.charAt(j + 1)));
        }
    }

    /**
     * Exact, case-sensitive match. The array must be non-null.
     */
    public static boolean contains(String[] stringArray, String findStr) {
        for (String s : stringArray) {
            if (s.equals(findStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the lengths of all files below dir recursively. A plain file returns its own length.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File child : files) {
                size += getFolderSize(child);
            }
        } else {
            size += dir.length();
        }
        return size;
    }

    public static String getSizeString(Context cntx, File folder) {
        // Produces a short human-readable size such as "1.2 MB", formatted for the context's
        // locale.
        return Formatter.formatShortFileSize(cntx, getSizeInBytes(folder));
    }

    public static String getSizeString(Context cntx, long folderSize) {
        return Formatter.formatShortFileSize(cntx, folderSize);
    }

    public static long getSizeInBytes(File folder) {
        return getFolderSize(folder);
    }

    /**
     * Counts bytes in the platform default charset, so non-ASCII text counts more than its
     * character count.
     */
    public static long getSizeInBytes(String string) {
        return string.getBytes().length;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String touchEtag(String server) {
        return server;
    }

    /**
     * getIdentifier returns 0 when no such resource exists. -1 comes back only if the lookup
     * itself throws.
     */
    public static int getResourceId(Context context, String pVariableName, String resourceType, String packageName) {
        try {
            return context.getResources().getIdentifier(pVariableName, resourceType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Changes the given bitmap in place and returns the same instance, so it must be mutable. Only
     * pixels whose ARGB value exactly equals colorFormCode are replaced.
     */
    public static Bitmap replacePixels(Bitmap bitmap, int colorFormCode, int colorToReplaceWithCode) {
        // Get the width and height of the bitmap
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < pixels.length; ++x) {
            pixels[x] = pixels[x] == colorFormCode ? colorToReplaceWithCode : pixels[x];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static BitmapDrawable vectorToBitmapDrawable(Context context, @DrawableRes int drawableId) {
        return new BitmapDrawable(context.getResources(), vectorToBitmap(context, drawableId));
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap. Drawables without an
     * intrinsic size report -1, which createBitmap rejects.
     */
    public static Bitmap vectorToBitmap(Context context, @DrawableRes int drawableId) {
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        Drawable drawable = manager.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Parses the text after the last colon as hex. For example, "a:b:1F" gives 31. Without a colon
     * the whole string is parsed. Returns -1 when parsing fails.
     */
    public static int extractBeaconMinorId(String beaconId) {
        int result = -1;
        String minor = beaconId.substring(beaconId.lastIndexOf(COLON) + 1);

        try {
            result = Integer.parseInt(minor, 16);
        } catch (NumberFormatException e) {
            Log.e(TAG, "extractBeaconMinor: failed: " + minor);
        }

        return result;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. Returns ""
     * when there is no match.
     */
    public static String getProcessName(Context context) {

        String mProcess = "";

        int mPid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == mPid) {
                mProcess = processInfo.processName;
                break;
            }
        }

        return mProcess;
    }

    /**
     * Returns the app's versionName, or "" if the package lookup fails.
     */
    public static String getVersionInfo(Context context) {
        String version = EMPTY;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Must run before getUserAgent returns anything other than "".
     */
    public static void writeUserAgent(Context context) {
        String userAgentText = createUserAgentString(context);
        Utils.writePreference(context, USER_AGENT, userAgentText);
    }

    /**
     * Builds "package/versionName/versionCode", a space, then the SDK token. For example, package
     * com.example.app with version 1.2 and code 12 gives "com.example.app/1.2/12 " followed by the
     * SDK name and version.
     */
    private static String createUserAgentString(Context context) {
        StringBuilder result = new StringBuilder();
        String appPackageSeparator = " ";

        // Add our app name
        result.append(context.getPackageName());
        result.append(File.separator);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result.append(info.versionName);
            result.append(File.separator);
            result.append(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            result.append("err:unknown package");
            e.printStackTrace();
        }

        result.append(appPackageSeparator);

        // Add our SDK version
        String postfix = "android-3.4.4.2";

        // Drops the 8-character "android-" prefix so that only the version number follows the SDK
        // name.
        if (postfix.startsWith("android-")) {
            postfix = postfix.substring(8);
        }
        result.append("Fenrelio-android-SDK/").append(postfix);

        return result.toString();
    }

    /**
     * Reads the string stored by writeUserAgent. It is "" until that has run.
     */
    public static String getUserAgent(Context context) {
        String result = getPreference(context, USER_AGENT, EMPTY);

        return result;
    }

    /**
     * Cuts the path at the first occurrence of "cache", otherwise at "files". For example,
     * /data/user/0/app/cache/a.tile gives "cache/a.tile". Paths containing neither are returned in
     * full.
     */
    public static String toShortPath(File file) {
        if (file != null) {
            String result = file.getAbsolutePath();

            if (result.contains(CACHE)) {
                result = result.substring(result.indexOf(CACHE));
            } else if (result.contains(FILES)) {
                result = result.substring(result.indexOf(FILES));
            }

            return result;
        }

        return "invalid file";
    }

    /**
     * Deletes any existing copy first because getRawResourceAsFile writes only when the file is
     * missing. It then registers the fresh file under the test URL with its etag, the current time
     * and the expiry from CacheOptions.
     */
    public static File copyTestFileToFilepathAndAddToUrlCache(final Context context, TestFile testFile) {
        String tmp = context.getResources().getResourceEntryName(testFile.getResId());
        File filenameFile = testFile.getFile(context);

        deleteDirOrFile(filenameFile);

        File rawResFile = getRawResourceAsFile(context, testFile.getResId(), filenameFile);
        FileCache.getUrlCache().addToFilePath(testFile.getUrl(), rawResFile, testFile.getEtag(),
                System.currentTimeMillis(), CacheOptions.getFileExpiryFromNow().getTime());

        Monitor.add("[ DEBUG ]", TestFile.class.getSimpleName()
                + ": R.raw." + tmp + " copied to " + toShortPath(rawResFile) + " and it substitutes: " + testFile.getUrl());
        return rawResFile;
    }

    /**
     * Logs each distinct query parameter name with the first value returned by queryParameter.
     */
    public static void printQueryParams(HttpUrl httpUrl) {

        Log.i(TAG, "printQueryParams: ");
        Set<String> paramsNames = httpUrl.queryParameterNames();
        for (String key : paramsNames) {
            Log.i(TAG, "... " + key + ": " + httpUrl.queryParameter(key));
        }
    }

    /**
     * Logs every header pair in order, so repeated header names appear once per value.
     */
    public static void printRequestHeaders(Request request) {
        Log.i(TAG, "printRequestHeaders: ");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            Log.i(TAG, "... "
                    + headers.name(i)
                    + ": "
                    + headers.value(i));
        }
    }

    public static void printResponseHeaders(Response response) {
        Log.i(TAG, "printResponseHeaders: ");
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            Log.i(TAG, "... "
                    + headers.name(i)
                    + ": "
                    + headers.value(i));
        }
    }

    /**
     * Serializes the body of a rebuilt request into an okio Buffer and logs it as UTF-8. A request
     * without a body logs an empty string.
     */
    public static void printRequestBody(Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            if (copy.body() != null) {
                copy.body().writeTo(buffer);
            }
            String params = buffer.readUtf8();
            Log.i(TAG, "printRequestBody: " + params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(File file, String string) {
        writeFile(file, string, false);
    }

    public static void appendToFile(File file, String string) {
        writeFile(file, string, true);
    }

    /**
     * append decides between adding to the end and replacing the content. Text is encoded with the
     * platform default charset, and errors are only printed.
     */
    private static void writeFile(File file, String string, boolean append) {

        try {
            FileOutputStream txtFileOut = new FileOutputStream(file, append);
            OutputStreamWriter txtWriter = new OutputStreamWriter(txtFileOut);
            txtWriter.append(string);
            txtWriter.close();
            txtFileOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts 24 dp to pixels without looking up the real status bar. For example, density 2.75
     * gives 66 px.
     */
    public static int statusBarHeight(Resources resources) {
        return (int) (24 * resources.getDisplayMetrics().density);
    }

    /**
     * Builds a location with accuracy 2 and the current time. The building id and level go into
     * the extras under the keys read by getBuildingFromLocation and getLevelFromLocation.
     */
    public static Location toFakeLocation(LatLng latLng, String buildingId, int levelIndex) {
        Location result = new Location("Fake");
        result.setLatitude(latLng.getLatitude());
        result.setLongitude(latLng.getLongitude());
        result.setAccuracy(2);
        result.setTime(System.currentTimeMillis());

        Bundle bundle = new Bundle();
        bundle.putInt("com.fenrelio.location.level", levelIndex);
        bundle.putString("com.fenrelio.location.building_id", buildingId);
        result.setExtras(bundle);

        return result;
    }

    /**
     * Takes the building and level from the map's focused building. Without one it uses the
     * no-building id and level 0.
     */
    public static Location toFakeLocation(LatLng latLng, FenrelioMap fenrelioMap) {
        Location result = new Location("Fake");
        result.setLatitude(latLng.getLatitude());
        result.setLongitude(latLng.getLongitude());
        result.setAccuracy(2);
        result.setTime(System.currentTimeMillis());

        String buildingId = "no-building";
        int levelIndex = 0;
        if (fenrelioMap.getFocusedBuilding() != null) {
            buildingId = fenrelioMap.getFocusedBuilding().getId();
            levelIndex = fenrelioMap.getFocusedBuilding().getActiveLevelIndex();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("com.fenrelio.location.level", levelIndex);
        bundle.putString("com.fenrelio.location.building_id", buildingId);
        result.setExtras(bundle);

        return result;
    }

    /**
     * Uses the feature's title as the provider name. Returns null for a null feature.
     */
    public static Location toLocation(MetaFeature feature) {
        if (feature != null) {
            return createLocation(feature.getTitle(), feature.getLatitude(),
                    feature.getLongitude(), feature.getBuildingReference(), feature.getFloor());
        }
        return null;
    }

    /**
     * Same extras layout as toFakeLocation, so the getters below can read locations from any of
     * these factories.
     */
    public static Location createLocation(String provider, double latitude,
                                          double longitude, String buildingId, int levelIndex) {
        Location result = new Location(provider);
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        result.setAccuracy(2);
        result.setTime(System.currentTimeMillis());

        Bundle bundle = new Bundle();
        bundle.putInt("com.fenrelio.location.level", levelIndex);
        bundle.putString("com.fenrelio.location.building_id", buildingId);
        result.setExtras(bundle);

        return result;
    }

    /**
     * Falls back to defaultLevel when the location or its extras are missing, or when the key is
     * absent.
     */
    public static int getLevelFromLocation(Location location, int defaultLevel) {
        if (location != null && location.getExtras() != null) {
            return location.getExtras().getInt("com.fenrelio.location.level", defaultLevel);
        }
        return defaultLevel;
    }

    public static String getBuildingFromLocation(Location location, String defaultBuilding) {
        if (location != null && location.getExtras() != null) {
            return location.getExtras().getString("com.fenrelio.location.building_id", defaultBuilding);
        }
        return defaultBuilding;
    }

    /**
     * Returns defaultValue for text that is not a number, for example "abc" with default 0.5 gives
     * 0.5.
     */
    public static double toDouble(String string, double defaultValue) {
        double result = defaultValue;

        try {
            result = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            // keep default value
        }

        return result;
    }

    public static int toInt(String string, int defaultValue) {
        int result = defaultValue;

        try {
            result = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            // keep default value
        }

        return result;
    }

    public static long toLong(String string, long defaultValue) {
        long result = defaultValue;

        try {
            result = Long.parseLong(string);
        } catch (NumberFormatException e) {
            // keep default value
        }

        return result;
    }

    /**
     * Logs in 3000-character pieces by recursing on the remainder. For example, 7000 characters
     * produce pieces of 3000, 3000 and 1000.
     */
    public static void logLargeString(String tag, String str) {
        if (str.length() > 3000) {
            Log.i(tag, str.substring(0, 3000));
            logLargeString(tag, str.substring(3000));
        } else {
            Log.i(tag, str);
        }
    }

    /**
     * Returns null for a null location. Integer.MIN_VALUE is used as the level default, so a
     * missing level can be told apart from level 0.
     */
    @Nullable
    public static String prettifyLocationString(Location location) {

        if (location != null) {
            StringBuilder result = new StringBuilder();
            result.append(Location.class.getSimpleName());
            result.append(BRACKET_OPEN);
            result.append(location.getProvider());
            result.append(SPACE);
            result.append(location.getLatitude());
            result.append(SPACE);
            result.append(location.getLongitude());
            result.append(SPACE);
            result.append(location.getAccuracy());
            result.append(SPACE);
            result.append(Utils.getBuildingFromLocation(location, Utils.NO_BUILDING));
            result.append(SPACE);
            result.append(Utils.getLevelFromLocation(location, Integer.MIN_VALUE));
            result.append(SPACE);
            result.append(String.valueOf(location.getTime()));
            result.append(BRACKET_CLOSE);

            return result.toString();
        }

        return null;
    }

    /**
     * Each call returns the previous value plus one. Past Integer.MAX_VALUE the counter wraps to
     * negative values.
     */
    public static int getUniqueInt() {
        Utils.uniqueInt++;
        return Utils.uniqueInt;
    }

    /**
     * Measures a view from its layout params without a full layout pass. The parent must already
     * be measured, and for MATCH_PARENT the params must be MarginLayoutParams.
     */
    public static void measure(@NonNull View view) {

        int widthSpec = 0;
        int widthMode = View.MeasureSpec.EXACTLY;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        switch (lp.width) {
            // Wrap content measures with UNSPECIFIED and size 0, letting the view pick its own
            // width.
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                widthMode = View.MeasureSpec.UNSPECIFIED;
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Margins are subtracted only inside a vertical LinearLayout. For example, a
                // parent 1080 px wide with 16 px margins on each side gives an exact width of
                // 1048.
                boolean noMargins = view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.VERTICAL;
                if (noMargins) {
                    widthSpec = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
                    widthSpec += ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin;
                    widthSpec = ((View) view.getParent()).getMeasuredWidth() - widthSpec;
                } else {
                    widthSpec = ((View) view.getParent()).getMeasuredWidth();
                }
                break;
            // A fixed layout width in pixels becomes an EXACTLY spec of that size.
            default:
                widthSpec = lp.width;
                break;
        }

        widthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec, widthMode);

        int heightSpec = 0;
        int heightMode = View.MeasureSpec.EXACTLY;
        switch (lp.height) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                heightMode = View.MeasureSpec.UNSPECIFIED;
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Mirror of the width case: top and bottom margins are subtracted only inside a
                // horizontal LinearLayout.
                boolean noMargins = view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL;
                if (noMargins) {
                    heightSpec = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
                    heightSpec += ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
                    heightSpec = ((View) view.getParent()).getMeasuredHeight() - heightSpec;
                } else {
                    heightSpec = ((View) view.getParent()).getMeasuredHeight();
                }
                break;
            default:
                heightSpec = lp.height;
                break;
        }
        heightSpec = View.MeasureSpec.makeMeasureSpec(heightSpec, heightMode);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * After a 200 ms delay, fades the view to alpha 0 over 300 ms with deceleration, then sets it
     * GONE. Alpha stays at 0, so callers must reset it before showing the view again.
     */
    public static void fadeOutAndHide(final View view) {
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding only at the end keeps the view laid out while it fades.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        };

        view.animate()
                .alpha(0f)
                .setStartDelay(200)
                .setListener(listener)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

}
