/*
 * Adds no behaviour to ImageView; its two constructors pass straight to ImageView, the second for
 * inflation from layout XML.
 */
package com.evveria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The home screen's background picture (imgHomeBg). */
public class FadeView extends ImageView {
    public FadeView(Context context) {
        super(context);
    }

    public FadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
