/*
 * Ten mutable int values. The four cr_widget names are consecutive, one per state (plain, loading,
 * non_login, staff), alongside the four widget layout names in LayoutIds.
 */
package com.galterio.cagapp3;

public abstract class ViewIds {
    public static int cr_widget = 2131362156;
    public static int cr_widget_loading = 2131362157;
    public static int cr_widget_non_login = 2131362158;
    public static int cr_widget_staff = 2131362159;
    public static int earn_pts_btn = 2131362208;
    public static int img_fade_in = 2131362402;
    public static int pay_btn = 2131363165;
    public static int widget_points = 2131363513;
    public static int widget_staff = 2131363514;
    public static int widget_tier = 2131363515;
}
