/*
 * start sets the enabled and file-writing flags, prunes the fenrelio folder and names a file for
 * this session. After that, add formats every line into the shared cache builder and sends it to
 * logcat. When writing is on, add also appends the line with a newline to the file and to
 * fifoBuffer. The cache builder is both the formatting buffer and the lock, so each line is built
 * and written as one step. The remaining methods walk the cache and files directories into log
 * lines, count downloaded bytes, and list, read or delete session files.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Static session log. Lines go to logcat and, when enabled with file writing, also to a
 * per-session file under files/fenrelio and to an in-memory tail.
 */
public class Monitor {
    private static boolean WRITE_TO_FILE;
    public static final String TAG_ERROR = "[ ERROR ]";
    private static final String SPACE = " ";
    private static boolean IS_ENABLED;
    public static final String TAG_MONITOR = "[MONITOR]";
    public static final String TAG_TELEMETRY = "[ TLMTR ]";
    public static final String TAG_BLUETOOTH = "[SCANNER]";
    public static final String TAG_DEBUG = "[ DEBUG ]";
    public static final String TAG_HEALTH = "[  SYS  ]";
    public static final String TAG_NETWORK = "[NETWORK]";
    public static final String TAG_PERFORMANCE = "[PRFRMNC]";
    public static final String TAG_BEACONFENCE = "[BEAFNCE]";
    public static final String TAG_FLOOR = "[ FLOOR ]";
    public static final String TAG_BLUEDOT = "[BLUEDOT]";
    public static final String TAG_NATIVE = "[   C   ]";
    public static final String TAG_EID = "[  EID  ]";
    public static final String TAG_ASSET = "[ ASSET ]";
    public static final String TAG_MAP = "[  MAP  ]";
    public static final String TAG_ROUTE = "[ROUTING]";
    public static final String TAG_SDK = "[  SDK  ]";
    public static final String TAG_CACHE = "[ CACHE ]";
    public static final String TAG_APP = "[  APP  ]";
    public static final String TAG_STYLE = "[ STYLE ]";
    public static final String TAG_OFFLINE = "[OFFLINE]";
    public static final String TAG_ANR = "[  ANR  ]";
    public static final String TAG_WTF = "[  WTF  ]";
    public static final String TAG_SERVICE = "[SERVICE]";
    public static final String TAG_POWER = "[ POWER ]";
    public static final String TAG_WORKER = "[  JOB  ]";
    /**
     * Set only by an enabled start; every line's bracketed prefix is the duration since this
     * moment.
     */
    private static long startTimestamp;
    private static final String NEW_LINE = "\n";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";
    private static File file;
    private static String lastTimestampString = "";
    private static final String TAG = Monitor.class.getSimpleName();
    /**
     * Running byte total across addNetworkActivityInfo calls since the class was loaded; responses
     * with code 304 add nothing to it.
     */
    private static long bytesDownloaded;
    /**
     * Reused for every line and used as the lock around formatting, file appends and the byte
     * total; formatStringAndLogcat clears it first, so anyone touching it must hold this lock.
     */
    private static StringBuilder cache = new StringBuilder();


    /**
     * Receives a line only when file writing is on, so getTail returns recent output only in that
     * mode.
     */
    private static FifoBuffer<String> fifoBuffer = new FifoBuffer<>(500);

