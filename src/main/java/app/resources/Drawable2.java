/*
 * Maps names to fixed int identifiers. Each public static field holds one value, all share the
 * high half 0x7f08, and the values rise strictly from each field to the next. Callers read the
 * fields directly through the class name; nothing here computes or checks a value, and there are
 * no methods. The fields are not final, so every reader sees whatever value the field holds at
 * that moment, and an assignment anywhere changes it for all callers in the same class loader.
 * Values are set when the class is initialized, on first access to any of its static fields.
 */
package app.resources;

/**
 * Declared abstract with no abstract members, so it cannot be created with new and only holds
 * static fields. Because no field is final, javac does not inline any of them into other classes,
 * so readers pick up the current value at run time. For the same reason none of them is a constant
 * expression, so none can serve as a switch case label.
 */
public abstract class Drawable2 {

	/**
	 * Every value here has bit 31 clear, since the top byte is 0x7f, so each is a positive int and
	 * signed comparisons order them the same way unsigned ones would; for example 0x7f080153 is
	 * 2131231059 in decimal. The four badge fields take four consecutive values, 0x7f080153
	 * through 0x7f080156.
	 */
	public static int badge_butterfly_gold = 0x7f080153;
	public static int badge_butterfly_member = 0x7f080154;
	public static int badge_butterfly_platinum = 0x7f080155;
	public static int badge_logo_monarch = 0x7f080156;
	/**
	 * The sequence jumps here from 0x7f080156 to 0x7f080161, so neighbouring fields are not always
	 * one apart. Deriving one identifier by adding an offset to another only holds inside a run
	 * with no jump. The two flash fields are one apart, off first.
	 */
	public static int button_flash_off = 0x7f080161;
	public static int button_flash_on = 0x7f080162;
	public static int button_gallery = 0x7f080163;
	public static int carousel_placeholder = 0x7f080164;
	/**
	 * Another jump, from 0x7f080164 to 0x7f0801ba. From here to icon_ccexpiry the fields are
	 * mostly separated by jumps; only ic_fp_40px and ic_gift are one apart.
	 */
	public static int dummy_logo = 0x7f0801ba;
	public static int ic_ali_plus_icon = 0x7f08021e;
	public static int ic_fp_40px = 0x7f080231;
	public static int ic_gift = 0x7f080232;
	public static int ic_paynow_logo = 0x7f08023d;
	public static int ic_scan = 0x7f08023f;
	/**
	 * From icon_ccexpiry through icons_merchantapp_cancel the values run without a gap, 0x7f080242
	 * to 0x7f08025b, which is 26 fields.
	 */
	public static int icon_ccexpiry = 0x7f080242;
	public static int icon_ccname = 0x7f080243;
	public static int icon_ccnumber = 0x7f080244;
	public static int icon_filter = 0x7f080245;
	public static int icon_minimise_black = 0x7f080246;
	public static int icon_minimise_white = 0x7f080247;
	public static int icon_minimise_white_exit = 0x7f080248;
	public static int icon_more_changepin = 0x7f080249;
	public static int icon_more_notifications = 0x7f08024a;
	public static int icon_more_signout = 0x7f08024b;
	public static int icon_more_transactionhistory = 0x7f08024c;
	/**
	 * Each of the five nav pairs below holds the plain field first and its _active variant exactly
	 * one higher, so deals at 0x7f08024d pairs with 0x7f08024e. Code that toggles between the two
	 * by adding or subtracting one depends on that spacing and on neither field being reassigned.
	 */
	public static int icon_nav_deals = 0x7f08024d;
	public static int icon_nav_deals_active = 0x7f08024e;
	public static int icon_nav_more = 0x7f08024f;
	public static int icon_nav_more_active = 0x7f080250;
	public static int icon_nav_overview = 0x7f080251;
	public static int icon_nav_overview_active = 0x7f080252;
	public static int icon_nav_scanpay = 0x7f080253;
	public static int icon_nav_scanpay_active = 0x7f080254;
	public static int icon_nav_wallet = 0x7f080255;
	public static int icon_nav_wallet_active = 0x7f080256;
	public static int icon_refund = 0x7f080257;
	public static int icon_tick = 0x7f080258;
	public static int icon_tick_depr = 0x7f080259;
	public static int icon_void = 0x7f08025a;
	public static int icons_merchantapp_cancel = 0x7f08025b;
	/**
	 * The lp_ block starts after a jump from 0x7f08025b and then runs without any gap to
	 * lp_wifi_white at 0x7f080363: 260 fields in all. So the field k places after lp_about_icon
	 * holds 0x7f080260 + k. For example, lp_country_ae sits 55 places later, and 0x260 + 55 =
	 * 0x297, its value.
	 */
	public static int lp_about_icon = 0x7f080260;
	public static int lp_account_checked = 0x7f080261;
	public static int lp_account_fingerprint = 0x7f080262;
	public static int lp_account_phone_icon = 0x7f080263;
	public static int lp_account_pin_icon = 0x7f080264;
	public static int lp_account_track_dots = 0x7f080265;
	public static int lp_add_16dp = 0x7f080266;
	public static int lp_add_button_c_selector = 0x7f080267;
	public static int lp_add_button_selector = 0x7f080268;
	public static int lp_addcard = 0x7f080269;
	public static int lp_addcard_c = 0x7f08026a;
	public static int lp_addcard_c_old = 0x7f08026b;
	public static int lp_addcard_disabled = 0x7f08026c;
	public static int lp_addcard_success = 0x7f08026d;
	public static int lp_alipay_china = 0x7f08026e;
	public static int lp_alipay_logo_plus = 0x7f08026f;
	public static int lp_amount_button_selector = 0x7f080270;
	public static int lp_amount_text_selector = 0x7f080271;
	public static int lp_arrow_black = 0x7f080272;
	public static int lp_arrow_white = 0x7f080273;
	public static int lp_badge_circle = 0x7f080274;
	public static int lp_banner_campaign = 0x7f080275;
	public static int lp_bg_btn_disabled = 0x7f080276;
	public static int lp_bg_btn_normal = 0x7f080277;
	public static int lp_bg_btn_outline_blue = 0x7f080278;
	public static int lp_bg_btn_outlined = 0x7f080279;
	public static int lp_bg_btn_purple = 0x7f08027a;
	public static int lp_bg_btn_round = 0x7f08027b;
	public static int lp_bg_btn_round_white = 0x7f08027c;
	public static int lp_bg_btn_round_white_1dp = 0x7f08027d;
	public static int lp_bg_gradiant = 0x7f08027e;
	public static int lp_bg_layout_gray_round = 0x7f08027f;
	public static int lp_bg_layout_top_round = 0x7f080280;
	public static int lp_bg_spinner_outline = 0x7f080281;
	public static int lp_bin_icon = 0x7f080282;
	public static int lp_btn_ripple_transparent_bg = 0x7f080283;
	public static int lp_button_selector = 0x7f080284;
	public static int lp_buy_btn = 0x7f080285;
	public static int lp_cadchip_white = 0x7f080286;
	public static int lp_cag_card_gradiant = 0x7f080287;
	public static int lp_cal_icon = 0x7f080288;
	public static int lp_cal_icon_2 = 0x7f080289;
	public static int lp_campaign_progress_background = 0x7f08028a;
	public static int lp_campaign_step_background = 0x7f08028b;
	public static int lp_card_outline = 0x7f08028c;
	public static int lp_cardchip_grey = 0x7f08028d;
	public static int lp_category_tab_text_selector = 0x7f08028e;
	public static int lp_chances = 0x7f08028f;
	public static int lp_chances_2 = 0x7f080290;
	public static int lp_checkbox_selector = 0x7f080291;
	public static int lp_clock_icon = 0x7f080292;
	public static int lp_colorstate_list = 0x7f080293;
	public static int lp_colorstate_list_c = 0x7f080294;
	public static int lp_copy = 0x7f080295;
	public static int lp_corners_focus = 0x7f080296;
	/**
	 * The 23 country fields run consecutively from 0x7f080297 to 0x7f0802ad, so a country's
	 * position in this list, counting lp_country_ae as zero, is its value minus 0x7f080297. For
	 * example, lp_country_sg, at position 19, holds 0x7f080297 + 19 = 0x7f0802aa.
	 */
	public static int lp_country_ae = 0x7f080297;
	public static int lp_country_au = 0x7f080298;
	public static int lp_country_cn = 0x7f080299;
	public static int lp_country_cz = 0x7f08029a;
	public static int lp_country_dk = 0x7f08029b;
	public static int lp_country_eu = 0x7f08029c;
	public static int lp_country_fj = 0x7f08029d;
	public static int lp_country_gb = 0x7f08029e;
	public static int lp_country_hk = 0x7f08029f;
	public static int lp_country_jp = 0x7f0802a0;
	public static int lp_country_kr = 0x7f0802a1;
	public static int lp_country_lk = 0x7f0802a2;
	public static int lp_country_mo = 0x7f0802a3;
	public static int lp_country_my = 0x7f0802a4;
	public static int lp_country_no = 0x7f0802a5;
	public static int lp_country_nz = 0x7f0802a6;
	public static int lp_country_ph = 0x7f0802a7;
	public static int lp_country_qa = 0x7f0802a8;
	public static int lp_country_se = 0x7f0802a9;
	public static int lp_country_sg = 0x7f0802aa;
	public static int lp_country_th = 0x7f0802ab;
	public static int lp_country_tr = 0x7f0802ac;
	public static int lp_country_us = 0x7f0802ad;
	public static int lp_cross = 0x7f0802ae;
	public static int lp_date_icon = 0x7f0802af;
	public static int lp_diners_infield = 0x7f0802b0;
	public static int lp_diners_logo = 0x7f0802b1;
	public static int lp_dollar = 0x7f0802b2;
	public static int lp_dotted = 0x7f0802b3;
	public static int lp_droid_action_cards_activate = 0x7f0802b4;
	public static int lp_droid_action_cards_delete = 0x7f0802b5;
	public static int lp_droid_action_cards_history = 0x7f0802b6;
	public static int lp_droid_action_cards_topup = 0x7f0802b7;
	public static int lp_droid_btn_history_disabled = 0x7f0802b8;
	public static int lp_droid_emptystate_order = 0x7f0802b9;
	public static int lp_droid_graphic_cardfail = 0x7f0802ba;
	public static int lp_droid_graphic_cardsuccess = 0x7f0802bb;
	public static int lp_droid_graphic_emailalert_small = 0x7f0802bc;
	/**
	 * The three hometip steps hold consecutive values, 0x7f0802bd to 0x7f0802bf, in step order, so
	 * step n is 0x7f0802bc + n.
	 */
	public static int lp_droid_hometip_step1 = 0x7f0802bd;
	public static int lp_droid_hometip_step2 = 0x7f0802be;
	public static int lp_droid_hometip_step3 = 0x7f0802bf;
	public static int lp_droid_icon_bill = 0x7f0802c0;
	public static int lp_droid_icon_pax = 0x7f0802c1;
	public static int lp_droid_icon_toggle_qrcode = 0x7f0802c2;
	public static int lp_droid_icon_transfer = 0x7f0802c3;
	public static int lp_droid_logo_changicard = 0x7f0802c4;
	public static int lp_droid_placeholder_merchantcover = 0x7f0802c5;
	public static int lp_droid_placeholder_merchantlogo = 0x7f0802c6;
	public static int lp_dropdownarrow_icon = 0x7f0802c7;
	public static int lp_droplet_loading = 0x7f0802c8;
	public static int lp_dummy_bar = 0x7f0802c9;
	public static int lp_dummy_qr = 0x7f0802ca;
	public static int lp_edit_icon = 0x7f0802cb;
	public static int lp_edit_white = 0x7f0802cc;
	public static int lp_email_not_reg = 0x7f0802cd;
	public static int lp_email_notregistered = 0x7f0802ce;
	public static int lp_email_registered = 0x7f0802cf;
	public static int lp_expiry_icon = 0x7f0802d0;
	public static int lp_eye = 0x7f0802d1;
	public static int lp_fav_off_btn = 0x7f0802d2;
	public static int lp_fav_on_btn = 0x7f0802d3;
	public static int lp_favourite_selector = 0x7f0802d4;
	public static int lp_filter_cat = 0x7f0802d5;
	public static int lp_filter_date = 0x7f0802d6;
	public static int lp_filter_loc = 0x7f0802d7;
	public static int lp_filter_merchant = 0x7f0802d8;
	public static int lp_filterbluetick_icon = 0x7f0802d9;
	public static int lp_fingerprint_graphic = 0x7f0802da;
	public static int lp_fingerprint_signin_icon = 0x7f0802db;
	public static int lp_fingerprint_signin_icon_c = 0x7f0802dc;
	/**
	 * The four flag fields are consecutive, 0x7f0802dd to 0x7f0802e0, in the same name order as
	 * their suffixes.
	 */
	public static int lp_flag_id = 0x7f0802dd;
	public static int lp_flag_my = 0x7f0802de;
	public static int lp_flag_sg = 0x7f0802df;
	public static int lp_flag_th = 0x7f0802e0;
	/**
	 * As with the two button flash fields, off and on are one apart with off first, here
	 * 0x7f0802e1 and 0x7f0802e2.
	 */
	public static int lp_flash_off = 0x7f0802e1;
	public static int lp_flash_on = 0x7f0802e2;
	public static int lp_gift_icon = 0x7f0802e3;
	public static int lp_gradiant_purple = 0x7f0802e4;
	public static int lp_history_icon = 0x7f0802e5;
	public static int lp_home_marketplace_cta = 0x7f0802e6;
	public static int lp_ic_add = 0x7f0802e7;
	public static int lp_ic_add_disabled = 0x7f0802e8;
	public static int lp_ic_add_whitebg = 0x7f0802e9;
	public static int lp_ic_arrow_right = 0x7f0802ea;
	public static int lp_ic_checked = 0x7f0802eb;
	public static int lp_ic_checked_green = 0x7f0802ec;
	public static int lp_ic_circle_8 = 0x7f0802ed;
	public static int lp_ic_close_purple = 0x7f0802ee;
	public static int lp_ic_close_white = 0x7f0802ef;
	public static int lp_ic_contact_us_chat = 0x7f0802f0;
	public static int lp_ic_contact_us_email = 0x7f0802f1;
	public static int lp_ic_contact_us_phone = 0x7f0802f2;
	public static int lp_ic_cross_qr = 0x7f0802f3;
	public static int lp_ic_fingerprint_error = 0x7f0802f4;
	public static int lp_ic_fingerprint_success = 0x7f0802f5;
	public static int lp_ic_globe = 0x7f0802f6;
	public static int lp_ic_hand = 0x7f0802f7;
	public static int lp_ic_history = 0x7f0802f8;
	public static int lp_ic_liquid_logo = 0x7f0802f9;
	public static int lp_ic_liquid_logo_cp = 0x7f0802fa;
	public static int lp_ic_logo_aplus = 0x7f0802fb;
	public static int lp_ic_lq_group = 0x7f0802fc;
	public static int lp_ic_purple_arrow = 0x7f0802fd;
	public static int lp_ic_speaker = 0x7f0802fe;
	public static int lp_ic_star = 0x7f0802ff;
	public static int lp_ic_tick_white = 0x7f080300;
	public static int lp_ic_ticket_voucher = 0x7f080301;
	public static int lp_ic_top_up = 0x7f080302;
	public static int lp_ic_unlink = 0x7f080303;
	public static int lp_ic_voucher_add_status = 0x7f080304;
	public static int lp_ic_wallet_money = 0x7f080305;
	public static int lp_icon_unlink = 0x7f080306;
	public static int lp_icon_voucher = 0x7f080307;
	public static int lp_image_gallery = 0x7f080308;
	public static int lp_img_block_account = 0x7f080309;
	public static int lp_img_campaign_tx_tracker_banner = 0x7f08030a;
	public static int lp_img_wallet_money = 0x7f08030b;
	public static int lp_info = 0x7f08030c;
	public static int lp_info_purple = 0x7f08030d;
	public static int lp_insuficient_balance = 0x7f08030e;
	public static int lp_item_select_selector = 0x7f08030f;
	public static int lp_liquidpoints = 0x7f080310;
	public static int lp_loc_icon = 0x7f080311;
	public static int lp_lock_icon = 0x7f080312;
	public static int lp_logo_partner_1 = 0x7f080313;
	public static int lp_logo_partner_2 = 0x7f080314;
	public static int lp_lucky_draw_gradiant = 0x7f080315;
	public static int lp_mail_icon = 0x7f080316;
	public static int lp_master_infield = 0x7f080317;
	public static int lp_mastercard_logo = 0x7f080318;
	public static int lp_merchant_icon_voucher = 0x7f080319;
	/**
	 * The minus trio (button, white button, selector) takes 0x7f08031a to 0x7f08031c.
	 */
	public static int lp_minus_btn = 0x7f08031a;
	public static int lp_minus_btn_white = 0x7f08031b;
	public static int lp_minus_button_selector = 0x7f08031c;
	public static int lp_more_notif = 0x7f08031d;
	public static int lp_nolocsvc_graphic = 0x7f08031e;
	public static int lp_nomsgs_graphic = 0x7f08031f;
	public static int lp_notification_indicator = 0x7f080320;
	public static int lp_notxn_graphic = 0x7f080321;
	public static int lp_novouchers = 0x7f080322;
	public static int lp_onboarding_bg = 0x7f080323;
	public static int lp_onboarding_graphic = 0x7f080324;
	public static int lp_payment_logo = 0x7f080325;
	public static int lp_phone_icon = 0x7f080326;
	public static int lp_placeholder_none = 0x7f080327;
	/**
	 * The plus trio repeats the minus trio's member order at 0x7f080328 to 0x7f08032a, so each
	 * plus field is exactly 14 (0xe) above its minus counterpart while neither is reassigned.
	 */
	public static int lp_plus_btn = 0x7f080328;
	public static int lp_plus_btn_white = 0x7f080329;
	public static int lp_plus_button_selector = 0x7f08032a;
	public static int lp_points_green = 0x7f08032b;
	public static int lp_points_icon = 0x7f08032c;
	public static int lp_profile_icon = 0x7f08032d;
	public static int lp_progressbar_drawable = 0x7f08032e;
	public static int lp_qr_code = 0x7f08032f;
	public static int lp_rectangle_8dp = 0x7f080330;
	public static int lp_refresh_24 = 0x7f080331;
	public static int lp_rewards_icon = 0x7f080332;
	public static int lp_round_circle = 0x7f080333;
	public static int lp_round_shape_shadow = 0x7f080334;
	public static int lp_save_arrow = 0x7f080335;
	public static int lp_save_btn = 0x7f080336;
	public static int lp_save_btn_c = 0x7f080337;
	public static int lp_save_btn_c_old = 0x7f080338;
	public static int lp_scan = 0x7f080339;
	public static int lp_scancard_icon = 0x7f08033a;
	public static int lp_search_icon = 0x7f08033b;
	public static int lp_settings_badge_circle = 0x7f08033c;
	/**
	 * The four shape fields are consecutive: left and right first, then their selected forms, so
	 * each selected field is exactly two above its unselected side.
	 */
	public static int lp_shape_button_left = 0x7f08033d;
	public static int lp_shape_button_right = 0x7f08033e;
	public static int lp_shape_button_selected_left = 0x7f08033f;
	public static int lp_shape_button_selected_right = 0x7f080340;
	public static int lp_signin_icon = 0x7f080341;
	public static int lp_small_success = 0x7f080342;
	public static int lp_spinelli_logo = 0x7f080343;
	public static int lp_stepthree = 0x7f080344;
	public static int lp_steptwo = 0x7f080345;
	public static int lp_sub_tab_text_selector = 0x7f080346;
	public static int lp_supported_qr = 0x7f080347;
	public static int lp_tab_home_selector = 0x7f080348;
	public static int lp_tab_indicator_default = 0x7f080349;
	public static int lp_tab_indicator_selected = 0x7f08034a;
	public static int lp_tab_marketplace_selector = 0x7f08034b;
	public static int lp_tab_more_selector = 0x7f08034c;
	public static int lp_tab_sp_selector = 0x7f08034d;
	public static int lp_tab_text_selector = 0x7f08034e;
	public static int lp_tab_wallet_selector = 0x7f08034f;
	public static int lp_table_divider = 0x7f080350;
	public static int lp_ticked = 0x7f080351;
	public static int lp_tnc_icon = 0x7f080352;
	/**
	 * Normal and selected are one apart, normal first.
	 */
	public static int lp_topup_button_normal = 0x7f080353;
	public static int lp_topup_button_selected = 0x7f080354;
	public static int lp_upload_blank = 0x7f080355;
	public static int lp_viewpager_selector = 0x7f080356;
	public static int lp_visa_infield = 0x7f080357;
	public static int lp_visa_logo = 0x7f080358;
	public static int lp_voucher_active = 0x7f080359;
	public static int lp_voucher_active_c = 0x7f08035a;
	public static int lp_voucher_added_blue_graphic = 0x7f08035b;
	public static int lp_voucher_failed_blue_graphic = 0x7f08035c;
	public static int lp_voucher_inactive = 0x7f08035d;
	public static int lp_voucher_logo = 0x7f08035e;
	public static int lp_voucher_share = 0x7f08035f;
	public static int lp_voucherstack_icon = 0x7f080360;
	public static int lp_warning = 0x7f080361;
	public static int lp_wifi_gray = 0x7f080362;
	/**
	 * Last field of the gap-free lp_ run; the next value jumps to 0x7f080428.
	 */
	public static int lp_wifi_white = 0x7f080363;
	/**
	 * overview_cover, scan_overlay and the first animation frame are each reached by a jump, not
	 * by a step of one.
	 */
	public static int overview_cover = 0x7f080428;
	public static int scan_overlay = 0x7f080432;
	/**
	 * The fifteen animation frames are consecutive, so frame n, for n from 1 to 15, holds
	 * 0x7f080458 + n: frame 1 is 0x7f080459 and frame 15 is 0x7f080467. Stepping through frames by
	 * arithmetic relies on that spacing and on no frame field being reassigned, since none is
	 * final.
	 */
	public static int water_droplet_animation_01 = 0x7f080459;
	public static int water_droplet_animation_02 = 0x7f08045a;
	public static int water_droplet_animation_03 = 0x7f08045b;
	public static int water_droplet_animation_04 = 0x7f08045c;
	public static int water_droplet_animation_05 = 0x7f08045d;
	public static int water_droplet_animation_06 = 0x7f08045e;
	public static int water_droplet_animation_07 = 0x7f08045f;
	public static int water_droplet_animation_08 = 0x7f080460;
	public static int water_droplet_animation_09 = 0x7f080461;
	public static int water_droplet_animation_10 = 0x7f080462;
	public static int water_droplet_animation_11 = 0x7f080463;
	public static int water_droplet_animation_12 = 0x7f080464;
	public static int water_droplet_animation_13 = 0x7f080465;
	public static int water_droplet_animation_14 = 0x7f080466;
	public static int water_droplet_animation_15 = 0x7f080467;
	/**
	 * Highest value in the class, reached by a jump from the last frame's 0x7f080467.
	 */
	public static int win_changi = 0x7f08046e;

}
