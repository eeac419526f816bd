/*
 * Maps symbolic names to int ids through one public static field per name, held in a single
 * abstract class with no methods and no instance state. Callers read a field such as
 * StringResourceIds.lp_button_ok and pass the number on, and nothing in this class looks the
 * number up or checks it. The values start at 2131951932 and rise by exactly one per field down to
 * 2131952600, which gives 669 distinct ids with no gaps and no repeats. Fields are listed in ASCII
 * order of their names: digits come before uppercase letters, uppercase letters before lowercase
 * ones, and the underscore sorts between the two cases. The ids follow that same order.
 */
package app.resources;

/**
 * The class is abstract, declares no abstract members and has no constructor of its own, so it
 * cannot be instantiated directly, and every member is reached through the class name. The fields
 * are public and static but not final, so they are not compile-time constants. Each read fetches
 * the current value at run time, none of them can be used as a case label in a switch statement,
 * and any code that can see them can assign a new number. Callers compare ids with ==, which works
 * because they are primitive ints.
 */
public abstract class StringResourceIds {
    /**
     * This is the first and smallest id in the table. Each following field holds exactly one more
     * than the field above it, so a field's value is 2131951932 plus its zero-based position. For
     * example, lp_1_voucher_left is third in order and holds 2131951932 + 2 = 2131951934. Names
     * that begin with a digit come first because digits sort below every letter in ASCII.
     */
    public static int lp_0_points = 2131951932;
    public static int lp_1_voucher = 2131951933;
    public static int lp_1_voucher_left = 2131951934;
    /**
     * Names with an uppercase initial, such as lp_Alipay_discount and lp_All_alipay_plus, sort
     * before lp_a_liquid_account_is_required because uppercase letters sit below lowercase ones in
     * ASCII. Their ids keep that order: 2131951935, 2131951936, then 2131951937. Between the two
     * uppercase names the third letter decides, since i sorts below l.
     */
    public static int lp_Alipay_discount = 2131951935;
    public static int lp_All_alipay_plus = 2131951936;
    public static int lp_a_liquid_account_is_required = 2131951937;
    /**
     * A name that is a prefix of a longer name sorts first. That is why lp_action, at 2131951939,
     * comes right before the four longer lp_action_ names, which take 2131951940 through
     * 2131951943. The same rule places lp_amount directly before lp_amount_off.
     */
    public static int lp_account_created = 2131951938;
    public static int lp_action = 2131951939;
    public static int lp_action_copy_vpa_number = 2131951940;
    public static int lp_action_history = 2131951941;
    public static int lp_action_how_to_use = 2131951942;
    public static int lp_action_save_qr_code = 2131951943;
    public static int lp_action_see_all = 2131951944;
    public static int lp_activate_card_text1 = 2131951945;
    public static int lp_activate_card_text2 = 2131951946;
    public static int lp_activate_liquid_cash = 2131951947;
    public static int lp_activate_your_wallet_for = 2131951948;
    public static int lp_add_rewards_program = 2131951949;
    public static int lp_all_fields_required = 2131951950;
    public static int lp_amount = 2131951951;
    public static int lp_amount_off = 2131951952;
    public static int lp_any_new_order_will_be_billed = 2131951953;
    public static int lp_aplus_reward_subtitle = 2131951954;
    public static int lp_aplus_reward_title = 2131951955;
    public static int lp_app_name = 2131951956;
    public static int lp_app_version = 2131951957;
    public static int lp_authorization_failed = 2131951958;
    public static int lp_back_to_block_account = 2131951959;
    public static int lp_back_to_sign_in = 2131951960;
    public static int lp_back_to_verify_pin = 2131951961;
    public static int lp_banner_msg = 2131951962;
    public static int lp_bill_no = 2131951963;
    public static int lp_block_account = 2131951964;
    public static int lp_block_account_cancel = 2131951965;
    public static int lp_block_account_subtitle = 2131951966;
    public static int lp_block_account_success = 2131951967;
    public static int lp_block_account_success_body = 2131951968;
    public static int lp_block_account_title = 2131951969;
    public static int lp_block_account_verify_title = 2131951970;
    public static int lp_browse_vouchers = 2131951971;
    /**
     * This begins the lp_button_ run of 59 consecutive fields, from 2131951972 to 2131952030.
     * Pairs such as lp_button_cancel and lp_button_cancel_all_caps, or lp_button_delete and
     * lp_button_delete_caps, are separate names with separate ids, so code that reads one of them
     * does not get the other's number.
     */
    public static int lp_button_activate_card = 2131951972;
    public static int lp_button_activate_overseas_payment = 2131951973;
    public static int lp_button_add_payment_card = 2131951974;
    public static int lp_button_apply = 2131951975;
    public static int lp_button_apply_filter = 2131951976;
    public static int lp_button_back = 2131951977;
    public static int lp_button_browse_more_voucher = 2131951978;
    public static int lp_button_buy_more = 2131951979;
    public static int lp_button_buy_voucher = 2131951980;
    public static int lp_button_cancel = 2131951981;
    public static int lp_button_cancel_all_caps = 2131951982;
    public static int lp_button_check_it_out = 2131951983;
    public static int lp_button_choose_contact = 2131951984;
    public static int lp_button_clear_all = 2131951985;
    public static int lp_button_clear_filters = 2131951986;
    public static int lp_button_close = 2131951987;
    public static int lp_button_confirm = 2131951988;
    public static int lp_button_continue = 2131951989;
    public static int lp_button_continue_to_pay = 2131951990;
    public static int lp_button_delete = 2131951991;
    public static int lp_button_delete_caps = 2131951992;
    public static int lp_button_details = 2131951993;
    public static int lp_button_dismiss = 2131951994;
    public static int lp_button_do_it_later = 2131951995;
    public static int lp_button_done = 2131951996;
    public static int lp_button_edit_profile = 2131951997;
    public static int lp_button_enable = 2131951998;
    public static int lp_button_exit = 2131951999;
    public static int lp_button_go_back = 2131952000;
    public static int lp_button_go_to_wallet = 2131952001;
    public static int lp_button_goto_profile = 2131952002;
    public static int lp_button_guest = 2131952003;
    public static int lp_button_history = 2131952004;
    public static int lp_button_next = 2131952005;
    /**
     * In the group lp_button_ok, lp_button_ok_all_caps and lp_button_okay, the underscore (ASCII
     * 95) sorts below the letter a (ASCII 97). That places the _all_caps name between the other
     * two, so it takes 2131952007, between 2131952006 and 2131952008.
     */
    public static int lp_button_ok = 2131952006;
    public static int lp_button_ok_all_caps = 2131952007;
    public static int lp_button_okay = 2131952008;
    public static int lp_button_pay = 2131952009;
    public static int lp_button_proceed = 2131952010;
    public static int lp_button_refresh = 2131952011;
    public static int lp_button_register_email_again = 2131952012;
    public static int lp_button_register_my_email = 2131952013;
    public static int lp_button_resend_verification = 2131952014;
    public static int lp_button_retry = 2131952015;
    public static int lp_button_save_voucher = 2131952016;
    public static int lp_button_send_as_gift = 2131952017;
    public static int lp_button_setup_fingerprint_id = 2131952018;
    public static int lp_button_sign_up = 2131952019;
    public static int lp_button_submit = 2131952020;
    public static int lp_button_top_up = 2131952021;
    public static int lp_button_top_up_no_cap = 2131952022;
    public static int lp_button_transfer = 2131952023;
    public static int lp_button_unlink = 2131952024;
    public static int lp_button_view = 2131952025;
    public static int lp_button_view_card = 2131952026;
    public static int lp_button_view_termsandconditions = 2131952027;
    public static int lp_button_view_tnc = 2131952028;
    public static int lp_button_view_voucher = 2131952029;
    public static int lp_button_yes = 2131952030;
    public static int lp_cag_validation_error = 2131952031;
    public static int lp_campaign_current_last_update_first = 2131952032;
    public static int lp_campaign_current_status = 2131952033;
    public static int lp_campaign_current_status_done = 2131952034;
    public static int lp_campaign_current_status_done_phase2 = 2131952035;
    public static int lp_campaign_current_status_empty = 2131952036;
    public static int lp_campaign_current_status_phase_2 = 2131952037;
    public static int lp_campaign_details = 2131952038;
    public static int lp_campaign_last_update = 2131952039;
    public static int lp_campaign_no_item_des = 2131952040;
    /**
     * These four names end in 1 through 4, but the digits in a name play no part in the id
     * arithmetic. The four ids are simply the next four consecutive values, 2131952041 to
     * 2131952044, because each sits one place after the one before.
     */
    public static int lp_campaign_tc_des_1 = 2131952041;
    public static int lp_campaign_tc_des_2 = 2131952042;
    public static int lp_campaign_tc_des_3 = 2131952043;
    public static int lp_campaign_tc_des_4 = 2131952044;
    public static int lp_cancel = 2131952045;
    public static int lp_card_add_body_title = 2131952046;
    public static int lp_card_add_screen_title = 2131952047;
    public static int lp_card_format = 2131952048;
    public static int lp_card_hint_text = 2131952049;
    public static int lp_card_not_activated = 2131952050;
    public static int lp_card_spending_limit_bold_content = 2131952051;
    public static int lp_card_spending_limit_description = 2131952052;
    public static int lp_card_spending_limit_link_content = 2131952053;
    public static int lp_card_visa = 2131952054;
    public static int lp_card_your_card = 2131952055;
    public static int lp_cash_svc = 2131952056;
    public static int lp_cash_voucher = 2131952057;
    public static int lp_cash_voucher_all_cap = 2131952058;
    public static int lp_chance = 2131952059;
    /**
     * lp_change_mobile_success sorts before the lp_changi_ names because e (101) is below i (105)
     * at the first place the names differ. lp_china_hong_kong_MACAU_MALAYSIA comes after all of
     * them because its third letter i follows a, and the uppercase letters later in that name
     * never affect its position.
     */
    public static int lp_change_mobile_success = 2131952060;
    public static int lp_changi_email_registration_extra = 2131952061;
    public static int lp_changi_group_msg = 2131952062;
    public static int lp_changi_group_title = 2131952063;
    public static int lp_changi_liquid_terms_msg = 2131952064;
    public static int lp_changi_support_email = 2131952065;
    public static int lp_china_hong_kong_MACAU_MALAYSIA = 2131952066;
    public static int lp_claim = 2131952067;
    public static int lp_click_here_to_find_out_more = 2131952068;
    public static int lp_collect_exclusive = 2131952069;
    public static int lp_confirm_email = 2131952070;
    public static int lp_confirm_new_pin = 2131952071;
    public static int lp_confirm_pin = 2131952072;
    public static int lp_confirm_pin_title = 2131952073;
    public static int lp_contact_number = 2131952074;
    public static int lp_contact_options = 2131952075;
    public static int lp_contact_us_email_body = 2131952076;
    public static int lp_contact_us_email_changi_body = 2131952077;
    public static int lp_contact_us_email_changi_subject = 2131952078;
    public static int lp_continue_with = 2131952079;
    /**
     * lp_convert_to_points comes before lp_converted_amount because the underscore sorts below e.
     * The same rule puts lp_cool_down_body before lp_cooldown_title two fields later, at
     * 2131952082 against 2131952083.
     */
    public static int lp_convert_to_points = 2131952080;
    public static int lp_converted_amount = 2131952081;
    public static int lp_cool_down_body = 2131952082;
    public static int lp_cooldown_title = 2131952083;
    public static int lp_country_sg = 2131952084;
    public static int lp_create_account = 2131952085;
    public static int lp_credit = 2131952086;
    public static int lp_credit_card = 2131952087;
    /**
     * lp_currency_amount comes before the lp_current_ names because, once currenc and current are
     * reached, c sorts below t. That is why it holds 2131952088 and the three lp_current_ names
     * follow with 2131952089 to 2131952091.
     */
    public static int lp_currency_amount = 2131952088;
    public static int lp_current_email_title = 2131952089;
    public static int lp_current_mobile_title = 2131952090;
    public static int lp_current_pin_title = 2131952091;
    public static int lp_cvv_hint_text = 2131952092;
    public static int lp_date_brace = 2131952093;
    public static int lp_date_hint = 2131952094;
    public static int lp_date_of_birth = 2131952095;
    public static int lp_date_of_birth_title = 2131952096;
    public static int lp_date_range_dash = 2131952097;
    public static int lp_date_range_to = 2131952098;
    public static int lp_debit = 2131952099;
    public static int lp_debit_card = 2131952100;
    public static int lp_dialog_item_newest = 2131952101;
    public static int lp_dialog_item_oldest = 2131952102;
    public static int lp_dialog_title_setup_touch_id = 2131952103;
    public static int lp_dialog_title_sort_by = 2131952104;
    public static int lp_digit_otp = 2131952105;
    public static int lp_digit_pin = 2131952106;
    public static int lp_disable_note = 2131952107;
    public static int lp_discount_price = 2131952108;
    public static int lp_discount_voucher = 2131952109;
    public static int lp_displaying_vouchers = 2131952110;
    public static int lp_dot_symbol = 2131952111;
    /**
     * lp_e_money_balance comes before lp_email_address because, after the shared e, the underscore
     * in the first name compares below the m in the second. lp_your_e_money_balance_credit and
     * lp_your_email near the end of the table are ordered by the same comparison.
     */
    public static int lp_e_money_balance = 2131952112;
    public static int lp_email_address = 2131952113;
    public static int lp_email_mobile_not_match = 2131952114;
    public static int lp_email_screen_title = 2131952115;
    public static int lp_email_updated = 2131952116;
    public static int lp_email_updated_message = 2131952117;
    public static int lp_empty_voucher_history = 2131952118;
    public static int lp_enable_location_msg = 2131952119;
    public static int lp_enets = 2131952120;
    public static int lp_enjoy_competitive = 2131952121;
    public static int lp_enjoy_convenient_overseas = 2131952122;
    public static int lp_enter_mobile_no = 2131952123;
    public static int lp_enter_one_time_code_hint = 2131952124;
    public static int lp_enter_one_time_code_title = 2131952125;
    public static int lp_enter_otp = 2131952126;
    public static int lp_enter_otp_description = 2131952127;
    public static int lp_enter_pin = 2131952128;
    public static int lp_exception_message = 2131952129;
    public static int lp_exchange_rate = 2131952130;
    public static int lp_exit_from_wallet = 2131952131;
    /**
     * The ASCII order decides lp_exp_date before lp_expired (underscore below i) and then
     * lp_expired before lp_expiry_date (e below y in the sixth letter). So these three hold
     * 2131952132, 2131952133 and 2131952134.
     */
    public static int lp_exp_date = 2131952132;
    public static int lp_expired = 2131952133;
    public static int lp_expiry_date = 2131952134;
    public static int lp_expiry_hint_text = 2131952135;
    public static int lp_failed_to_add_card = 2131952136;
    public static int lp_faq_description = 2131952137;
    public static int lp_faqs = 2131952138;
    public static int lp_feedback_an_issue = 2131952139;
    public static int lp_female_title = 2131952140;
    public static int lp_filter_by = 2131952141;
    public static int lp_filter_category = 2131952142;
    public static int lp_filter_date = 2131952143;
    public static int lp_filter_merchant = 2131952144;
    public static int lp_fingerprint_dialog_error = 2131952145;
    public static int lp_fingerprint_dialog_error_message = 2131952146;
    public static int lp_fingerprint_dialog_error_title = 2131952147;
    public static int lp_fingerprint_dialog_hint = 2131952148;
    public static int lp_fingerprint_message_not_recognized = 2131952149;
    public static int lp_fingerprint_message_recognized = 2131952150;
    public static int lp_first_name = 2131952151;
    public static int lp_forgot_pin = 2131952152;
    public static int lp_forgot_pin_title = 2131952153;
    public static int lp_forgotten_pin = 2131952154;
    public static int lp_free = 2131952155;
    public static int lp_fully_redeemed = 2131952156;
    public static int lp_game_play = 2131952157;
    public static int lp_gender_title = 2131952158;
    public static int lp_get_directions = 2131952159;
    public static int lp_get_started = 2131952160;
    public static int lp_go_cashless_anywhere = 2131952161;
    public static int lp_goto_settings = 2131952162;
    public static int lp_gps_network_not_enabled = 2131952163;
    public static int lp_grand_price = 2131952164;
    public static int lp_greeting = 2131952165;
    public static int lp_gst = 2131952166;
    public static int lp_hint_cfm_email = 2131952167;
    public static int lp_hint_cfm_mobile = 2131952168;
    public static int lp_hint_enter_pin = 2131952169;
    public static int lp_hint_new_email = 2131952170;
    public static int lp_hint_new_mobile = 2131952171;
    public static int lp_hint_search = 2131952172;
    public static int lp_how_to_participate = 2131952173;
    public static int lp_how_to_participate_des_1 = 2131952174;
    public static int lp_how_to_participate_des_2 = 2131952175;
    public static int lp_how_to_participate_des_3 = 2131952176;
    public static int lp_how_to_participate_des_4 = 2131952177;
    /**
     * Both lp_how_to_participate_phase2_ names come after all four lp_how_to_participate_des_
     * names, because d sorts below p at the first place they differ. They take 2131952178 and
     * 2131952179, directly after lp_how_to_participate_des_4 at 2131952177.
     */
    public static int lp_how_to_participate_phase2_des_2 = 2131952178;
    public static int lp_how_to_participate_phase2_des_5 = 2131952179;
    public static int lp_how_to_pay = 2131952180;
    public static int lp_how_to_pay_local = 2131952181;
    public static int lp_how_to_withdraw_e_money = 2131952182;
    public static int lp_i_ll_do_it_later = 2131952183;
    public static int lp_image_description = 2131952184;
    public static int lp_image_selection = 2131952185;
    public static int lp_insufficient_balance = 2131952186;
    public static int lp_issued_by = 2131952187;
    public static int lp_itemise_discount = 2131952188;
    public static int lp_itemise_subtotal = 2131952189;
    public static int lp_itemise_total = 2131952190;
    public static int lp_last_name = 2131952191;
    public static int lp_learn_more = 2131952192;
    public static int lp_left = 2131952193;
    public static int lp_limit_amount_text1 = 2131952194;
    public static int lp_limit_amount_text2 = 2131952195;
    public static int lp_link_e_money_title = 2131952196;
    public static int lp_liquid_account = 2131952197;
    public static int lp_liquid_group_msg = 2131952198;
    public static int lp_liquid_group_title = 2131952199;
    public static int lp_load_more_vouchers = 2131952200;
    public static int lp_loading_more = 2131952201;
    public static int lp_male = 2131952202;
    public static int lp_mandatory_field_message = 2131952203;
    public static int lp_max_login_attemps_message = 2131952204;
    public static int lp_merchant_address = 2131952205;
    public static int lp_merchant_contact = 2131952206;
    public static int lp_merchant_nearest_mrt = 2131952207;
    public static int lp_merchant_outlet = 2131952208;
    public static int lp_merchant_vouchers_screen_title = 2131952209;
    public static int lp_message_enable_storage_permission_to_save_qr = 2131952210;
    public static int lp_message_gallery_permission_dialog = 2131952211;
    public static int lp_message_please_wait = 2131952212;
    public static int lp_message_qr_expired = 2131952213;
    public static int lp_message_settings_permission_dialog = 2131952214;
    public static int lp_message_transaction_failed = 2131952215;
    public static int lp_mobile_no = 2131952216;
    public static int lp_mobile_number = 2131952217;
    public static int lp_mobile_updated = 2131952218;
    public static int lp_mobile_updated_message = 2131952219;
    public static int lp_mobile_verified_message = 2131952220;
    public static int lp_mobile_verified_title = 2131952221;
    public static int lp_more = 2131952222;
    public static int lp_msg_changi_rewards_points = 2131952223;
    public static int lp_msg_voucher_selected = 2131952224;
    public static int lp_msg_voucher_selected_exceeded = 2131952225;
    public static int lp_my_wallet = 2131952226;
    public static int lp_n_vouchers = 2131952227;
    public static int lp_name = 2131952228;
    public static int lp_name_hint_text = 2131952229;
    /**
     * This starts thirty lp_nav_title_ fields, 2131952230 through 2131952259. lp_nav_travel_treats
     * and lp_nav_voucher_saved come after the whole run: at the first place they differ, i in
     * title sorts below r in travel, and t sorts below v.
     */
    public static int lp_nav_title_activate_card = 2131952230;
    public static int lp_nav_title_bookmark = 2131952231;
    public static int lp_nav_title_deals = 2131952232;
    public static int lp_nav_title_filter_by_category = 2131952233;
    public static int lp_nav_title_filter_by_date = 2131952234;
    public static int lp_nav_title_filter_by_merchant = 2131952235;
    public static int lp_nav_title_memberships = 2131952236;
    public static int lp_nav_title_merchants = 2131952237;
    public static int lp_nav_title_more = 2131952238;
    public static int lp_nav_title_my_qr_code = 2131952239;
    public static int lp_nav_title_near_you = 2131952240;
    public static int lp_nav_title_new = 2131952241;
    public static int lp_nav_title_overview = 2131952242;
    public static int lp_nav_title_pac = 2131952243;
    public static int lp_nav_title_pat = 2131952244;
    public static int lp_nav_title_popular = 2131952245;
    public static int lp_nav_title_programmes = 2131952246;
    public static int lp_nav_title_rewards = 2131952247;
    public static int lp_nav_title_sign_up = 2131952248;
    public static int lp_nav_title_sp = 2131952249;
    public static int lp_nav_title_svc_topup = 2131952250;
    public static int lp_nav_title_transaction_details = 2131952251;
    public static int lp_nav_title_transaction_history = 2131952252;
    public static int lp_nav_title_transfer_to_contact = 2131952253;
    public static int lp_nav_title_verification = 2131952254;
    public static int lp_nav_title_voucher_history = 2131952255;
    public static int lp_nav_title_vouchers = 2131952256;
    public static int lp_nav_title_wallet = 2131952257;
    public static int lp_nav_title_welcome = 2131952258;
    public static int lp_nav_title_your_verified_details = 2131952259;
    public static int lp_nav_travel_treats = 2131952260;
    public static int lp_nav_voucher_saved = 2131952261;
    public static int lp_need_answers_fast = 2131952262;
    public static int lp_new_device_installed_body = 2131952263;
    public static int lp_new_device_installed_title = 2131952264;
    public static int lp_new_email_title = 2131952265;
    public static int lp_new_mobile_title = 2131952266;
    public static int lp_new_total = 2131952267;
    public static int lp_no_order_placed = 2131952268;
    public static int lp_no_pending_order = 2131952269;
    public static int lp_no_supported_app = 2131952270;
    public static int lp_no_transaction = 2131952271;
    public static int lp_no_voucher = 2131952272;
    /**
     * Every integer from 2131951932 to 2131952600 is already taken by exactly one field. A new
     * name placed anywhere in the middle therefore cannot reuse a value from that range without
     * two names sharing one id.
     */
    public static int lp_number_transaction = 2131952273;
    public static int lp_offline_message = 2131952274;
    public static int lp_onboard_footer_text = 2131952275;
    public static int lp_one_sgd_to = 2131952276;
    public static int lp_one_time_identity_verification = 2131952277;
    public static int lp_open_location_settings = 2131952278;
    public static int lp_original_amount = 2131952279;
    public static int lp_otp_sent_to_mobile_title = 2131952280;
    public static int lp_outlet_quantity = 2131952281;
    public static int lp_overseas_payment = 2131952282;
    public static int lp_paid = 2131952283;
    public static int lp_parent_name = 2131952284;
    public static int lp_participate_now = 2131952285;
    public static int lp_pay_section_pay_by_points = 2131952286;
    public static int lp_pay_section_pay_by_vouchers = 2131952287;
    public static int lp_pay_section_payment_method = 2131952288;
    public static int lp_pay_section_redemption = 2131952289;
    public static int lp_pay_section_vouchers = 2131952290;
    public static int lp_pay_success_title = 2131952291;
    public static int lp_payment = 2131952292;
    public static int lp_payment_cards = 2131952293;
    public static int lp_payment_source = 2131952294;
    public static int lp_payment_validation_failed_error = 2131952295;
    public static int lp_payment_vouchers_not_applied = 2131952296;
    public static int lp_paynow_vpa_copied = 2131952297;
    public static int lp_phone_call = 2131952298;
    public static int lp_pin_updated = 2131952299;
    public static int lp_pin_updated_message = 2131952300;
    public static int lp_play_now = 2131952301;
    public static int lp_please_enter_mobile_no = 2131952302;
    public static int lp_points = 2131952303;
    public static int lp_powered_by = 2131952304;
    public static int lp_price = 2131952305;
    public static int lp_price_space = 2131952306;
    public static int lp_proceed = 2131952307;
    public static int lp_processing_payment = 2131952308;
    public static int lp_purchase_amount = 2131952309;
    public static int lp_qr_code = 2131952310;
    public static int lp_qr_code_saved_successfully = 2131952311;
    public static int lp_qty_xx = 2131952312;
    public static int lp_quarterly_price = 2131952313;
    public static int lp_quick_answer = 2131952314;
    public static int lp_quick_easy_secure = 2131952315;
    public static int lp_recipient = 2131952316;
    public static int lp_recovery_email = 2131952317;
    public static int lp_recovery_email_description = 2131952318;
    public static int lp_redeemed_at = 2131952319;
    public static int lp_refund = 2131952320;
    public static int lp_register_email = 2131952321;
    public static int lp_register_email_again = 2131952322;
    public static int lp_register_failed = 2131952323;
    public static int lp_remaining = 2131952324;
    public static int lp_report_a_payment_issue = 2131952325;
    public static int lp_report_an_issue = 2131952326;
    public static int lp_report_issue = 2131952327;
    public static int lp_report_issue_with_this_payment = 2131952328;
    public static int lp_request_history = 2131952329;
    public static int lp_resend_code = 2131952330;
    public static int lp_resend_otp = 2131952331;
    public static int lp_reset_otp_description = 2131952332;
    public static int lp_reset_pin = 2131952333;
    public static int lp_reset_pin_confirm_hint = 2131952334;
    public static int lp_reset_pin_enter_hint = 2131952335;
    public static int lp_reset_pin_title = 2131952336;
    public static int lp_reversal = 2131952337;
    public static int lp_rewards_program = 2131952338;
    public static int lp_rewards_program_details = 2131952339;
    public static int lp_rw_section_transaction = 2131952340;
    /**
     * lp_s_currency, lp_s_sign_currency and lp_s_total come before lp_savings because the
     * underscore after s compares below a. Among themselves they are ordered by the letter after
     * lp_s_: c, then s, then t.
     */
    public static int lp_s_currency = 2131952341;
    public static int lp_s_sign_currency = 2131952342;
    public static int lp_s_total = 2131952343;
    public static int lp_savings = 2131952344;
    public static int lp_scan_button_text = 2131952345;
    public static int lp_screen_title_tnc = 2131952346;
    public static int lp_section_about = 2131952347;
    public static int lp_section_bill = 2131952348;
    public static int lp_section_campaigns = 2131952349;
    public static int lp_section_card = 2131952350;
    public static int lp_section_expiring_7_days = 2131952351;
    public static int lp_section_items = 2131952352;
    public static int lp_section_merchant_details = 2131952353;
    public static int lp_section_new_vouchers = 2131952354;
    public static int lp_section_original_transaction = 2131952355;
    public static int lp_section_paid_with = 2131952356;
    public static int lp_section_rewards = 2131952357;
    public static int lp_section_title_merchants_vouchers = 2131952358;
    public static int lp_section_title_near_you = 2131952359;
    public static int lp_section_title_new_vouchers = 2131952360;
    public static int lp_section_title_popular_now = 2131952361;
    public static int lp_section_title_programmes = 2131952362;
    public static int lp_section_title_refunded_to = 2131952363;
    public static int lp_section_transaction = 2131952364;
    public static int lp_section_transactions = 2131952365;
    public static int lp_section_your_payment_methods = 2131952366;
    public static int lp_select_all = 2131952367;
    public static int lp_select_bank = 2131952368;
    public static int lp_select_company = 2131952369;
    public static int lp_selected_vouchers = 2131952370;
    public static int lp_send_to_friend = 2131952371;
    public static int lp_sender = 2131952372;
    public static int lp_serial_id = 2131952373;
    public static int lp_service_charge = 2131952374;
    public static int lp_set_pin_title = 2131952375;
    public static int lp_set_up_your_liquid_account_to_pay_overseas = 2131952376;
    /**
     * This starts the lp_settings_ run of twenty fields, 2131952377 to 2131952396. Inside it,
     * lp_settings_general_enquiries comes before lp_settings_general_enquiry because i is below y
     * at the first place they differ.
     */
    public static int lp_settings_biometric = 2131952377;
    public static int lp_settings_call = 2131952378;
    public static int lp_settings_change_email = 2131952379;
    public static int lp_settings_change_email_short = 2131952380;
    public static int lp_settings_change_mobile = 2131952381;
    public static int lp_settings_change_pin = 2131952382;
    public static int lp_settings_contact_us = 2131952383;
    public static int lp_settings_edit_personal_details = 2131952384;
    public static int lp_settings_email = 2131952385;
    public static int lp_settings_faq = 2131952386;
    public static int lp_settings_general_enquiries = 2131952387;
    public static int lp_settings_general_enquiry = 2131952388;
    public static int lp_settings_help_and_support = 2131952389;
    public static int lp_settings_notifications = 2131952390;
    public static int lp_settings_outlets = 2131952391;
    public static int lp_settings_privacy_policy = 2131952392;
    public static int lp_settings_register_email = 2131952393;
    public static int lp_settings_sign_out = 2131952394;
    public static int lp_settings_terms_of_use = 2131952395;
    public static int lp_settings_transaction_history = 2131952396;
    public static int lp_setup_fingerprint_id = 2131952397;
    public static int lp_setup_pin = 2131952398;
    public static int lp_setup_recovery_email_manually = 2131952399;
    public static int lp_sgd_amount = 2131952400;
    public static int lp_sgd_subtotal = 2131952401;
    public static int lp_shop_now = 2131952402;
    /**
     * lp_sign_in, lp_sign_in_liquid_wallet and lp_sign_up_for all come before the lp_signin_ and
     * lp_signup_ names, because the underscore after sign compares below both i and u. Within the
     * underscored group, lp_sign_in comes before its longer lp_sign_in_ form because a name sorts
     * before any longer name it begins.
     */
    public static int lp_sign_in = 2131952403;
    public static int lp_sign_in_liquid_wallet = 2131952404;
    public static int lp_sign_up_for = 2131952405;
    public static int lp_signin_fingerprint_dialog_description = 2131952406;
    public static int lp_signin_fingerprint_dialog_title = 2131952407;
    public static int lp_signup_with_mobile = 2131952408;
    public static int lp_singpass_success_subtitle = 2131952409;
    public static int lp_singpass_success_title = 2131952410;
    public static int lp_something_went_wrong = 2131952411;
    public static int lp_something_went_wrong_with_exchange_rate = 2131952412;
    public static int lp_sorry_but = 2131952413;
    public static int lp_sorry_msg = 2131952414;
    public static int lp_sort = 2131952415;
    public static int lp_sp_title_enter_payment_amount = 2131952416;
    public static int lp_sp_title_payment_amount = 2131952417;
    /**
     * This starts 59 lp_specification_msg_ fields, 2131952418 to 2131952476. Their three-digit
     * suffixes skip numbers (001, 002, 003, then 008) while the ids stay consecutive, so a suffix
     * cannot be turned into an id by arithmetic. For example, lp_specification_msg_008 holds
     * 2131952421, only three above _001.
     */
    public static int lp_specification_msg_001 = 2131952418;
    public static int lp_specification_msg_002 = 2131952419;
    public static int lp_specification_msg_003 = 2131952420;
    public static int lp_specification_msg_008 = 2131952421;
    public static int lp_specification_msg_012 = 2131952422;
    public static int lp_specification_msg_013 = 2131952423;
    public static int lp_specification_msg_014 = 2131952424;
    public static int lp_specification_msg_015 = 2131952425;
    public static int lp_specification_msg_017 = 2131952426;
    public static int lp_specification_msg_018 = 2131952427;
    public static int lp_specification_msg_019 = 2131952428;
    public static int lp_specification_msg_021 = 2131952429;
    public static int lp_specification_msg_025 = 2131952430;
    public static int lp_specification_msg_035 = 2131952431;
    public static int lp_specification_msg_037 = 2131952432;
    public static int lp_specification_msg_038 = 2131952433;
    public static int lp_specification_msg_042 = 2131952434;
    public static int lp_specification_msg_043 = 2131952435;
    public static int lp_specification_msg_044 = 2131952436;
    public static int lp_specification_msg_048 = 2131952437;
    public static int lp_specification_msg_049 = 2131952438;
    public static int lp_specification_msg_050 = 2131952439;
    public static int lp_specification_msg_051 = 2131952440;
    public static int lp_specification_msg_053 = 2131952441;
    public static int lp_specification_msg_054 = 2131952442;
    public static int lp_specification_msg_056 = 2131952443;
    public static int lp_specification_msg_057 = 2131952444;
    public static int lp_specification_msg_058 = 2131952445;
    public static int lp_specification_msg_059 = 2131952446;
    public static int lp_specification_msg_061 = 2131952447;
    public static int lp_specification_msg_067 = 2131952448;
    public static int lp_specification_msg_068 = 2131952449;
    public static int lp_specification_msg_070 = 2131952450;
    public static int lp_specification_msg_071 = 2131952451;
    public static int lp_specification_msg_079 = 2131952452;
    public static int lp_specification_msg_080 = 2131952453;
    public static int lp_specification_msg_082 = 2131952454;
    public static int lp_specification_msg_085 = 2131952455;
    public static int lp_specification_msg_087 = 2131952456;
    public static int lp_specification_msg_094 = 2131952457;
    public static int lp_specification_msg_100 = 2131952458;
    public static int lp_specification_msg_101 = 2131952459;
    /**
     * lp_specification_msg_cag_title_088 comes after lp_specification_msg_101 because any letter
     * compares above any digit. It comes before the desc_ names because c sorts below d.
     */
    public static int lp_specification_msg_cag_title_088 = 2131952460;
    /**
     * Eight lp_specification_msg_desc_ names, with suffixes 004, 005, 023, 041, 066, 084, 088 and
     * 095, are followed by eight lp_specification_msg_title_ names with the same suffixes. Because
     * desc sorts before title and the suffixes run in the same order in both groups, each matching
     * pair is exactly eight ids apart. For example, desc_004 holds 2131952461 and title_004 holds
     * 2131952469.
     */
    public static int lp_specification_msg_desc_004 = 2131952461;
    public static int lp_specification_msg_desc_005 = 2131952462;
    public static int lp_specification_msg_desc_023 = 2131952463;
    public static int lp_specification_msg_desc_041 = 2131952464;
    public static int lp_specification_msg_desc_066 = 2131952465;
    public static int lp_specification_msg_desc_084 = 2131952466;
    public static int lp_specification_msg_desc_088 = 2131952467;
    public static int lp_specification_msg_desc_095 = 2131952468;
    public static int lp_specification_msg_title_004 = 2131952469;
    public static int lp_specification_msg_title_005 = 2131952470;
    public static int lp_specification_msg_title_023 = 2131952471;
    public static int lp_specification_msg_title_041 = 2131952472;
    public static int lp_specification_msg_title_066 = 2131952473;
    public static int lp_specification_msg_title_084 = 2131952474;
    public static int lp_specification_msg_title_088 = 2131952475;
    public static int lp_specification_msg_title_095 = 2131952476;
    public static int lp_start_here = 2131952477;
    public static int lp_start_liquid_wallet = 2131952478;
    /**
     * Each lp_step_N is directly followed by its lp_step_N_desc, because a name sorts before any
     * longer name it begins. So the ids pair up as 2131952479 with 2131952480, 2131952481 with
     * 2131952482, and 2131952483 with 2131952484.
     */
    public static int lp_step_1 = 2131952479;
    public static int lp_step_1_desc = 2131952480;
    public static int lp_step_2 = 2131952481;
    public static int lp_step_2_desc = 2131952482;
    public static int lp_step_3 = 2131952483;
    public static int lp_step_3_desc = 2131952484;
    public static int lp_stored_value_card = 2131952485;
    public static int lp_subtotal = 2131952486;
    public static int lp_successful_added_account = 2131952487;
    public static int lp_support_email = 2131952488;
    public static int lp_support_email_block_account = 2131952489;
    public static int lp_svc_balance = 2131952490;
    public static int lp_svc_not_activated = 2131952491;
    /**
     * The five lp_tab_title_ fields take 2131952492 to 2131952496 in alphabetical order of their
     * suffixes. Adding another tab name would place it within or next to this run and require an
     * id not already used elsewhere in the table.
     */
    public static int lp_tab_title_cards = 2131952492;
    public static int lp_tab_title_cash = 2131952493;
    public static int lp_tab_title_e_money = 2131952494;
    public static int lp_tab_title_rewards = 2131952495;
    public static int lp_tab_title_vouchers = 2131952496;
    public static int lp_terminal_no = 2131952497;
    public static int lp_terms_of_use = 2131952498;
    public static int lp_text_no_message = 2131952499;
    public static int lp_the_future_of_payment_starts_here = 2131952500;
    public static int lp_tip = 2131952501;
    public static int lp_title_error_generating_you_qr_code = 2131952502;
    public static int lp_title_features = 2131952503;
    public static int lp_title_insufficient_balance = 2131952504;
    public static int lp_title_payment_source = 2131952505;
    public static int lp_title_proceed_payment = 2131952506;
    public static int lp_title_top_up_amount = 2131952507;
    public static int lp_tnc_agreement = 2131952508;
    public static int lp_top_up_now = 2131952509;
    public static int lp_top_up_title = 2131952510;
    public static int lp_topup_minimum_amount = 2131952511;
    public static int lp_topup_svc_balance = 2131952512;
    public static int lp_total = 2131952513;
    public static int lp_total_changi_millionaire_text = 2131952514;
    public static int lp_transaction_id = 2131952515;
    public static int lp_transfer_amount = 2131952516;
    public static int lp_transfer_confirmation_msg = 2131952517;
    public static int lp_transfer_confirmation_title = 2131952518;
    /**
     * lp_txt_For_local_overseas_qr_payment heads the lp_txt_ run because uppercase F (70) sorts
     * below every lowercase letter. It holds 2131952519 even though the other lp_txt_ names
     * beginning with lowercase letters b to e would otherwise come before it.
     */
    public static int lp_txt_For_local_overseas_qr_payment = 2131952519;
    public static int lp_txt_confirm_your_topup = 2131952520;
    public static int lp_txt_confirm_your_transfer = 2131952521;
    public static int lp_txt_enter_the_amount_you = 2131952522;
    public static int lp_txt_enter_your_full_vpa_as_shown_below = 2131952523;
    public static int lp_txt_enter_your_vpa_number = 2131952524;
    /**
     * The number-word names such as lp_txt_one, lp_txt_two and lp_txt_five are placed by spelling,
     * not by the counting order their words suggest. Their ids therefore do not rise in that
     * order: lp_txt_five is 2131952525, lp_txt_one is 2131952532 and lp_txt_two is 2131952553.
     */
    public static int lp_txt_five = 2131952525;
    public static int lp_txt_four = 2131952526;
    public static int lp_txt_go_to_the = 2131952527;
    public static int lp_txt_is_correct = 2131952528;
    public static int lp_txt_login_to_your = 2131952529;
    public static int lp_txt_not_now = 2131952530;
    public static int lp_txt_once_you_unlink_your_liquid = 2131952531;
    public static int lp_txt_one = 2131952532;
    public static int lp_txt_option = 2131952533;
    /**
     * lp_txt_paynow precedes lp_txt_paynow_to_vpa as the shorter name. Both precede the
     * lp_txt_please_ names because a sorts below l in the second letter. That puts them at
     * 2131952534 and 2131952535, just before 2131952536.
     */
    public static int lp_txt_paynow = 2131952534;
    public static int lp_txt_paynow_to_vpa = 2131952535;
    public static int lp_txt_please_note_that = 2131952536;
    public static int lp_txt_please_note_that_some_bank = 2131952537;
    public static int lp_txt_please_use_another_payment_method = 2131952538;
    public static int lp_txt_powered_by = 2131952539;
    public static int lp_txt_recipients_nickname = 2131952540;
    public static int lp_txt_save = 2131952541;
    public static int lp_txt_scan_qr = 2131952542;
    public static int lp_txt_select = 2131952543;
    public static int lp_txt_select_e_wallet = 2131952544;
    public static int lp_txt_select_paynow_to_vpa = 2131952545;
    public static int lp_txt_show_my_qr_code = 2131952546;
    public static int lp_txt_six = 2131952547;
    public static int lp_txt_supported_qr_providers = 2131952548;
    public static int lp_txt_this_qr_code_to = 2131952549;
    public static int lp_txt_three = 2131952550;
    public static int lp_txt_top_up_by_paynow_only = 2131952551;
    public static int lp_txt_top_up_your = 2131952552;
    public static int lp_txt_two = 2131952553;
    public static int lp_txt_unlink_your_liquid_account = 2131952554;
    public static int lp_txt_upload_your_qr_code_to = 2131952555;
    public static int lp_txt_verify_that_the = 2131952556;
    public static int lp_txt_verify_that_your = 2131952557;
    public static int lp_txt_virtual_payment_address = 2131952558;
    public static int lp_txt_xnap = 2131952559;
    public static int lp_txt_your_transaction = 2131952560;
    public static int lp_unit_price_brace = 2131952561;
    public static int lp_unit_quantity = 2131952562;
    public static int lp_unselect_all = 2131952563;
    public static int lp_unsuccessful = 2131952564;
    public static int lp_update_mobile_msg = 2131952565;
    public static int lp_valid_till = 2131952566;
    public static int lp_verify_phone_number_desc = 2131952567;
    public static int lp_verify_phone_number_title = 2131952568;
    public static int lp_verify_pin_title = 2131952569;
    public static int lp_verify_your_account_via_singpass = 2131952570;
    public static int lp_via_vpa = 2131952571;
    public static int lp_view_faqs = 2131952572;
    public static int lp_view_transaction_history = 2131952573;
    public static int lp_void = 2131952574;
    /**
     * lp_voucher_date, lp_voucher_exceed_note and lp_voucher_not_eligible come before the
     * lp_vouchers_ names because the underscore after voucher compares below s. The singular group
     * ends at 2131952577 and the plural group starts at 2131952578.
     */
    public static int lp_voucher_date = 2131952575;
    public static int lp_voucher_exceed_note = 2131952576;
    public static int lp_voucher_not_eligible = 2131952577;
    public static int lp_vouchers_applied_title = 2131952578;
    public static int lp_vouchers_available = 2131952579;
    public static int lp_vouchers_left = 2131952580;
    public static int lp_vouchers_title_my_vouchers = 2131952581;
    public static int lp_vouchers_title_voucher_details = 2131952582;
    public static int lp_wallet_balance = 2131952583;
    public static int lp_wallet_card_guide = 2131952584;
    public static int lp_wallet_created_msg = 2131952585;
    public static int lp_wallet_created_title = 2131952586;
    public static int lp_wallet_ready = 2131952587;
    /**
     * lp_welcome comes first as the shortest name. lp_welcome_text_1 and lp_welcome_text_2 come
     * before lp_welcome_to_your_wallet because e sorts below o after the shared t, so the four ids
     * run 2131952588 to 2131952591 in that order.
     */
    public static int lp_welcome = 2131952588;
    public static int lp_welcome_text_1 = 2131952589;
    public static int lp_welcome_text_2 = 2131952590;
    public static int lp_welcome_to_your_wallet = 2131952591;
    public static int lp_x_voucher_label = 2131952592;
    public static int lp_your_account_has_been_activated = 2131952593;
    public static int lp_your_account_has_been_blocked_body = 2131952594;
    public static int lp_your_e_money_balance_credit = 2131952595;
    public static int lp_your_email = 2131952596;
    public static int lp_your_liquid_account_has_been_activated = 2131952597;
    public static int lp_your_name = 2131952598;
    public static int lp_your_order_will_be_closed = 2131952599;
    /**
     * This is the last and largest id, 2131952600, which is 668 above the first, so the table
     * holds 669 fields. It is 15531047 below Integer.MAX_VALUE (2147483647), so every id here fits
     * in an int without overflow, and all of them are positive.
     */
    public static int lp_your_profile_details = 2131952600;
}
