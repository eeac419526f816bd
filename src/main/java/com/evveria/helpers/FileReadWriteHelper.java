/*
 * Reads and writes UTF-8 text files in the app's private files directory and reads bundled assets,
 * logging and swallowing most I/O errors so callers get an empty string instead of an exception. A
 * lazily created shared instance bound to the application context backs the static auto-update
 * readers. readAutoUpdateFile first tries the downloaded copy under filesDir/<folder>/<name>.json
 * and, when that yields an empty string, falls back to the asset at <folder>/<name>.json, so a
 * downloaded file overrides the bundled one with the same relative path.
 */
package com.evveria.helpers;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;
import com.evveria.main.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class FileReadWriteHelper {

    private static final String TAG = FileReadWriteHelper.class.getName();

    private Context ctx;
    private static FileReadWriteHelper instance;

    public FileReadWriteHelper(Context context) {
        ctx = context;
    }

    /**
     * Created on first call against the Application instance, so every later caller shares that
     * context.
     */
    public static FileReadWriteHelper getInstance() {
        if (instance == null) {
            instance = new FileReadWriteHelper(Application.getInstance());
        }
        return instance;
    }

    public void writeToFile(String data, String filename) {
        try {
            // Overwrites any existing file of that name; a write failure is only logged, so
            // callers cannot tell it from success.
            File file = new File(ctx.getFilesDir(), filename);
            CharSink sink = Files.asCharSink(file, Charsets.UTF_8);
            sink.write(data);
        } catch (IOException e) {
            Timber.d("FilReadWriteHelper", "File write failed: " + e.toString());
        }
    }

    public void writeToFile(String data, String filename, String folderName) {
        try {
            String filePath = ctx.getFilesDir().getAbsolutePath() + File.separator + folderName;
            File pathFile = new File(filePath);
            // mkdir creates only the last directory, so folderName must be one level deep or have
            // existing parents; if it fails, the write below throws and is logged like any other
            // write error.
            if (!pathFile.exists()) {
                if (!pathFile.mkdir()) {
                    Timber.d(TAG, "writeToFile: Failed ");
                }
            }
            pathFile = new File(filePath, filename);
            Files.asCharSink(pathFile, Charsets.UTF_8).write(data);
        } catch (IOException e) {
            Timber.d("FilReadWriteHelper", "File write failed: " + e.toString());
        }
    }

    public String readFromFile(String filename) {
        String ret = "";
        try {
            File file = new File(ctx.getFilesDir(), filename);
            CharSource source = Files.asCharSource(file, Charsets.UTF_8);

            ret = source.read();
        } catch (FileNotFoundException e) {
            Timber.d("FileReadError", "File not found: " + e.toString());
        } catch (IOException e) {
            Timber.d("FileReadError", "Can not read file: " + e.toString());
        }
        return ret;
    }

    public String readFromStream(String filename) throws IOException {

        // Unlike the other readers, errors propagate to the caller here, and the bytes are decoded
        // with the platform default charset rather than explicitly as UTF-8.
        InputStream is = ctx.getAssets().open(filename);
        byte[] buffer = ByteStreams.toByteArray(is);
        is.close();
        return new String(buffer);
    }

    public String readFromFile(String filename, String folderName) {

        String ret = "";
        // Adds the extension unless ".json" appears anywhere in the name: "flights" becomes
        // "flights.json", while "a.json.bak" is left as is.
        if (!filename.contains(".json")) {
            filename = filename + ".json";
        }
        try {
            File file = new File(ctx.getFilesDir(), folderName + File.separator + filename);
            CharSource source = Files.asCharSource(file, Charsets.UTF_8);
            ret = source.read();
        } catch (FileNotFoundException e) {
            Timber.d("FileReadError", "File not found: " + e.toString() + " \n Will fallback to default file.");
        } catch (IOException e) {
            Timber.d("FileReadError", "Can not read file: " + e.toString() + " \n Will fallback to default file.");
        }
        Timber.d(TAG, "readFromFile: File not found and read error. Return blanck string for fallback method");
        return ret;
    }

    public String readFromFile(InputStream inputStream) {
        String ret = "";
        InputStreamReader inputStreamReader = null;

        try {
            // Decodes with the platform default charset; the caller's stream is closed in the
            // finally block, so it cannot be reused afterwards.
            inputStreamReader = new InputStreamReader(inputStream);
            ret = CharStreams.toString(inputStreamReader);
        } catch (IOException e) {
            Timber.d("FileReadError", "Can not read file, inputStreamReader: " + e.toString());
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Timber.d("FileReadError", "Can not close inputStreamReader: " + e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Names both the subfolder of the files directory holding downloaded data and the asset folder
     * holding the bundled defaults.
     */
    public static final String AUTO_UPDATE_FOLDER = "autoupdate_data";

    public static String readAutoUpdateFile(String filename) {
        return readAutoUpdateFile(filename, AUTO_UPDATE_FOLDER);
    }

    public static String readAutoUpdateFile(String filename, String assetFolder) {
        FileReadWriteHelper fileReadWriteHelper = FileReadWriteHelper.getInstance();

        if (!filename.contains(".json")) {
            filename = filename + ".json";
        }
        String ret = fileReadWriteHelper.readFromFile(filename, assetFolder);
        if (ret == null) {
            ret = "";
        }

        // An empty downloaded file counts as missing, so it also falls back to the asset; if the
        // asset cannot be opened either, the result is an empty string.
        if (ret.equals("")) {
            try {
                ret = fileReadWriteHelper.readFromStream(assetFolder + File.separator + filename);
            } catch (IOException e) {
                ret = "";
                e.printStackTrace();
            }
        }
        return ret;
    }

}
