package com.evveria.helpers;

/** The app's font files (paths in the assets folder). */
public class LatoFont {

    public static String getLatoBold() {
        return "fonts/Lato-Bold.ttf";
    }

    public static String getLatoRegular() {
        return "fonts/Lato-Regular.ttf";
    }
}
