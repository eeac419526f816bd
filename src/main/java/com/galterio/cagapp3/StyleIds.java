/*
 * Two mutable int values, AppTheme and AppTheme_Launcher, one apart.
 */
package com.galterio.cagapp3;

public abstract class StyleIds {
    public static int AppTheme = 2132017166;
    public static int AppTheme_Launcher = 2132017167;
}
