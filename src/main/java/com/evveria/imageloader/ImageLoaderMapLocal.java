package com.evveria.imageloader;

import android.content.Context;

/** Image loader of the local terminal map pictures, at a given sample size (TerminalMapHelper). */
public class ImageLoaderMapLocal {
    private final Context context;
    private final int sampleSize;

    public ImageLoaderMapLocal(Context context, int sampleSize) {
        this.context = context;
        this.sampleSize = sampleSize;
    }
}
