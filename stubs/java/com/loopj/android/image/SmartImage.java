// Stand-in for android-smart-image-view (com.loopj.android:android-smart-image-view, not served by
// any registry): an image that SmartImageView can show.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    Bitmap getBitmap(Context context);
}
