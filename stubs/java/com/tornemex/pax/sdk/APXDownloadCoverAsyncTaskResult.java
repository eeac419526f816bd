package com.tornemex.pax.sdk;

import android.graphics.Bitmap;

import java.io.File;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXDownloadCoverAsyncTaskResult {
    public APXItem item;
    public File file;
    public Bitmap bitmap;
    public Exception exception;
}