    public static void start(final Context ctx, boolean isEnabled, boolean writeToFile) {
        IS_ENABLED = isEnabled;
        WRITE_TO_FILE = writeToFile;

        // With monitoring off, start leaves file and startTimestamp unchanged.
        if (IS_ENABLED) {
            startTimestamp = System.currentTimeMillis();

            // if is being used, write to file
            if (WRITE_TO_FILE) {
                final File folder = new File(ctx.getFilesDir() + File.separator + "fenrelio");
                folder.mkdirs();

                // delete old log files in fenrelio/-folder
                if (folder.isDirectory()) {
                    final File[] files = folder.listFiles();

                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(final File f1, final File f2) {
                            final Long dff = f1.lastModified();
                            return dff.compareTo(f2.lastModified());
                        }
                    });

                    Arrays.sort(files, Collections.reverseOrder());

                    // From index 5 on, entries of the sorted array are deleted, leaving 5 files in
                    // the folder before this session's file is named.
                    if (files.length > 5) {
                        for (int i = 0; i < files.length; i++) {
                            if (i >= 5) {
                                files[i].delete();
                            }
                        }
                    }
                }

                // will get unique session number for each time SDK is started
                // also included in filename
                final long sessionId = Utils.getPreference(ctx, "sdkStarted", 0L) + 1L;
                Utils.writePreference(ctx, "sdkStarted", sessionId);

                // create timestamp to be appended into file name
                String logFileTimestmap = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss").format(new Date());

                // create log file for current session
                file = new File(folder
                    + File.separator + "log" + "_" + logFileTimestmap + "_" + sessionId + ".txt");
            }
        }
    }

    public static void printCaches(final Context context) {
        printCacheDir(context);
        printFilesDir(context);
    }

    /**
     * Lists each top-level entry of the cache directory with its size and walks subdirectories
     * through printDirectory, passing the same three names as a comma-space list that
     * printDirectory splits back apart.
     */
    private static void printCacheDir(final Context context) {
        final String path = context.getCacheDir().getPath();
        final File dir = new File(path);

        final File[] files = dir.listFiles();

        add(TAG_CACHE, "cache dir: " + dir.getPath());

        for (int i = 0; i < files.length; i++) {
            final File f = files[i];

            if (f.isDirectory()) {
                add(TAG_CACHE, " ... " + "[dir] " + f.getName() + ", size=" + Utils.getSizeString(context, f));

                // A directory whose name equals an entry of the list, such as "fonts", is listed
                // but not walked into.
                if (!Arrays.asList("world-tiles", "vector-tiles", "fonts").contains(f.getName())) {
                    printDirectory(context, f, 1, "world-tiles, vector-tiles, fonts");
                }
            } else {
                add(TAG_CACHE, " ... " + f.getName() + ", size=" + Utils.getSizeString(context, f));
            }
        }
    }

    /**
     * Recursive listing in which each level adds one " ..." to the indent: with levels = 1 entries
     * print as " ... ... name" and their children as " ... ... ... name". A null listFiles result
     * is logged as an error instead of being walked.
     */
    private static void printDirectory(final Context context, final File dir, int levels, final String excluded) {
        File[] files = dir.listFiles();

        if (files != null) {
            String prepend = " ...";

            for (int i = 0; i < levels; i++) {
                prepend += " ...";
            }

            for (int i = 0; i < files.length; i++) {
                final File f = files[i];

                if (f.isDirectory()) {
                    add(TAG_CACHE, prepend + " " + "[dir] " + f.getName()
                        + ", size=" + Utils.getSizeString(context, f));

                    // excluded must use ", " as its separator, since it is split on exactly that
                    // string before each name check at every depth.
                    if (!Arrays.asList(excluded.split(", ")).contains(f.getName())) {
                        printDirectory(context, f, levels + 1, excluded);
                    }
                } else {
                    add(TAG_CACHE, prepend + " " + f.getName()
                        + ", size=" + Utils.getSizeString(context, f));
                }
            }
        } else {
            add(TAG_ERROR, "directory does not exist: " + dir.getAbsolutePath());
        }
    }

    /**
     * Only entries whose absolute path contains "fenrelio" or "location-samples" are printed; the
     * match is on the whole path, not just the name, and other entries are skipped without a line.
     */
    private static void printFilesDir(final Context context) {
        final String path = context.getFilesDir().getPath();
        final File dir = new File(path);

        final File[] files = dir.listFiles();

        add(TAG_CACHE, "files dir: " + dir.getPath());

        for (int i = 0; i < files.length; i++) {
            final File f = files[i];

            if (f.getAbsolutePath().contains("fenrelio")) {
                if (f.isDirectory()) {
                    add(TAG_CACHE, " ... " + "[dir] " + f.getName() + ", size=" + Utils.getSizeString(context, f));
                    printDirectory(context, f, 1, "world-tiles, vector-tiles, fonts");
                } else {
                    add(TAG_CACHE, " ... " + f.getName() + ", size=" + Utils.getSizeString(context, f));
                }
            } else if (f.getAbsolutePath().contains("location-samples")) {
                if (f.isDirectory()) {
                    add(TAG_CACHE, " ... " + "[dir] " + f.getName() + ", size=" + Utils.getSizeString(context, f));
                    printDirectory(context, f, 1, "world-tiles, vector-tiles, fonts");
                    // The continue skips the file line below for this directory; entries after it
                    // in listFiles order are still printed.
                    continue;
                }
                add(TAG_CACHE, " ... " + f.getName() + ", size=" + Utils.getSizeString(context, f));
                continue;
            }
        }
    }

    /**
     * Unlike add, this reaches logcat even when monitoring is disabled; in that case it only
     * formats and logs under the cache lock, writing nothing to the file or the tail.
     */
    public static void print(final String tag, final String msg) {
        if (IS_ENABLED) {
            add(tag, msg);
        } else {
            synchronized (cache) {
                formatStringAndLogcat(tag, msg);
            }
        }
    }

    /**
     * Does nothing while disabled. The newline is appended after logcat gets the line, so file and
     * tail entries end with "\n" while logcat lines do not.
     */
    public static void add(final String tag, final String msg) {
        if (IS_ENABLED) {
            synchronized (cache) {
                formatStringAndLogcat(tag, msg);

                if (WRITE_TO_FILE) {
                    cache.append(NEW_LINE);
                    String line = cache.toString();
                    Utils.appendToFile(file, line);
                    fifoBuffer.insert(line);
                }
            }
        }
    }

    /**
     * Java picks this overload over the Throwable one for Error arguments as the more specific
     * type. Both render the full stack trace with the platform default charset and log it as one
     * multi-line entry.
     */
    public static void addError(final String tag, final Error err) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out);
        err.printStackTrace(ps);
        ps.flush();

        String errMsg = new String(out.toByteArray());

        add(tag, errMsg);
    }

    public static void addError(final String tag, final Throwable err) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out);
        err.printStackTrace(ps);
        ps.flush();

        String errMsg = new String(out.toByteArray());

        add(tag, errMsg);
    }

    /**
     * Rebuilds cache as "[<duration since startTimestamp>] <tag> <msg>" and records the duration
     * for getTimestamp; it mutates shared statics, so each caller holds the cache lock.
     */
    private static void formatStringAndLogcat(final String tag, final String msg) {
        cache.delete(0, cache.length());
        cache.append(LEFT_BRACKET);
        lastTimestampString = Utils.toDurationSince(startTimestamp);
        cache.append(lastTimestampString);
        cache.append(RIGHT_BRACKET);
        cache.append(SPACE);
        cache.append(tag);
        cache.append(SPACE);
        cache.append(msg);

        Log.i(TAG, cache.toString());
    }

    /**
     * Returns a status string instead of file contents when disabled or not writing, and turns any
     * Exception from reading into "error: " plus its message, so callers always get a string back.
     */
    public static String getLogs() {
        if (!IS_ENABLED) {
            return "Monitor not enabled";
        }

        if (!WRITE_TO_FILE) {
            return "Monitor not writing logs to file";
        }

        try {
            return Utils.getStringFromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return "error: " + e.getLocalizedMessage();
        }
    }

    public static boolean isIsEnabled() {
        return IS_ENABLED;
    }

    /**
     * A 304 response counts as up-to-date: its bytes are not added, and only the running total is
     * shown. Otherwise bytes join the total under the cache lock; 1000 downloaded so far plus 2048
     * reports a total of 3048.
     */
    public static void addNetworkActivityInfo(final Context ctx,
        final String url, final long bytes, final long duration, final String status, final int status_code) {

        if (IS_ENABLED) {
            if (status_code != 304) {
                final long total;
                synchronized (cache) {
                    bytesDownloaded += bytes;
                    // Copied inside the lock, so the logged total includes exactly this call's
                    // addition even if another thread adds bytes right after.
                    total = bytesDownloaded;
                }

                add(TAG_NETWORK, "downloaded: "
                    + url
                    + ", took: " + Utils.toDurationString(duration)
                    + ", status: " + status
                    + ", size: " + Utils.getSizeString(ctx, bytes)
                    + ", total: " + Utils.getSizeString(ctx, total)
                    + ", " + ConnectivityUtils.getNetworkInfoString(ctx));
            } else {
                add(TAG_NETWORK, "up-to-date: "
                    + url
                    + ", took: " + Utils.toDurationString(duration)
                    + ", status: " + status
                    + ", total: " + Utils.getSizeString(ctx, bytesDownloaded)
                    + ", " + ConnectivityUtils.getNetworkInfoString(ctx));
            }
        }
    }

    public static File getCurrentSdkLogFile() {
        return file;
    }

    /**
     * listFiles returns null when the folder does not exist, so callers must handle null; the two
     * getOld methods do so in their loop condition.
     */
    public static File[] getAllSdkLogFiles(final Context context) {
        final String folderPath = context.getFilesDir() + File.separator + "fenrelio";
        final File dir = new File(folderPath);

        return dir.listFiles();
    }

    public static File[] getAllLocationSampleFiles(final Context context) {
        final String folderPath = context.getFilesDir() + File.separator + "location-samples";
        final File dir = new File(folderPath);

        return dir.listFiles();
    }

    /**
     * Only the current session file is left out; without one (no file writing), every file is old.
     */
    public static File[] getOldSdkLogFiles(final Context context) {
        final File[] allFiles = getAllSdkLogFiles(context);
        final List<File> oldFiles = new ArrayList<>();

        for (int i = 0; allFiles != null && i < allFiles.length; i++) {
            final File logFile = allFiles[i];

            if (!logFile.equals(file)) {
                oldFiles.add(logFile);
            }
        }

        return oldFiles.toArray(new File[0]);
    }

    /**
     * Same filtering as getOldSdkLogFiles, but against the sample file chosen by the latest
     * enabled LocationMonitor.start.
     */
    public static File[] getOldLocationSamplesFiles(final Context context) {
        final File[] allFiles = getAllLocationSampleFiles(context);
        final List<File> oldFiles = new ArrayList<>();

        for (int i = 0; allFiles != null && i < allFiles.length; i++) {
            final File logFile = allFiles[i];

            if (!logFile.equals(LocationMonitor.getCurrentSamplesFile())) {
                oldFiles.add(logFile);
            }
        }

        return oldFiles.toArray(new File[0]);
    }

    /**
     * Deletes whatever getOldSdkLogFiles lists; that method always returns an array, so a missing
     * folder deletes nothing.
     */
    public static void deleteOldSdkLogFiles(final Context context) {
        final File[] oldFiles = getOldSdkLogFiles(context);

        for (int i = 0; i < oldFiles.length; i++) {
            oldFiles[i].delete();
        }
    }

    public static void deleteOldLocationSamplesFiles(final Context context) {
        final File[] oldFiles = getOldLocationSamplesFiles(context);

        for (int i = 0; i < oldFiles.length; i++) {
            oldFiles[i].delete();
        }
    }

    /**
     * Get the timestamp string from latest addition to Monitor.
     * @return Last Monitor timestamp.
     */
    public static String getTimestamp() {
        return lastTimestampString;
    }

    /**
     * Gets the tail of the Monitor log cache.
     * @param buffer StringBuilder to be used as a buffer (object is reused)
     * @return String reference to the tail data.
     */
    public static String getTail(StringBuilder buffer) {
        // Clears the passed builder first, then concatenates the tail lines as stored; each
        // already ends with the newline from add, so no separator is inserted.
        buffer.delete(0, buffer.length());
        List<String> dataset = fifoBuffer.copy();
        for (String log: dataset) {
            buffer.append(log);
        }
        return buffer.toString();
    }

    /**
     * Private so this class of static members cannot be instantiated from outside.
     */
    private Monitor() {
    }
}
