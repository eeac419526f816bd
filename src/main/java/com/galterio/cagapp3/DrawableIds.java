/*
 * Maps path-like names to int values through public static fields of an abstract class that is
 * never instantiated. Fields are listed in ascending value order. That order also matches
 * alphabetical name order, except for the node_modules_fentenex entries, which come last among the
 * node_modules names. Names are underscore-joined segments grouped by prefix: app_components,
 * app_screens, assets_backgrounds, assets_icons, assets_onboarding and node_modules, plus a few
 * bare names. Most values run in consecutive blocks that step by one, so within a block a field's
 * value follows from its neighbour.
 */
package com.galterio.cagapp3;

/**
 * Non-final static fields are not compile-time constants. The compiler does not inline them, they
 * cannot be case labels or annotation values, and any code can reassign them at runtime, which
 * changes the value every later reader sees.
 */
public abstract class DrawableIds {
    /**
     * Start of the first consecutive block. Each field adds one, up to
     * assets_onboarding_desconboardingdep at 2131231055: 2131231055 - 2131230931 = 124 steps,
     * covering 125 fields.
     */
    public static int app_components_homepagemasthead_upcomingevent_savedflightcard_arrivalupcomingevent = 2131230931;
    public static int app_components_homepagemasthead_upcomingevent_savedflightcard_departureupcomingevent = 2131230932;
    /**
     * Not the same entry as assets_backgrounds_monarchoverlay at 2131231004; the two names share
     * wording but hold different values.
     */
    public static int app_components_monarchoverlay_bgrcard = 2131230933;
    public static int app_components_productoffer_placeholder = 2131230934;
    public static int app_loading = 2131230935;
    public static int app_logo = 2131230936;
    /**
     * The app_screens entries run through vouchersprizesredemptions_empty_credit, grouped by the
     * next segment (bookingsorders, carpark, flyv2, searchv2 and others). Several end in an
     * empty-state or no-image suffix.
     */
    public static int app_screens_bookingsorders_emptyorders = 2131230937;
    public static int app_screens_bookingsorders_insurancethumbnail = 2131230938;
    public static int app_screens_carpark_carpark = 2131230939;
    public static int app_screens_carpark_findmycar_filled = 2131230940;
    public static int app_screens_credits_wallet_perk = 2131230941;
    public static int app_screens_dineshop_filterresults_empty_state = 2131230942;
    public static int app_screens_flyv2_components_flylandingsections_carouselsection_carouselerrorbg = 2131230943;
    public static int app_screens_flyv2_facilitiesservices_defaultnoimage = 2131230944;
    public static int app_screens_flyv2_facilitiesservices_facilitiesservicesbg = 2131230945;
    public static int app_screens_flyv2_flightlistingbg = 2131230946;
    public static int app_screens_savedflights_wallet_mytravel = 2131230947;
    /**
     * Two near-identical names sit side by side, default_noimage at 2131230948 and
     * default_noimagesku at 2131230949, so the exact name decides which value a caller gets.
     */
    public static int app_screens_searchv2_components_default_noimage = 2131230948;
    public static int app_screens_searchv2_components_default_noimagesku = 2131230949;
    public static int app_screens_searchv2_components_ishopchangi = 2131230950;
    public static int app_screens_settingnotifications_enablenotificationstoast_close = 2131230951;
    public static int app_screens_vouchersprizesredemptions_empty_credit = 2131230952;
    /**
     * Account backgrounds follow a per-tier pattern. Gold, member and platinum each have
     * intersect, progress_bar_base, progress_butterfly and shadow entries. All four tiers have a
     * gradient_bg_account_page entry, and monarch instead has a single monarchbanner entry.
     */
    public static int assets_backgrounds_account_gold_intersect = 2131230953;
    public static int assets_backgrounds_account_gold_progress_bar_base = 2131230954;
    public static int assets_backgrounds_account_gold_progress_butterfly = 2131230955;
    public static int assets_backgrounds_account_gold_shadow = 2131230956;
    public static int assets_backgrounds_account_gradient_bg_account_page_gold = 2131230957;
    public static int assets_backgrounds_account_gradient_bg_account_page_member = 2131230958;
    public static int assets_backgrounds_account_gradient_bg_account_page_monarch = 2131230959;
    public static int assets_backgrounds_account_gradient_bg_account_page_platinum = 2131230960;
    public static int assets_backgrounds_account_member_intersect = 2131230961;
    public static int assets_backgrounds_account_member_progress_bar_base = 2131230962;
    public static int assets_backgrounds_account_member_progress_butterfly = 2131230963;
    public static int assets_backgrounds_account_member_shadow = 2131230964;
    public static int assets_backgrounds_account_monarch_monarchbanner = 2131230965;
    public static int assets_backgrounds_account_platinum_intersect = 2131230966;
    public static int assets_backgrounds_account_platinum_progress_bar_base = 2131230967;
    public static int assets_backgrounds_account_platinum_progress_butterfly = 2131230968;
    public static int assets_backgrounds_account_platinum_shadow = 2131230969;
    /**
     * From here the assets_backgrounds names drop the account segment and keep alphabetical order
     * up to welcomescreenbackgroundimage at 2131231011. bg_filterlocation_blur sorts before
     * bgdefaultexplorev2 because the underscore comes before lowercase letters in character order.
     */
    public static int assets_backgrounds_backgroundplaypass = 2131230970;
    public static int assets_backgrounds_banner_dineshopdirectory = 2131230971;
    public static int assets_backgrounds_bellygomrewardscard = 2131230972;
    public static int assets_backgrounds_bg_filterlocation_blur = 2131230973;
    public static int assets_backgrounds_bgdefaultexplorev2 = 2131230974;
    public static int assets_backgrounds_buttonsearchlocation = 2131230975;
    public static int assets_backgrounds_cardribbon = 2131230976;
    public static int assets_backgrounds_changimillionaireexperiences_cme = 2131230977;
    public static int assets_backgrounds_changimillionaireexperiences_cme_title = 2131230978;
    public static int assets_backgrounds_changimonarchstaff = 2131230979;
    public static int assets_backgrounds_changirewardsdetail_goldgradientbg = 2131230980;
    public static int assets_backgrounds_changirewardsdetail_membergradientbg = 2131230981;
    public static int assets_backgrounds_changirewardsdetail_monarchgradientbg = 2131230982;
    public static int assets_backgrounds_changirewardsdetail_platinumgradientbg = 2131230983;
    public static int assets_backgrounds_changistaff = 2131230984;
    public static int assets_backgrounds_dealspromolisting_dealspromolistingbg = 2131230985;
    public static int assets_backgrounds_dineshopepicbanner = 2131230986;
    public static int assets_backgrounds_dineshopepicbg = 2131230987;
    public static int assets_backgrounds_flightmapbackground = 2131230988;
    public static int assets_backgrounds_getstartedsourcesystem_appscapade = 2131230989;
    public static int assets_backgrounds_getstartedsourcesystem_generalothers = 2131230990;
    public static int assets_backgrounds_getstartedsourcesystem_logosecondary = 2131230991;
    public static int assets_backgrounds_getstartedsourcesystem_playpass = 2131230992;
    public static int assets_backgrounds_getstartedsourcesystem_siftandpick = 2131230993;
    public static int assets_backgrounds_goldgradientbg = 2131230994;
    public static int assets_backgrounds_gradienttextstaff = 2131230995;
    public static int assets_backgrounds_headernotiv2 = 2131230996;
    public static int assets_backgrounds_imageplaceholder = 2131230997;
    public static int assets_backgrounds_imgbackgroundstaffmonarch = 2131230998;
    public static int assets_backgrounds_imgwrapmonarchqrcode = 2131230999;
    public static int assets_backgrounds_jewelprivileges_bottom_bg = 2131231000;
    public static int assets_backgrounds_jewelprivileges_shadow = 2131231001;
    public static int assets_backgrounds_jewelprivileges_top_gradient = 2131231002;
    public static int assets_backgrounds_membergradientbg = 2131231003;
    public static int assets_backgrounds_monarchoverlay = 2131231004;
    public static int assets_backgrounds_parkingbenefitsmonarchbanner = 2131231005;
    public static int assets_backgrounds_platinumgradientbg = 2131231006;
    public static int assets_backgrounds_receiptexample = 2131231007;
    public static int assets_backgrounds_redeemsuccessyourrewardbackground = 2131231008;
    public static int assets_backgrounds_staffperklistingbgv2 = 2131231009;
    public static int assets_backgrounds_swipedownbg = 2131231010;
    public static int assets_backgrounds_welcomescreenbackgroundimage = 2131231011;
    /**
     * The assets_icons entries span 2131231012 to 2131231046. There are two clock names,
     * assets_icons_clock at 2131231018 and assets_icons_icon_clock at 2131231031, which hold
     * different values.
     */
    public static int assets_icons_bellsetting = 2131231012;
    public static int assets_icons_butterflymember = 2131231013;
    public static int assets_icons_changimapicon_accessibleicon = 2131231014;
    public static int assets_icons_changimapicon_buttonsearchlocationsmall = 2131231015;
    public static int assets_icons_changimapicon_walkingicon = 2131231016;
    public static int assets_icons_changirewardsmember = 2131231017;
    public static int assets_icons_clock = 2131231018;
    public static int assets_icons_colectionarrival = 2131231019;
    public static int assets_icons_colectiondeparture = 2131231020;
    public static int assets_icons_colectionjewel = 2131231021;
    public static int assets_icons_delivery = 2131231022;
    public static int assets_icons_dine_creditedicon = 2131231023;
    public static int assets_icons_flightfirst_bgnotsavedflightarrnew = 2131231024;
    public static int assets_icons_flightfirst_bgnotsavedflightdepnew = 2131231025;
    public static int assets_icons_flightfirst_bgsavedflightarrnew = 2131231026;
    public static int assets_icons_flightfirst_flightsave = 2131231027;
    public static int assets_icons_gttd_gttdcar = 2131231028;
    public static int assets_icons_gttd_gttdlimousine = 2131231029;
    public static int assets_icons_gttd_gttdtaxi = 2131231030;
    public static int assets_icons_icon_clock = 2131231031;
    public static int assets_icons_icon_logged_out = 2131231032;
    public static int assets_icons_iscsquare = 2131231033;
    public static int assets_icons_jewel = 2131231034;
    public static int assets_icons_nopromocode = 2131231035;
    /**
     * parking_noti comes before parkinganimationstop for the same underscore-before-letters
     * reason, which keeps value order and name order in step when inserting here.
     */
    public static int assets_icons_parking_noti = 2131231036;
    public static int assets_icons_parkinganimationstop = 2131231037;
    public static int assets_icons_parkingbenefiterror = 2131231038;
    public static int assets_icons_parkinglanding_parkingrebate = 2131231039;
    public static int assets_icons_parkingleft = 2131231040;
    public static int assets_icons_parkingright = 2131231041;
    public static int assets_icons_parknflyecoupon = 2131231042;
    public static int assets_icons_parknworkecoupon = 2131231043;
    public static int assets_icons_rewards = 2131231044;
    public static int assets_icons_rewardsstar = 2131231045;
    public static int assets_icons_staricon = 2131231046;
    /**
     * These nine assets_onboarding entries close the first consecutive block, ending at
     * 2131231055.
     */
    public static int assets_onboarding_cmsarrexample = 2131231047;
    public static int assets_onboarding_cmsdepexample = 2131231048;
    public static int assets_onboarding_contentonboardingarr = 2131231049;
    public static int assets_onboarding_contentonboardingdep = 2131231050;
    public static int assets_onboarding_depicon = 2131231051;
    public static int assets_onboarding_desc1onboarding = 2131231052;
    public static int assets_onboarding_desc2onboarding = 2131231053;
    public static int assets_onboarding_desconboardingarr = 2131231054;
    public static int assets_onboarding_desconboardingdep = 2131231055;
    /**
     * This value is 229 more than 2131231055. From here to the end, fields come alone or in short
     * runs, so a value cannot be worked out from the one before it.
     */
    public static int ic_launcher_background = 2131231284;
    /**
     * Not the same as LayoutIds.launch_screen: the field name matches, but this holds 2131231326
     * against 2131558509 there, so always qualify it with the class name.
     */
    public static int launch_screen = 2131231326;
    public static int launch_screen_bg = 2131231327;
    public static int name_logo = 2131231751;
    /**
     * The node_modules entries form one run of fifteen consecutive values, 2131231755 to
     * 2131231769, each name reading as a dependency path with its separators removed.
     */
    public static int node_modules_maplibre_maplibrereactnative_lib_commonjs_assets_heading = 2131231755;
    public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231756;
    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231757;
    public static int node_modules_reactnativecalendars_src_img_down = 2131231758;
    public static int node_modules_reactnativecalendars_src_img_up = 2131231759;
    public static int node_modules_reactnativescreenguard_src_images_screenshot_blocking = 2131231760;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231761;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231762;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231763;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231764;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231765;
    /**
     * The fentenex entries take the last four values of the run, 2131231766 to 2131231769, yet
     * sort before the other node_modules names, so here fields follow value order rather than name
     * order.
     */
    public static int node_modules_fentenex_lib_commonjs_images_arrowleft = 2131231766;
    public static int node_modules_fentenex_lib_commonjs_images_arrowright = 2131231767;
    public static int node_modules_fentenex_lib_commonjs_images_refreshrestart = 2131231768;
    public static int node_modules_fentenex_lib_commonjs_images_share = 2131231769;
    /**
     * rn_edit_text_material and tower_logo each stand alone: 22 above the end of the node_modules
     * run and 21 above this one respectively.
     */
    public static int rn_edit_text_material = 2131231791;
    public static int tower_logo = 2131231812;
    /**
     * The last run is five consecutive values, 2131231849 to 2131231853. The earn_pts and pay
     * backgrounds each have a plain form and a _monarch form, with the plain one first.
     */
    public static int widget_earn_pts_bg = 2131231849;
    public static int widget_earn_pts_bg_monarch = 2131231850;
    public static int widget_pay_bg = 2131231851;
    public static int widget_pay_bg_monarch = 2131231852;
    public static int widget_preview = 2131231853;
}
