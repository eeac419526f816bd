package com.tornemex;

import java.io.File;
import java.io.IOException;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public final class FileHelper {
    private FileHelper() {
    }

    /** Deletes a file or a folder with its content. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Creates the file (and its folders) when missing. */
    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.exists() || file.createNewFile();
    }
}
