package com.evveria.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Font paths are relative to the assets folder. Each call loads a new Typeface, and nothing is
 * cached here.
 */
public class LatoFont {

    public static Typeface buildTypeFace(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }

    public static Typeface getLatoBoldTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), getLatoBold());
    }

    public static String getLatoBold() {
        return "fonts/Lato-Bold.ttf";
    }

    public static String getLatoRegular() {
        return "fonts/Lato-Regular.ttf";
    }

}
