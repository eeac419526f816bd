// Stand-in for android-smart-image-view (com.loopj.android:android-smart-image-view, not served by
// any registry): an image already in memory.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapImage implements SmartImage {
    private final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        return bitmap;
    }
}
