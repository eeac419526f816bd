/*
 * Holds dimension ids as public static int fields that other code reads by name. Being abstract
 * stops direct instantiation. The fields are neither final nor private, so they act as shared
 * mutable globals: an assignment anywhere changes the id that every later reader sees, and none of
 * them count as compile-time constants.
 */
package app.resources;

public abstract class DimenRes {


    /**
     * Ids run one apart from 2131165455 here to 2131165561 at lp_voucher_divider, covering 107
     * fields in the character-code order of their names.
     */
    public static int lp_add_button_dimen = 2131165455;

    public static int lp_bill_date_section_height = 2131165456;

    public static int lp_bill_section_height = 2131165457;

    public static int lp_button_height = 2131165458;

    public static int lp_button_vertical_padding = 2131165459;

    public static int lp_card_corner_radius = 2131165460;

    public static int lp_corner_radius = 2131165461;

    /**
     * The three lp_dimension_margin_top_ entries are ordered high, low, medium, which is
     * alphabetical by suffix, and take ids 2131165462 to 2131165464.
     */
    public static int lp_dimension_margin_top_high = 2131165462;

    public static int lp_dimension_margin_top_low = 2131165463;

    public static int lp_dimension_margin_top_medium = 2131165464;

    public static int lp_dimension_signup_steps_height = 2131165465;

    public static int lp_drawable_padding = 2131165466;

    public static int lp_edittext_height = 2131165467;

    public static int lp_elevation = 2131165468;

    public static int lp_error_message_margin = 2131165469;

    public static int lp_flag_icon_size_sml = 2131165470;

    public static int lp_home_card_height = 2131165471;

    public static int lp_home_card_width = 2131165472;

    public static int lp_horizontal_space_decoration = 2131165473;

    public static int lp_icon_title_gap = 2131165474;

    public static int lp_info_updated_image_dimen = 2131165475;

    public static int lp_item_section_height = 2131165476;

    public static int lp_list_bottom_padding = 2131165477;

    /**
     * Numeric suffixes sort as text, not as numbers. After lp_margin_18 (2131165485) comes
     * lp_margin_2 (2131165486), then lp_margin_20. lp_margin_2_5 (2131165495) lands after
     * lp_margin_28 because the underscore sorts above every digit.
     */
    public static int lp_margin_10 = 2131165478;

    public static int lp_margin_11 = 2131165479;

    public static int lp_margin_12 = 2131165480;

    public static int lp_margin_13 = 2131165481;

    public static int lp_margin_15 = 2131165482;

    public static int lp_margin_16 = 2131165483;

    public static int lp_margin_17 = 2131165484;

    public static int lp_margin_18 = 2131165485;

    public static int lp_margin_2 = 2131165486;

    public static int lp_margin_20 = 2131165487;

    public static int lp_margin_21 = 2131165488;

    public static int lp_margin_22 = 2131165489;

    public static int lp_margin_23 = 2131165490;

    public static int lp_margin_24 = 2131165491;

    public static int lp_margin_25 = 2131165492;

    public static int lp_margin_26 = 2131165493;

    public static int lp_margin_28 = 2131165494;

    public static int lp_margin_2_5 = 2131165495;

    public static int lp_margin_3 = 2131165496;

    public static int lp_margin_30 = 2131165497;

    public static int lp_margin_32 = 2131165498;

    public static int lp_margin_35 = 2131165499;

    public static int lp_margin_4 = 2131165500;

    public static int lp_margin_40 = 2131165501;

    public static int lp_margin_45 = 2131165502;

    public static int lp_margin_5 = 2131165503;

    public static int lp_margin_50 = 2131165504;

    public static int lp_margin_55 = 2131165505;

    public static int lp_margin_6 = 2131165506;

    public static int lp_margin_66 = 2131165507;

    public static int lp_margin_7 = 2131165508;

    public static int lp_margin_8 = 2131165509;

    public static int lp_margin_9 = 2131165510;

    public static int lp_merchant_section_height = 2131165511;

    public static int lp_merchant_section_icon_height = 2131165512;

    public static int lp_merchant_small_icon = 2131165513;

    public static int lp_overview_banner_height = 2131165514;

    /**
     * lp_page_margin precedes lp_pager_indicator_gap because the underscore sorts below lowercase
     * letters. A name that is a prefix of another also sorts first, which is why lp_view_margin
     * precedes lp_view_margin_reserved_padding.
     */
    public static int lp_page_margin = 2131165515;

    public static int lp_pager_indicator_gap = 2131165516;

    public static int lp_qr_size = 2131165517;

    public static int lp_screen_title_margin = 2131165518;

    public static int lp_searchbar_height = 2131165519;

    /**
     * lp_section_height, lp_section_item_margin and lp_section_item_margin_small follow one
     * another (2131165520 to 2131165522) because 'h' sorts below 'i' and the shorter prefix comes
     * first.
     */
    public static int lp_section_height = 2131165520;

    public static int lp_section_item_margin = 2131165521;

    public static int lp_section_item_margin_small = 2131165522;

    public static int lp_setting_footer_height = 2131165523;

    public static int lp_setting_item_height = 2131165524;

    public static int lp_small_card_corner_radius = 2131165525;

    public static int lp_small_drawable_padding = 2131165526;

    public static int lp_small_horizontal_gap = 2131165527;

    public static int lp_small_vertical_margin = 2131165528;

    public static int lp_spinner_dropdown_height = 2131165529;

    public static int lp_spinner_dropdown_padding = 2131165530;

    public static int lp_tab_indicator_height = 2131165531;

    public static int lp_tab_layout_height = 2131165532;

    /**
     * The lp_text_size_ entries follow the same text ordering. The single-digit sizes 7, 8 and 9
     * therefore take the last three ids of the group, 2131165554 to 2131165556, after
     * lp_text_size_53 at 2131165553.
     */
    public static int lp_text_size_10 = 2131165533;

    public static int lp_text_size_11 = 2131165534;

    public static int lp_text_size_12 = 2131165535;

    public static int lp_text_size_13 = 2131165536;

    public static int lp_text_size_14 = 2131165537;

    public static int lp_text_size_15 = 2131165538;

    public static int lp_text_size_16 = 2131165539;

    public static int lp_text_size_17 = 2131165540;

    public static int lp_text_size_18 = 2131165541;

    public static int lp_text_size_20 = 2131165542;

    public static int lp_text_size_21 = 2131165543;

    public static int lp_text_size_22 = 2131165544;

    public static int lp_text_size_23 = 2131165545;

    public static int lp_text_size_24 = 2131165546;

    public static int lp_text_size_28 = 2131165547;

    public static int lp_text_size_30 = 2131165548;

    public static int lp_text_size_32 = 2131165549;

    public static int lp_text_size_34 = 2131165550;

    public static int lp_text_size_36 = 2131165551;

    public static int lp_text_size_42 = 2131165552;

    public static int lp_text_size_53 = 2131165553;

    public static int lp_text_size_7 = 2131165554;

    public static int lp_text_size_8 = 2131165555;

    public static int lp_text_size_9 = 2131165556;

    /**
     * Each id must stay distinct within the class; a duplicate value would make two names
     * indistinguishable to any lookup keyed by id.
     */
    public static int lp_ticket_elevation = 2131165557;

    public static int lp_vertical_section_margin = 2131165558;

    public static int lp_view_margin = 2131165559;

    public static int lp_view_margin_reserved_padding = 2131165560;

    /**
     * This entry holds the last id, 2131165561, which equals the first id 2131165455 plus 106 and
     * matches the 107 fields.
     */
    public static int lp_voucher_divider = 2131165561;
}
