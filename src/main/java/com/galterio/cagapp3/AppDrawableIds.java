/*
 * Holds eleven named int values as public static fields of an abstract class that is never
 * instantiated; the fields are not final, so they are not compile-time constants and cannot serve
 * as case labels.
 */
package com.galterio.cagapp3;

public abstract class AppDrawableIds {
    public static int app_bg_default = 2131755008;
    public static int app_splash_default = 2131755009;
    public static int background_loading = 2131755010;
    public static int background_non_login = 2131755011;
    public static int ic_launcher = 2131755012;
    public static int ic_launcher_foreground = 2131755013;
    public static int ic_launcher_round = 2131755014;
    public static int widget_gold_bg = 2131755015;
    public static int widget_member_bg = 2131755016;
    public static int widget_monarch_bg = 2131755017;
    public static int widget_platinum_bg = 2131755018;
}
