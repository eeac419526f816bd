/*
 * Maps colour names to int ids through public static fields that other code reads by name. The
 * class is abstract, so it cannot be instantiated directly and serves only as a holder. The fields
 * are not final, so each read fetches the current value, and an assignment anywhere is seen by
 * every later reader.
 */
package app.resources;

/**
 * Because the fields are not final, they are not constant expressions, so none of them can serve
 * as a switch case label or an annotation value.
 */
public abstract class ColorRes {


    /**
     * The 76 ids run one apart, from lp_badge_gold to lp_windows_background, in the character-code
     * order of the names; for example lp_badge_gold is 2131099929 and lp_black, four fields later,
     * is 2131099933.
     */
    public static int lp_badge_gold = 2131099929;

    public static int lp_badge_member = 2131099930;

    public static int lp_badge_monarch = 2131099931;

    public static int lp_badge_platinum = 2131099932;

    public static int lp_black = 2131099933;

    public static int lp_blue_ff = 2131099934;

    public static int lp_changi_purple = 2131099935;

    /**
     * Uppercase letters sort before the underscore, so lp_colorAccent through lp_colorTextNegative
     * (2131099936 to 2131099940) come ahead of lp_color_00_30opacity (2131099941).
     */
    public static int lp_colorAccent = 2131099936;

    public static int lp_colorChangi = 2131099937;

    public static int lp_colorPrimary = 2131099938;

    public static int lp_colorSecondary = 2131099939;

    public static int lp_colorTextNegative = 2131099940;

    public static int lp_color_00_30opacity = 2131099941;

    public static int lp_color_12 = 2131099942;

    public static int lp_color_22 = 2131099943;

    public static int lp_color_33 = 2131099944;

    public static int lp_color_3D = 2131099945;

    public static int lp_color_3F = 2131099946;

    public static int lp_color_45 = 2131099947;

    public static int lp_color_70 = 2131099948;

    public static int lp_color_77 = 2131099949;

    public static int lp_color_83 = 2131099950;

    public static int lp_color_99 = 2131099951;

    /**
     * Within the lp_color_ group, uppercase suffixes precede lowercase ones, which is why
     * lp_color_A3 and lp_color_B6 sit ahead of lp_color_a8.
     */
    public static int lp_color_A3 = 2131099952;

    public static int lp_color_B6 = 2131099953;

    public static int lp_color_a8 = 2131099954;

    public static int lp_color_aa = 2131099955;

    public static int lp_color_bf = 2131099956;

    public static int lp_color_blue_disabled = 2131099957;

    public static int lp_color_blue_home = 2131099958;

    public static int lp_color_c6 = 2131099959;

    public static int lp_color_cc = 2131099960;

    public static int lp_color_d4 = 2131099961;

    public static int lp_color_d9 = 2131099962;

    public static int lp_color_dd = 2131099963;

    public static int lp_color_e5 = 2131099964;

    public static int lp_color_ea = 2131099965;

    public static int lp_color_ee = 2131099966;

    public static int lp_color_f5 = 2131099967;

    public static int lp_color_f7 = 2131099968;

    public static int lp_color_fc = 2131099969;

    /**
     * lp_color_ffe466 (2131099970) follows lp_color_fc (2131099969) because the second character
     * 'c' sorts below 'f'.
     */
    public static int lp_color_ffe466 = 2131099970;

    public static int lp_color_green_on_success = 2131099971;

    public static int lp_color_green_success = 2131099972;

    public static int lp_color_light_blue = 2131099973;

    public static int lp_color_light_purple = 2131099974;

    public static int lp_color_secondary_purple = 2131099975;

    public static int lp_dark_black = 2131099976;

    public static int lp_earned_points_color = 2131099977;

    public static int lp_edittext_valid_color = 2131099978;

    public static int lp_genericTextColor = 2131099979;

    public static int lp_gold = 2131099980;

    public static int lp_gradient_1 = 2131099981;

    public static int lp_gradient_2 = 2131099982;

    public static int lp_hint_color = 2131099983;

    public static int lp_home_ads_bg = 2131099984;

    public static int lp_lucky_draw_dark_green = 2131099985;

    public static int lp_lucky_draw_light_green = 2131099986;

    public static int lp_lucky_draw_purple = 2131099987;

    public static int lp_merchant_banner_bg = 2131099988;

    public static int lp_merchant_banner_text = 2131099989;

    public static int lp_midnight_blue = 2131099990;

    public static int lp_reward_pts_color = 2131099991;

    public static int lp_space_grey = 2131099992;

    public static int lp_spinelli_color = 2131099993;

    public static int lp_tabIndicatorColor = 2131099994;

    public static int lp_textbox_outline_red = 2131099995;

    public static int lp_toolbar_bg = 2131099996;

    public static int lp_toolbar_control_normal = 2131099997;

    public static int lp_toolbar_text = 2131099998;

    /**
     * Each id must stay distinct within the class; two names sharing one value could not be told
     * apart by a lookup from id to name.
     */
    public static int lp_transparent = 2131099999;

    public static int lp_true_black = 2131100000;

    public static int lp_voucher_expired_color = 2131100001;

    public static int lp_warning_color = 2131100002;

    public static int lp_white = 2131100003;

    /**
     * This entry closes the run at 2131100004, which is the first id 2131099929 plus 75 and so
     * matches the 76 fields.
     */
    public static int lp_windows_background = 2131100004;
}
