/*
 * Holds a flat table of named int values: one public static field per name, with no methods and no
 * logic. Other code gets a value by naming its field, so DimenResources.m3_badge_size yields
 * 2131165588. The names are listed in ASCII order and the values climb with them, in three runs
 * that step by one, so a field's place in a run fixes its number. No field is final, so each value
 * is assigned when the class is first initialized and can be reassigned later by any code that can
 * see it.
 */
package app.resources2;

/**
 * The class is abstract but has no abstract members, so `new DimenResources()` does not compile.
 * The implicit public constructor remains, so a subclass can still be declared, but all reads go
 * through the static fields. None of the fields is final, so none is a constant variable: it
 * cannot be a switch case label or an annotation element value, and its read is not inlined into
 * other classes at compile time. Reading any field first runs class initialization, which assigns
 * the fields in the order listed.
 */
public abstract class DimenResources {
    /**
     * This is the smallest value in the table, 2131165265. The next field,
     * clock_face_margin_start, is 2131165272, a step of seven, and the step after that is
     * sixty-two. So the add-one pattern of the later runs does not hold across these first few
     * entries, and no offset arithmetic between these neighbours is reliable.
     */
    public static int appcompat_dialog_background_inset = 2131165265;
    /**
     * This value, 2131165272, differs from the similarly named material_clock_face_margin_top
     * (2131166202) and material_clock_face_margin_bottom (2131166201). The prefix alone decides
     * which number a caller gets. Only this prefixless form has a margin_start variant, so
     * swapping names between the families changes both the value and the edge it is named for.
     */
    public static int clock_face_margin_start = 2131165272;
    /**
     * This field holds 2131165334, and default_navigation_text_size right below it holds
     * 2131165335. The same active/plain pairing recurs under other prefixes with unrelated
     * numbers. For example, design_bottom_navigation_active_text_size is 2131165339 and
     * mtrl_navigation_rail_active_text_size is 2131166367, so the word active in a name gives no
     * fixed offset to its plain partner.
     */
    public static int default_navigation_active_text_size = 2131165334;
    public static int default_navigation_text_size = 2131165335;
    /**
     * This field opens a run of 48 fields that ends at design_textinput_caption_translate_y with
     * 2131165383. Inside the run each value is one more than the field above it. For example,
     * design_fab_elevation sits seventeen names below this field and holds 2131165336 + 17 =
     * 2131165353. The run also carries on without a break from default_navigation_text_size at
     * 2131165335.
     */
    public static int design_appbar_elevation = 2131165336;
    /**
     * The numbers follow the spelling of the names, not the sizes the names mention. Here max
     * sorts before min in ASCII, so the max_width field gets 2131165337 and the min_width field
     * below gets 2131165338. Comparing two of these ints therefore says nothing about which named
     * measurement is larger.
     */
    public static int design_bottom_navigation_active_item_max_width = 2131165337;
    public static int design_bottom_navigation_active_item_min_width = 2131165338;
    public static int design_bottom_navigation_active_text_size = 2131165339;
    public static int design_bottom_navigation_elevation = 2131165340;
    /**
     * This value, 2131165341, is unrelated to m3_bottom_nav_min_height (2131165601) and to
     * m3_comp_nav_bar_container_height (2131165818), even though all three names point at the same
     * sort of bar. Choosing between them is a matter of picking the prefix family; nothing in the
     * values links one to another.
     */
    public static int design_bottom_navigation_height = 2131165341;
    public static int design_bottom_navigation_icon_size = 2131165342;
    public static int design_bottom_navigation_item_max_width = 2131165343;
    public static int design_bottom_navigation_item_min_width = 2131165344;
    public static int design_bottom_navigation_label_padding = 2131165345;
    public static int design_bottom_navigation_margin = 2131165346;
    public static int design_bottom_navigation_shadow_height = 2131165347;
    public static int design_bottom_navigation_text_size = 2131165348;
    public static int design_bottom_sheet_elevation = 2131165349;
    public static int design_bottom_sheet_modal_elevation = 2131165350;
    public static int design_bottom_sheet_peek_height_min = 2131165351;
    /**
     * The fab fields of this prefix run from 2131165352 to 2131165358 in name order: border_width,
     * elevation, image_size, size_mini, size_normal, and then the two translation_z fields.
     * size_mini (2131165355) sorts before size_normal (2131165356) only because 'm' comes before
     * 'n', not because of any size ranking.
     */
    public static int design_fab_border_width = 2131165352;
    public static int design_fab_elevation = 2131165353;
    public static int design_fab_image_size = 2131165354;
    public static int design_fab_size_mini = 2131165355;
    public static int design_fab_size_normal = 2131165356;
    public static int design_fab_translation_z_hovered_focused = 2131165357;
    public static int design_fab_translation_z_pressed = 2131165358;
    /**
     * This value, 2131165359, is not the same as mtrl_navigation_elevation (2131166361) or
     * m3_navigation_rail_elevation (2131166057). Three near-identical names live in three separate
     * runs, so a search by suffix alone returns several unrelated numbers, and the prefix must be
     * checked before reuse.
     */
    public static int design_navigation_elevation = 2131165359;
    public static int design_navigation_icon_padding = 2131165360;
    public static int design_navigation_icon_size = 2131165361;
    public static int design_navigation_item_horizontal_padding = 2131165362;
    public static int design_navigation_item_icon_padding = 2131165363;
    public static int design_navigation_item_vertical_padding = 2131165364;
    public static int design_navigation_max_width = 2131165365;
    public static int design_navigation_padding_bottom = 2131165366;
    public static int design_navigation_separator_vertical_padding = 2131165367;
    public static int design_snackbar_action_inline_max_width = 2131165368;
    /**
     * The same name tail appears under three prefixes with three numbers: this field is
     * 2131165369, m3_snackbar_action_text_color_alpha is 2131166104, and
     * mtrl_snackbar_action_text_color_alpha is 2131166404. Each read picks exactly one of them,
     * and nothing keeps them in step with each other.
     */
    public static int design_snackbar_action_text_color_alpha = 2131165369;
    public static int design_snackbar_background_corner_radius = 2131165370;
    public static int design_snackbar_elevation = 2131165371;
    public static int design_snackbar_extra_spacing_horizontal = 2131165372;
    public static int design_snackbar_max_width = 2131165373;
    public static int design_snackbar_min_width = 2131165374;
    public static int design_snackbar_padding_horizontal = 2131165375;
    public static int design_snackbar_padding_vertical = 2131165376;
    /**
     * This field is 2131165377, directly after design_snackbar_padding_vertical at 2131165376. The
     * shorter name is a prefix of this one, and ASCII order puts a prefix first, so any name that
     * extends another lands right after it. design_tab_text_size and design_tab_text_size_2line,
     * at 2131165381 and 2131165382, follow the same rule.
     */
    public static int design_snackbar_padding_vertical_2lines = 2131165377;
    public static int design_snackbar_text_size = 2131165378;
    public static int design_tab_max_width = 2131165379;
    public static int design_tab_scrollable_min_width = 2131165380;
    public static int design_tab_text_size = 2131165381;
    public static int design_tab_text_size_2line = 2131165382;
    /**
     * This field holds 2131165383, the top of the first one-step run. The next field in the list,
     * m3_alert_dialog_action_bottom_padding, holds 2131165562, a jump of 179. Arithmetic that
     * walks values by one therefore stops being valid at this boundary.
     */
    public static int design_textinput_caption_translate_y = 2131165383;
    /**
     * This field opens the longest run: 614 fields from 2131165562 to m3_toolbar_text_size_title
     * at 2131166175, each one more than the field before. A worked check:
     * m3_btn_dialog_btn_min_width is 49 names below this field and holds 2131165562 + 49 =
     * 2131165611.
     */
    public static int m3_alert_dialog_action_bottom_padding = 2131165562;
    public static int m3_alert_dialog_action_top_padding = 2131165563;
    /**
     * This value, 2131165564, is separate from appcompat_dialog_background_inset (2131165265) and
     * from the mtrl_alert_dialog_background_inset_* fields (2131166235 to 2131166238). The
     * dialog-related names are spread across all three runs, so no single range holds every field
     * that mentions a dialog.
     */
    public static int m3_alert_dialog_corner_size = 2131165564;
    public static int m3_alert_dialog_elevation = 2131165565;
    public static int m3_alert_dialog_icon_margin = 2131165566;
    public static int m3_alert_dialog_icon_size = 2131165567;
    public static int m3_alert_dialog_title_bottom_margin = 2131165568;
    public static int m3_appbar_expanded_title_margin_bottom = 2131165569;
    public static int m3_appbar_expanded_title_margin_horizontal = 2131165570;
    public static int m3_appbar_scrim_height_trigger = 2131165571;
    public static int m3_appbar_scrim_height_trigger_large = 2131165572;
    public static int m3_appbar_scrim_height_trigger_medium = 2131165573;
    /**
     * The five appbar size fields take 2131165574 to 2131165578 in the order compact, large,
     * large_with_subtitle, medium, medium_with_subtitle. large sorts ahead of medium by spelling,
     * so the numbers do not rank the sizes, and each with_subtitle form lands one above its base
     * name.
     */
    public static int m3_appbar_size_compact = 2131165574;
    public static int m3_appbar_size_large = 2131165575;
    public static int m3_appbar_size_large_with_subtitle = 2131165576;
    public static int m3_appbar_size_medium = 2131165577;
    public static int m3_appbar_size_medium_with_subtitle = 2131165578;
    /**
     * The seven back_progress fields take 2131165579 to 2131165585. They sort first by container
     * (bottom, main, side) and then by the rest of the name. So
     * side_container_max_scale_x_distance_grow (2131165583) comes just before the _shrink form
     * (2131165584), as 'g' precedes 's'.
     */
    public static int m3_back_progress_bottom_container_max_scale_x_distance = 2131165579;
    public static int m3_back_progress_bottom_container_max_scale_y_distance = 2131165580;
    public static int m3_back_progress_main_container_max_translation_y = 2131165581;
    public static int m3_back_progress_main_container_min_edge_gap = 2131165582;
    public static int m3_back_progress_side_container_max_scale_x_distance_grow = 2131165583;
    public static int m3_back_progress_side_container_max_scale_x_distance_shrink = 2131165584;
    public static int m3_back_progress_side_container_max_scale_y_distance = 2131165585;
    /**
     * Three badge size fields come from three families: m3_badge_size is 2131165588,
     * m3_comp_badge_size is 2131165671, and mtrl_badge_size is 2131166242. The
     * m3_badge_with_text_* fields that follow take 2131165590 to 2131165594, after the plain
     * offset and size fields, because "with" sorts after "size" and "vertical".
     */
    public static int m3_badge_horizontal_offset = 2131165586;
    public static int m3_badge_offset = 2131165587;
    public static int m3_badge_size = 2131165588;
    public static int m3_badge_vertical_offset = 2131165589;
    public static int m3_badge_with_text_horizontal_offset = 2131165590;
    public static int m3_badge_with_text_offset = 2131165591;
    public static int m3_badge_with_text_size = 2131165592;
    public static int m3_badge_with_text_vertical_offset = 2131165593;
    public static int m3_badge_with_text_vertical_padding = 2131165594;
    /**
     * The m3_bottom_nav_* fields take 2131165595 to 2131165601 and are a different set from the
     * m3_comp_nav_bar_* fields (2131165817 to 2131165824). Both describe active indicator heights
     * and similar items under different name paths, so each path yields its own number.
     */
    public static int m3_bottom_nav_item_active_indicator_height = 2131165595;
    public static int m3_bottom_nav_item_active_indicator_margin_horizontal = 2131165596;
    public static int m3_bottom_nav_item_active_indicator_width = 2131165597;
    public static int m3_bottom_nav_item_expanded_active_indicator_height = 2131165598;
    public static int m3_bottom_nav_item_padding_bottom = 2131165599;
    public static int m3_bottom_nav_item_padding_top = 2131165600;
    public static int m3_bottom_nav_min_height = 2131165601;
    /**
     * m3_bottom_sheet_elevation here is 2131165603, against design_bottom_sheet_elevation at
     * 2131165349 and m3_comp_sheet_bottom_docked_standard_container_elevation at 2131165910.
     * m3_bottom_sheet_* sorts before m3_bottomappbar_* because '_' (0x5F) precedes 'a' (0x61) in
     * ASCII.
     */
    public static int m3_bottom_sheet_drag_handle_bottom_padding = 2131165602;
    public static int m3_bottom_sheet_elevation = 2131165603;
    public static int m3_bottom_sheet_modal_elevation = 2131165604;
    /**
     * This field is 2131165605, while mtrl_bottomappbar_fab_cradle_margin is 2131166250. The two
     * cradle families share the same three name tails (margin, rounded_corner_radius,
     * vertical_offset), each with its own value. Copying code from one family to the other needs
     * the prefix changed on each of the three reads.
     */
    public static int m3_bottomappbar_fab_cradle_margin = 2131165605;
    public static int m3_bottomappbar_fab_cradle_rounded_corner_radius = 2131165606;
    public static int m3_bottomappbar_fab_cradle_vertical_offset = 2131165607;
    public static int m3_bottomappbar_fab_end_margin = 2131165608;
    public static int m3_bottomappbar_height = 2131165609;
    public static int m3_bottomappbar_horizontal_padding = 2131165610;
    /**
     * The m3_btn_* fields take 2131165611 to 2131165635 and the mtrl_btn_* fields take 2131166254
     * to 2131166277. The same name can appear in both: m3_btn_dialog_btn_min_width is 2131165611
     * and mtrl_btn_dialog_btn_min_width is 2131166255. Matching names across the two families do
     * not share a value.
     */
    public static int m3_btn_dialog_btn_min_width = 2131165611;
    public static int m3_btn_dialog_btn_spacing = 2131165612;
    public static int m3_btn_disabled_elevation = 2131165613;
    public static int m3_btn_disabled_translation_z = 2131165614;
    public static int m3_btn_elevated_translation_z_hovered = 2131165615;
    public static int m3_btn_elevation = 2131165616;
    public static int m3_btn_icon_btn_padding_left = 2131165617;
    public static int m3_btn_icon_btn_padding_right = 2131165618;
    public static int m3_btn_icon_only_default_padding = 2131165619;
    public static int m3_btn_icon_only_default_size = 2131165620;
    public static int m3_btn_icon_only_icon_padding = 2131165621;
    public static int m3_btn_icon_only_min_width = 2131165622;
    public static int m3_btn_inset = 2131165623;
    public static int m3_btn_max_width = 2131165624;
    public static int m3_btn_padding_bottom = 2131165625;
    public static int m3_btn_padding_left = 2131165626;
    public static int m3_btn_padding_right = 2131165627;
    public static int m3_btn_padding_top = 2131165628;
    public static int m3_btn_stroke_size = 2131165629;
    public static int m3_btn_text_btn_icon_padding_left = 2131165630;
    public static int m3_btn_text_btn_icon_padding_right = 2131165631;
    public static int m3_btn_text_btn_padding_left = 2131165632;
    public static int m3_btn_text_btn_padding_right = 2131165633;
    /**
     * The two translation_z fields close the m3_btn_* group at 2131165634 and 2131165635. The next
     * name, m3_card_disabled_z at 2131165636, continues the count, so inside the long run the step
     * of one crosses group borders as well.
     */
    public static int m3_btn_translation_z_base = 2131165634;
    public static int m3_btn_translation_z_hovered = 2131165635;
    /**
     * The card z fields sort as disabled, dragged, elevated_*, elevation, hovered, stroke_width,
     * so the elevated_ variants (2131165638 to 2131165641) sit between dragged_z (2131165637) and
     * elevation (2131165642). The placement comes from spelling, and a plain state and its
     * elevated_ twin are not a fixed distance apart.
     */
    public static int m3_card_disabled_z = 2131165636;
    public static int m3_card_dragged_z = 2131165637;
    public static int m3_card_elevated_disabled_z = 2131165638;
    public static int m3_card_elevated_dragged_z = 2131165639;
    public static int m3_card_elevated_elevation = 2131165640;
    public static int m3_card_elevated_hovered_z = 2131165641;
    public static int m3_card_elevation = 2131165642;
    public static int m3_card_hovered_z = 2131165643;
    public static int m3_card_stroke_width = 2131165644;
    public static int m3_carousel_debug_keyline_width = 2131165645;
    public static int m3_carousel_extra_small_item_size = 2131165646;
    public static int m3_carousel_gone_size = 2131165647;
    public static int m3_carousel_small_item_default_corner_size = 2131165648;
    public static int m3_carousel_small_item_size_max = 2131165649;
    public static int m3_carousel_small_item_size_min = 2131165650;
    /**
     * The chip fields take 2131165651 to 2131165657. They differ from m3_comp_assist_chip_*,
     * m3_comp_filter_chip_*, m3_comp_input_chip_* and m3_comp_suggestion_chip_*, which lie much
     * later, and from mtrl_chip_* at 2131166325 and 2131166326.
     */
    public static int m3_chip_checked_hovered_translation_z = 2131165651;
    public static int m3_chip_corner_size = 2131165652;
    public static int m3_chip_disabled_translation_z = 2131165653;
    public static int m3_chip_dragged_translation_z = 2131165654;
    public static int m3_chip_elevated_elevation = 2131165655;
    public static int m3_chip_hovered_translation_z = 2131165656;
    public static int m3_chip_icon_size = 2131165657;
    /**
     * This field opens the m3_comp_ block, 350 fields from 2131165658 to
     * m3_comp_toolbar_vibrant_disabled_label_text_opacity at 2131166007. The block sorts ahead of
     * m3_datepicker_elevation, m3_extended_fab_* and the rest, since 'c' precedes 'd', 'e' and the
     * later letters.
     */
    public static int m3_comp_app_bar_container_elevation = 2131165658;
    public static int m3_comp_app_bar_large_container_height = 2131165659;
    public static int m3_comp_app_bar_large_flexible_container_height = 2131165660;
    public static int m3_comp_app_bar_medium_container_height = 2131165661;
    public static int m3_comp_app_bar_medium_flexible_container_height = 2131165662;
    public static int m3_comp_app_bar_on_scroll_container_elevation = 2131165663;
    public static int m3_comp_app_bar_small_container_height = 2131165664;
    public static int m3_comp_assist_chip_container_height = 2131165665;
    public static int m3_comp_assist_chip_elevated_container_elevation = 2131165666;
    public static int m3_comp_assist_chip_flat_container_elevation = 2131165667;
    public static int m3_comp_assist_chip_flat_outline_width = 2131165668;
    public static int m3_comp_assist_chip_with_icon_icon_size = 2131165669;
    /**
     * m3_comp_badge_large_size (2131165670) sorts before m3_comp_badge_size (2131165671) because
     * 'l' precedes 's'. The larger-sounding name gets the smaller number.
     */
    public static int m3_comp_badge_large_size = 2131165670;
    public static int m3_comp_badge_size = 2131165671;
    public static int m3_comp_bottom_app_bar_container_elevation = 2131165672;
    public static int m3_comp_bottom_app_bar_container_height = 2131165673;
    public static int m3_comp_button_elevated_container_elevation = 2131165674;
    public static int m3_comp_button_elevated_disabled_container_elevation = 2131165675;
    public static int m3_comp_button_filled_container_elevation = 2131165676;
    public static int m3_comp_button_filled_disabled_container_elevation = 2131165677;
    /**
     * The button size groups run large, medium, small, xlarge, xsmall, but the gap between groups
     * varies. The icon_size fields are 2131165681, 2131165686, 2131165694, 2131165703 and
     * 2131165708, steps of 5, 8, 9 and 5. Opacity and tonal fields sort in between: three outlined
     * opacity fields after medium, and three text opacity fields plus the tonal elevation after
     * small.
     */
    public static int m3_comp_button_group_connected_small_between_space = 2131165678;
    public static int m3_comp_button_group_standard_small_between_space = 2131165679;
    public static int m3_comp_button_large_icon_label_space = 2131165680;
    public static int m3_comp_button_large_icon_size = 2131165681;
    public static int m3_comp_button_large_leading_space = 2131165682;
    public static int m3_comp_button_large_outlined_outline_width = 2131165683;
    public static int m3_comp_button_large_trailing_space = 2131165684;
    public static int m3_comp_button_medium_icon_label_space = 2131165685;
    public static int m3_comp_button_medium_icon_size = 2131165686;
    public static int m3_comp_button_medium_leading_space = 2131165687;
    public static int m3_comp_button_medium_outlined_outline_width = 2131165688;
    public static int m3_comp_button_medium_trailing_space = 2131165689;
    /**
     * The three outlined opacity fields (2131165690 to 2131165692) land between the medium and
     * small size groups. "outlined" sorts after "medium" and before "small", so they split the
     * size groups apart instead of sitting next to the text_* opacity fields that share their
     * tail.
     */
    public static int m3_comp_button_outlined_focused_state_layer_opacity = 2131165690;
    public static int m3_comp_button_outlined_hovered_state_layer_opacity = 2131165691;
    public static int m3_comp_button_outlined_pressed_state_layer_opacity = 2131165692;
    public static int m3_comp_button_small_icon_label_space = 2131165693;
    public static int m3_comp_button_small_icon_size = 2131165694;
    public static int m3_comp_button_small_leading_space = 2131165695;
    public static int m3_comp_button_small_outlined_outline_width = 2131165696;
    public static int m3_comp_button_small_trailing_space = 2131165697;
    public static int m3_comp_button_text_focused_state_layer_opacity = 2131165698;
    public static int m3_comp_button_text_hovered_state_layer_opacity = 2131165699;
    public static int m3_comp_button_text_pressed_state_layer_opacity = 2131165700;
    public static int m3_comp_button_tonal_container_elevation = 2131165701;
    public static int m3_comp_button_xlarge_icon_label_space = 2131165702;
    public static int m3_comp_button_xlarge_icon_size = 2131165703;
    public static int m3_comp_button_xlarge_leading_space = 2131165704;
    public static int m3_comp_button_xlarge_outlined_outline_width = 2131165705;
    public static int m3_comp_button_xlarge_trailing_space = 2131165706;
    public static int m3_comp_button_xsmall_icon_label_space = 2131165707;
    public static int m3_comp_button_xsmall_icon_size = 2131165708;
    public static int m3_comp_button_xsmall_leading_space = 2131165709;
    public static int m3_comp_button_xsmall_outlined_outline_width = 2131165710;
    public static int m3_comp_button_xsmall_trailing_space = 2131165711;
    /**
     * This value, 2131165712, is the only checkbox field. It sits between the button fields and
     * m3_comp_date_picker_modal_* (2131165713 to 2131165715), since "checkbox" sorts after
     * "button" and before "date".
     */
    public static int m3_comp_checkbox_selected_disabled_container_opacity = 2131165712;
    public static int m3_comp_date_picker_modal_date_today_container_outline_width = 2131165713;
    public static int m3_comp_date_picker_modal_header_container_height = 2131165714;
    public static int m3_comp_date_picker_modal_range_selection_header_container_height = 2131165715;
    public static int m3_comp_divider_thickness = 2131165716;
    public static int m3_comp_elevated_card_container_elevation = 2131165717;
    public static int m3_comp_elevated_card_icon_size = 2131165718;
    /**
     * The extended fab sizes run large, medium, small. Each has a container_height,
     * icon_label_space, icon_size, leading_space and trailing_space. The seven primary_container_*
     * fields (2131165729 to 2131165735) sort between medium and small, so the small group starts
     * at 2131165736 instead of five after the medium group's start at 2131165724.
     */
    public static int m3_comp_extended_fab_large_container_height = 2131165719;
    public static int m3_comp_extended_fab_large_icon_label_space = 2131165720;
    public static int m3_comp_extended_fab_large_icon_size = 2131165721;
    public static int m3_comp_extended_fab_large_leading_space = 2131165722;
    public static int m3_comp_extended_fab_large_trailing_space = 2131165723;
    public static int m3_comp_extended_fab_medium_container_height = 2131165724;
    public static int m3_comp_extended_fab_medium_icon_label_space = 2131165725;
    public static int m3_comp_extended_fab_medium_icon_size = 2131165726;
    public static int m3_comp_extended_fab_medium_leading_space = 2131165727;
    public static int m3_comp_extended_fab_medium_trailing_space = 2131165728;
    public static int m3_comp_extended_fab_primary_container_container_elevation = 2131165729;
    public static int m3_comp_extended_fab_primary_container_focused_container_elevation = 2131165730;
    public static int m3_comp_extended_fab_primary_container_focused_state_layer_opacity = 2131165731;
    public static int m3_comp_extended_fab_primary_container_hovered_container_elevation = 2131165732;
    public static int m3_comp_extended_fab_primary_container_hovered_state_layer_opacity = 2131165733;
    public static int m3_comp_extended_fab_primary_container_pressed_container_elevation = 2131165734;
    public static int m3_comp_extended_fab_primary_container_pressed_state_layer_opacity = 2131165735;
    public static int m3_comp_extended_fab_small_container_height = 2131165736;
    public static int m3_comp_extended_fab_small_icon_label_space = 2131165737;
    public static int m3_comp_extended_fab_small_icon_size = 2131165738;
    public static int m3_comp_extended_fab_small_leading_space = 2131165739;
    public static int m3_comp_extended_fab_small_trailing_space = 2131165740;
    /**
     * m3_comp_fab_container_height (2131165741) and m3_comp_fab_icon_size (2131165742) come before
     * the large, medium, primary_container and small groups. "container" and "icon" sort ahead of
     * "large", so these unsized names sit at the head of the fab fields.
     */
    public static int m3_comp_fab_container_height = 2131165741;
    public static int m3_comp_fab_icon_size = 2131165742;
    public static int m3_comp_fab_large_container_height = 2131165743;
    public static int m3_comp_fab_large_icon_size = 2131165744;
    public static int m3_comp_fab_medium_container_height = 2131165745;
    public static int m3_comp_fab_medium_icon_size = 2131165746;
    public static int m3_comp_fab_primary_container_container_elevation = 2131165747;
    public static int m3_comp_fab_primary_container_focused_container_elevation = 2131165748;
    public static int m3_comp_fab_primary_container_focused_state_layer_opacity = 2131165749;
    public static int m3_comp_fab_primary_container_hovered_container_elevation = 2131165750;
    public static int m3_comp_fab_primary_container_hovered_state_layer_opacity = 2131165751;
    public static int m3_comp_fab_primary_container_pressed_container_elevation = 2131165752;
    public static int m3_comp_fab_primary_container_pressed_state_layer_opacity = 2131165753;
    public static int m3_comp_fab_small_container_height = 2131165754;
    public static int m3_comp_fab_small_icon_size = 2131165755;
    public static int m3_comp_filled_autocomplete_menu_container_elevation = 2131165756;
    public static int m3_comp_filled_card_container_elevation = 2131165757;
    public static int m3_comp_filled_card_dragged_state_layer_opacity = 2131165758;
    public static int m3_comp_filled_card_focus_state_layer_opacity = 2131165759;
    public static int m3_comp_filled_card_hover_state_layer_opacity = 2131165760;
    public static int m3_comp_filled_card_icon_size = 2131165761;
    public static int m3_comp_filled_card_pressed_state_layer_opacity = 2131165762;
    public static int m3_comp_filled_text_field_disabled_active_indicator_opacity = 2131165763;
    public static int m3_comp_filter_chip_container_height = 2131165764;
    public static int m3_comp_filter_chip_elevated_container_elevation = 2131165765;
    public static int m3_comp_filter_chip_flat_container_elevation = 2131165766;
    public static int m3_comp_filter_chip_flat_unselected_outline_width = 2131165767;
    public static int m3_comp_filter_chip_with_icon_icon_size = 2131165768;
    /**
     * The icon button fields form five size groups (large, medium, small, xlarge, xsmall) of
     * exactly eight fields each, 40 in all, from 2131165769 to 2131165808. Here the stride is
     * fixed. For example, icon_size is 2131165771, 2131165779, 2131165787, 2131165795 and
     * 2131165803, eight apart.
     */
    public static int m3_comp_icon_button_large_default_leading_space = 2131165769;
    public static int m3_comp_icon_button_large_default_trailing_space = 2131165770;
    public static int m3_comp_icon_button_large_icon_size = 2131165771;
    public static int m3_comp_icon_button_large_narrow_leading_space = 2131165772;
    public static int m3_comp_icon_button_large_narrow_trailing_space = 2131165773;
    /**
     * Each size group places outlined_outline_width between narrow_* and wide_*, because 'o' falls
     * between 'n' and 'w'. For the large group that gives 2131165774, three past the group's start
     * at 2131165769.
     */
    public static int m3_comp_icon_button_large_outlined_outline_width = 2131165774;
    public static int m3_comp_icon_button_large_wide_leading_space = 2131165775;
    public static int m3_comp_icon_button_large_wide_trailing_space = 2131165776;
    public static int m3_comp_icon_button_medium_default_leading_space = 2131165777;
    public static int m3_comp_icon_button_medium_default_trailing_space = 2131165778;
    public static int m3_comp_icon_button_medium_icon_size = 2131165779;
    public static int m3_comp_icon_button_medium_narrow_leading_space = 2131165780;
    public static int m3_comp_icon_button_medium_narrow_trailing_space = 2131165781;
    public static int m3_comp_icon_button_medium_outlined_outline_width = 2131165782;
    public static int m3_comp_icon_button_medium_wide_leading_space = 2131165783;
    public static int m3_comp_icon_button_medium_wide_trailing_space = 2131165784;
    public static int m3_comp_icon_button_small_default_leading_space = 2131165785;
    public static int m3_comp_icon_button_small_default_trailing_space = 2131165786;
    public static int m3_comp_icon_button_small_icon_size = 2131165787;
    public static int m3_comp_icon_button_small_narrow_leading_space = 2131165788;
    public static int m3_comp_icon_button_small_narrow_trailing_space = 2131165789;
    public static int m3_comp_icon_button_small_outlined_outline_width = 2131165790;
    public static int m3_comp_icon_button_small_wide_leading_space = 2131165791;
    public static int m3_comp_icon_button_small_wide_trailing_space = 2131165792;
    public static int m3_comp_icon_button_xlarge_default_leading_space = 2131165793;
    public static int m3_comp_icon_button_xlarge_default_trailing_space = 2131165794;
    public static int m3_comp_icon_button_xlarge_icon_size = 2131165795;
    public static int m3_comp_icon_button_xlarge_narrow_leading_space = 2131165796;
    public static int m3_comp_icon_button_xlarge_narrow_trailing_space = 2131165797;
    public static int m3_comp_icon_button_xlarge_outlined_outline_width = 2131165798;
    public static int m3_comp_icon_button_xlarge_wide_leading_space = 2131165799;
    public static int m3_comp_icon_button_xlarge_wide_trailing_space = 2131165800;
    public static int m3_comp_icon_button_xsmall_default_leading_space = 2131165801;
    public static int m3_comp_icon_button_xsmall_default_trailing_space = 2131165802;
    public static int m3_comp_icon_button_xsmall_icon_size = 2131165803;
    public static int m3_comp_icon_button_xsmall_narrow_leading_space = 2131165804;
    public static int m3_comp_icon_button_xsmall_narrow_trailing_space = 2131165805;
    public static int m3_comp_icon_button_xsmall_outlined_outline_width = 2131165806;
    public static int m3_comp_icon_button_xsmall_wide_leading_space = 2131165807;
    public static int m3_comp_icon_button_xsmall_wide_trailing_space = 2131165808;
    public static int m3_comp_input_chip_container_elevation = 2131165809;
    public static int m3_comp_input_chip_container_height = 2131165810;
    public static int m3_comp_input_chip_unselected_outline_width = 2131165811;
    public static int m3_comp_input_chip_with_avatar_avatar_size = 2131165812;
    public static int m3_comp_input_chip_with_leading_icon_leading_icon_size = 2131165813;
    /**
     * The two loading indicator container fields, height 2131165814 and width 2131165815, are
     * separate from m3_loading_indicator_container_size (2131166035) and
     * m3_loading_indicator_shape_size (2131166036). Those sit outside the m3_comp_ block because
     * their names lack "comp".
     */
    public static int m3_comp_loading_indicator_container_height = 2131165814;
    public static int m3_comp_loading_indicator_container_width = 2131165815;
    public static int m3_comp_menu_container_elevation = 2131165816;
    public static int m3_comp_nav_bar_container_elevation = 2131165817;
    public static int m3_comp_nav_bar_container_height = 2131165818;
    public static int m3_comp_nav_bar_item_active_indicator_icon_label_space = 2131165819;
    public static int m3_comp_nav_bar_item_horizontal_active_indicator_height = 2131165820;
    public static int m3_comp_nav_bar_item_icon_size = 2131165821;
    public static int m3_comp_nav_bar_item_vertical_active_indicator_height = 2131165822;
    public static int m3_comp_nav_bar_item_vertical_active_indicator_width = 2131165823;
    public static int m3_comp_nav_bar_item_vertical_container_between_space = 2131165824;
    /**
     * The nav rail fields (2131165825 to 2131165848) sort collapsed_, expanded_, then item_.
     * Within item_, horizontal_ precedes icon_size, short_ and vertical_, so the horizontal and
     * vertical active indicator heights are 2131165838 and 2131165844, six apart.
     */
    public static int m3_comp_nav_rail_collapsed_container_elevation = 2131165825;
    public static int m3_comp_nav_rail_collapsed_container_width = 2131165826;
    public static int m3_comp_nav_rail_collapsed_item_vertical_space = 2131165827;
    public static int m3_comp_nav_rail_collapsed_narrow_container_width = 2131165828;
    public static int m3_comp_nav_rail_collapsed_top_space = 2131165829;
    public static int m3_comp_nav_rail_expanded_container_width_maximum = 2131165830;
    public static int m3_comp_nav_rail_expanded_container_width_minimum = 2131165831;
    public static int m3_comp_nav_rail_item_active_focused_state_layer_opacity = 2131165832;
    public static int m3_comp_nav_rail_item_active_hovered_state_layer_opacity = 2131165833;
    public static int m3_comp_nav_rail_item_active_pressed_state_layer_opacity = 2131165834;
    public static int m3_comp_nav_rail_item_container_height = 2131165835;
    public static int m3_comp_nav_rail_item_container_vertical_space = 2131165836;
    public static int m3_comp_nav_rail_item_header_space_minimum = 2131165837;
    public static int m3_comp_nav_rail_item_horizontal_active_indicator_height = 2131165838;
    public static int m3_comp_nav_rail_item_horizontal_full_width_leading_space = 2131165839;
    public static int m3_comp_nav_rail_item_horizontal_full_width_trailing_space = 2131165840;
    public static int m3_comp_nav_rail_item_horizontal_icon_label_space = 2131165841;
    public static int m3_comp_nav_rail_item_icon_size = 2131165842;
    public static int m3_comp_nav_rail_item_short_container_height = 2131165843;
    public static int m3_comp_nav_rail_item_vertical_active_indicator_height = 2131165844;
    public static int m3_comp_nav_rail_item_vertical_active_indicator_width = 2131165845;
    public static int m3_comp_nav_rail_item_vertical_icon_label_space = 2131165846;
    public static int m3_comp_nav_rail_item_vertical_leading_space = 2131165847;
    public static int m3_comp_nav_rail_item_vertical_trailing_space = 2131165848;
    /**
     * The navigation drawer fields take 2131165849 to 2131165855. The modal and standard container
     * elevations (2131165853 and 2131165855) are not adjacent, because pressed_state_layer_opacity
     * (2131165854) sorts between them.
     */
    public static int m3_comp_navigation_drawer_container_width = 2131165849;
    public static int m3_comp_navigation_drawer_focus_state_layer_opacity = 2131165850;
    public static int m3_comp_navigation_drawer_hover_state_layer_opacity = 2131165851;
    public static int m3_comp_navigation_drawer_icon_size = 2131165852;
    public static int m3_comp_navigation_drawer_modal_container_elevation = 2131165853;
    public static int m3_comp_navigation_drawer_pressed_state_layer_opacity = 2131165854;
    public static int m3_comp_navigation_drawer_standard_container_elevation = 2131165855;
    public static int m3_comp_outlined_autocomplete_menu_container_elevation = 2131165856;
    public static int m3_comp_outlined_card_container_elevation = 2131165857;
    public static int m3_comp_outlined_card_disabled_outline_opacity = 2131165858;
    public static int m3_comp_outlined_card_icon_size = 2131165859;
    public static int m3_comp_outlined_card_outline_width = 2131165860;
    public static int m3_comp_outlined_text_field_disabled_input_text_opacity = 2131165861;
    public static int m3_comp_outlined_text_field_disabled_label_text_opacity = 2131165862;
    public static int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 2131165863;
    public static int m3_comp_outlined_text_field_focus_outline_width = 2131165864;
    public static int m3_comp_outlined_text_field_outline_width = 2131165865;
    public static int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 2131165866;
    public static int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = 2131165867;
    public static int m3_comp_primary_navigation_tab_active_indicator_height = 2131165868;
    public static int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = 2131165869;
    public static int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = 2131165870;
    public static int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = 2131165871;
    public static int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = 2131165872;
    public static int m3_comp_primary_navigation_tab_with_icon_icon_size = 2131165873;
    /**
     * The progress indicator fields split into circular (2131165874 to 2131165879) and linear
     * (2131165880 to 2131165885). They are a separate set from mtrl_progress_circular_* and
     * mtrl_progress_track_thickness in the last run. For example, circular_size here is 2131165876
     * and mtrl_progress_circular_size is 2131166381.
     */
    public static int m3_comp_progress_indicator_circular_active_indicator_wave_amplitude = 2131165874;
    public static int m3_comp_progress_indicator_circular_active_indicator_wave_wavelength = 2131165875;
    public static int m3_comp_progress_indicator_circular_size = 2131165876;
    public static int m3_comp_progress_indicator_circular_track_active_indicator_space = 2131165877;
    public static int m3_comp_progress_indicator_circular_track_thickness = 2131165878;
    public static int m3_comp_progress_indicator_circular_with_wave_size = 2131165879;
    public static int m3_comp_progress_indicator_linear_active_indicator_wave_amplitude = 2131165880;
    public static int m3_comp_progress_indicator_linear_active_indicator_wave_wavelength = 2131165881;
    public static int m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength = 2131165882;
    public static int m3_comp_progress_indicator_linear_stop_indicator_size = 2131165883;
    public static int m3_comp_progress_indicator_linear_track_active_indicator_space = 2131165884;
    public static int m3_comp_progress_indicator_linear_track_thickness = 2131165885;
    /**
     * The radio button fields list two disabled opacities and then six state layer opacities
     * (2131165888 to 2131165893). The selected fields come before unselected, and within each the
     * order is focus, hover, pressed.
     */
    public static int m3_comp_radio_button_disabled_selected_icon_opacity = 2131165886;
    public static int m3_comp_radio_button_disabled_unselected_icon_opacity = 2131165887;
    public static int m3_comp_radio_button_selected_focus_state_layer_opacity = 2131165888;
    public static int m3_comp_radio_button_selected_hover_state_layer_opacity = 2131165889;
    public static int m3_comp_radio_button_selected_pressed_state_layer_opacity = 2131165890;
    public static int m3_comp_radio_button_unselected_focus_state_layer_opacity = 2131165891;
    public static int m3_comp_radio_button_unselected_hover_state_layer_opacity = 2131165892;
    public static int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 2131165893;
    public static int m3_comp_scrim_container_opacity = 2131165894;
    public static int m3_comp_search_bar_avatar_size = 2131165895;
    public static int m3_comp_search_bar_container_elevation = 2131165896;
    public static int m3_comp_search_bar_container_height = 2131165897;
    public static int m3_comp_search_bar_hover_state_layer_opacity = 2131165898;
    public static int m3_comp_search_bar_pressed_state_layer_opacity = 2131165899;
    public static int m3_comp_search_view_container_elevation = 2131165900;
    public static int m3_comp_search_view_docked_header_container_height = 2131165901;
    public static int m3_comp_search_view_full_screen_header_container_height = 2131165902;
    public static int m3_comp_secondary_navigation_tab_active_indicator_height = 2131165903;
    public static int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 2131165904;
    public static int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 2131165905;
    public static int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 2131165906;
    /**
     * The sheet fields divide into bottom_docked (2131165907 to 2131165910) and side_docked
     * (2131165911 to 2131165913). The side width here is 2131165911, while m3_side_sheet_width,
     * outside the comp block, is 2131166097.
     */
    public static int m3_comp_sheet_bottom_docked_drag_handle_height = 2131165907;
    public static int m3_comp_sheet_bottom_docked_drag_handle_width = 2131165908;
    public static int m3_comp_sheet_bottom_docked_modal_container_elevation = 2131165909;
    public static int m3_comp_sheet_bottom_docked_standard_container_elevation = 2131165910;
    public static int m3_comp_sheet_side_docked_container_width = 2131165911;
    public static int m3_comp_sheet_side_docked_modal_container_elevation = 2131165912;
    public static int m3_comp_sheet_side_docked_standard_container_elevation = 2131165913;
    /**
     * The slider size groups (large, medium, small, xlarge, xsmall) are not the same length. large
     * and medium each have four fields, including icon_size. small has three, and
     * stop_indicator_size and value_indicator_active_bottom_space come before xlarge. The
     * active_track_height values are therefore 2131165924, 2131165928, 2131165932, 2131165937 and
     * 2131165941.
     */
    public static int m3_comp_slider_active_handle_height = 2131165914;
    public static int m3_comp_slider_active_handle_leading_space = 2131165915;
    public static int m3_comp_slider_active_handle_width = 2131165916;
    public static int m3_comp_slider_active_stop_indicator_container_opacity = 2131165917;
    public static int m3_comp_slider_disabled_active_track_opacity = 2131165918;
    public static int m3_comp_slider_disabled_handle_opacity = 2131165919;
    public static int m3_comp_slider_disabled_inactive_track_opacity = 2131165920;
    public static int m3_comp_slider_inactive_stop_indicator_container_opacity = 2131165921;
    public static int m3_comp_slider_inactive_track_height = 2131165922;
    public static int m3_comp_slider_large_active_handle_height = 2131165923;
    public static int m3_comp_slider_large_active_track_height = 2131165924;
    public static int m3_comp_slider_large_active_track_shape_leading = 2131165925;
    public static int m3_comp_slider_large_icon_size = 2131165926;
    public static int m3_comp_slider_medium_active_handle_height = 2131165927;
    public static int m3_comp_slider_medium_active_track_height = 2131165928;
    public static int m3_comp_slider_medium_active_track_shape_leading = 2131165929;
    public static int m3_comp_slider_medium_icon_size = 2131165930;
    public static int m3_comp_slider_small_active_handle_height = 2131165931;
    public static int m3_comp_slider_small_active_track_height = 2131165932;
    public static int m3_comp_slider_small_active_track_shape_leading = 2131165933;
    public static int m3_comp_slider_stop_indicator_size = 2131165934;
    public static int m3_comp_slider_value_indicator_active_bottom_space = 2131165935;
    public static int m3_comp_slider_xlarge_active_handle_height = 2131165936;
    public static int m3_comp_slider_xlarge_active_track_height = 2131165937;
    public static int m3_comp_slider_xlarge_active_track_shape_leading = 2131165938;
    public static int m3_comp_slider_xlarge_icon_size = 2131165939;
    public static int m3_comp_slider_xsmall_active_handle_height = 2131165940;
    public static int m3_comp_slider_xsmall_active_track_height = 2131165941;
    public static int m3_comp_slider_xsmall_active_track_shape_leading = 2131165942;
    public static int m3_comp_snackbar_container_elevation = 2131165943;
    /**
     * The split button fields form five size groups of five, 25 in all, from 2131165944 to
     * 2131165968. Here the stride is fixed at five. For example, trailing_button_icon_size is
     * 2131165946, 2131165951, 2131165956, 2131165961 and 2131165966.
     */
    public static int m3_comp_split_button_large_leading_button_leading_space = 2131165944;
    public static int m3_comp_split_button_large_leading_button_trailing_space = 2131165945;
    public static int m3_comp_split_button_large_trailing_button_icon_size = 2131165946;
    public static int m3_comp_split_button_large_trailing_button_leading_space = 2131165947;
    public static int m3_comp_split_button_large_trailing_button_trailing_space = 2131165948;
    public static int m3_comp_split_button_medium_leading_button_leading_space = 2131165949;
    public static int m3_comp_split_button_medium_leading_button_trailing_space = 2131165950;
    public static int m3_comp_split_button_medium_trailing_button_icon_size = 2131165951;
    public static int m3_comp_split_button_medium_trailing_button_leading_space = 2131165952;
    public static int m3_comp_split_button_medium_trailing_button_trailing_space = 2131165953;
    public static int m3_comp_split_button_small_leading_button_leading_space = 2131165954;
    public static int m3_comp_split_button_small_leading_button_trailing_space = 2131165955;
    public static int m3_comp_split_button_small_trailing_button_icon_size = 2131165956;
    public static int m3_comp_split_button_small_trailing_button_leading_space = 2131165957;
    public static int m3_comp_split_button_small_trailing_button_trailing_space = 2131165958;
    public static int m3_comp_split_button_xlarge_leading_button_leading_space = 2131165959;
    public static int m3_comp_split_button_xlarge_leading_button_trailing_space = 2131165960;
    public static int m3_comp_split_button_xlarge_trailing_button_icon_size = 2131165961;
    public static int m3_comp_split_button_xlarge_trailing_button_leading_space = 2131165962;
    public static int m3_comp_split_button_xlarge_trailing_button_trailing_space = 2131165963;
    public static int m3_comp_split_button_xsmall_leading_button_leading_space = 2131165964;
    public static int m3_comp_split_button_xsmall_leading_button_trailing_space = 2131165965;
    public static int m3_comp_split_button_xsmall_trailing_button_icon_size = 2131165966;
    public static int m3_comp_split_button_xsmall_trailing_button_leading_space = 2131165967;
    public static int m3_comp_split_button_xsmall_trailing_button_trailing_space = 2131165968;
    public static int m3_comp_suggestion_chip_container_height = 2131165969;
    public static int m3_comp_suggestion_chip_elevated_container_elevation = 2131165970;
    public static int m3_comp_suggestion_chip_flat_container_elevation = 2131165971;
    public static int m3_comp_suggestion_chip_flat_outline_width = 2131165972;
    public static int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 2131165973;
    /**
     * The switch fields mix opacity entries with track_height (2131165982) and track_width
     * (2131165983). The mtrl_switch_track_height and mtrl_switch_track_width fields are separate,
     * at 2131166414 and 2131166415.
     */
    public static int m3_comp_switch_disabled_selected_handle_opacity = 2131165974;
    public static int m3_comp_switch_disabled_selected_icon_opacity = 2131165975;
    public static int m3_comp_switch_disabled_track_opacity = 2131165976;
    public static int m3_comp_switch_disabled_unselected_handle_opacity = 2131165977;
    public static int m3_comp_switch_disabled_unselected_icon_opacity = 2131165978;
    public static int m3_comp_switch_selected_focus_state_layer_opacity = 2131165979;
    public static int m3_comp_switch_selected_hover_state_layer_opacity = 2131165980;
    public static int m3_comp_switch_selected_pressed_state_layer_opacity = 2131165981;
    public static int m3_comp_switch_track_height = 2131165982;
    public static int m3_comp_switch_track_width = 2131165983;
    public static int m3_comp_switch_unselected_focus_state_layer_opacity = 2131165984;
    public static int m3_comp_switch_unselected_hover_state_layer_opacity = 2131165985;
    public static int m3_comp_switch_unselected_pressed_state_layer_opacity = 2131165986;
    public static int m3_comp_time_input_time_input_field_focus_outline_width = 2131165987;
    public static int m3_comp_time_picker_container_elevation = 2131165988;
    public static int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 2131165989;
    public static int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 2131165990;
    public static int m3_comp_time_picker_period_selector_outline_width = 2131165991;
    public static int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 2131165992;
    public static int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 2131165993;
    public static int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 2131165994;
    public static int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 2131165995;
    /**
     * The toolbar fields close the comp block. The last one, vibrant_disabled_label_text_opacity,
     * is 2131166007, and the next field, m3_datepicker_elevation, is 2131166008. The one-step run
     * continues across the block's end.
     */
    public static int m3_comp_toolbar_docked_container_height = 2131165996;
    public static int m3_comp_toolbar_docked_container_leading_space = 2131165997;
    public static int m3_comp_toolbar_docked_container_trailing_space = 2131165998;
    public static int m3_comp_toolbar_floating_container_elevation = 2131165999;
    public static int m3_comp_toolbar_floating_container_leading_space = 2131166000;
    public static int m3_comp_toolbar_floating_container_trailing_space = 2131166001;
    public static int m3_comp_toolbar_floating_horizontal_container_height = 2131166002;
    public static int m3_comp_toolbar_floating_vertical_container_width = 2131166003;
    public static int m3_comp_toolbar_standard_disabled_icon_opacity = 2131166004;
    public static int m3_comp_toolbar_standard_disabled_label_text_opacity = 2131166005;
    public static int m3_comp_toolbar_vibrant_disabled_icon_opacity = 2131166006;
    public static int m3_comp_toolbar_vibrant_disabled_label_text_opacity = 2131166007;
    /**
     * This field spells datepicker without an underscore, so it sorts here at 2131166008, outside
     * the comp block. The m3_comp_date_picker_modal_* fields sit far earlier, at 2131165713 to
     * 2131165715.
     */
    public static int m3_datepicker_elevation = 2131166008;
    public static int m3_divider_heavy_thickness = 2131166009;
    /**
     * The m3_extended_fab_* fields take 2131166010 to 2131166021, and the four translation_z_*
     * fields end the group in the order base, focused, hovered, pressed. The mtrl_extended_fab_*
     * fields are separate, at 2131166330 to 2131166345.
     */
    public static int m3_extended_fab_bottom_padding = 2131166010;
    public static int m3_extended_fab_disabled_elevation = 2131166011;
    public static int m3_extended_fab_disabled_translation_z = 2131166012;
    public static int m3_extended_fab_end_padding = 2131166013;
    public static int m3_extended_fab_icon_padding = 2131166014;
    public static int m3_extended_fab_min_height = 2131166015;
    public static int m3_extended_fab_start_padding = 2131166016;
    public static int m3_extended_fab_top_padding = 2131166017;
    public static int m3_extended_fab_translation_z_base = 2131166018;
    public static int m3_extended_fab_translation_z_focused = 2131166019;
    public static int m3_extended_fab_translation_z_hovered = 2131166020;
    public static int m3_extended_fab_translation_z_pressed = 2131166021;
    public static int m3_fab_border_width = 2131166022;
    public static int m3_fab_corner_size = 2131166023;
    public static int m3_fab_disabled_elevation = 2131166024;
    public static int m3_fab_disabled_translation_z = 2131166025;
    public static int m3_fab_translation_z_base = 2131166026;
    public static int m3_fab_translation_z_focused = 2131166027;
    public static int m3_fab_translation_z_hovered = 2131166028;
    public static int m3_fab_translation_z_pressed = 2131166029;
    public static int m3_floatingtoolbar_min_height = 2131166030;
    public static int m3_floatingtoolbar_min_width = 2131166031;
    /**
     * The large and small fab pairs are split by spelling. m3_large_fab_max_image_size and
     * m3_large_fab_size are 2131166032 and 2131166033, while m3_small_fab_max_image_size and
     * m3_small_fab_size are 2131166102 and 2131166103, seventy apart.
     */
    public static int m3_large_fab_max_image_size = 2131166032;
    public static int m3_large_fab_size = 2131166033;
    public static int m3_large_text_vertical_offset_adjustment = 2131166034;
    public static int m3_loading_indicator_container_size = 2131166035;
    public static int m3_loading_indicator_shape_size = 2131166036;
    public static int m3_menu_elevation = 2131166037;
    public static int m3_multiline_hint_filled_text_extra_space = 2131166038;
    public static int m3_nav_badge_with_text_vertical_offset = 2131166039;
    public static int m3_navigation_content_horizontal_margin = 2131166040;
    public static int m3_navigation_divider_bottom_margin = 2131166041;
    public static int m3_navigation_divider_top_margin = 2131166042;
    public static int m3_navigation_drawer_layout_corner_size = 2131166043;
    public static int m3_navigation_item_active_indicator_label_padding = 2131166044;
    public static int m3_navigation_item_expanded_active_indicator_height_default = 2131166045;
    public static int m3_navigation_item_horizontal_padding = 2131166046;
    public static int m3_navigation_item_icon_padding = 2131166047;
    public static int m3_navigation_item_leading_trailing_space = 2131166048;
    public static int m3_navigation_item_shape_inset_bottom = 2131166049;
    public static int m3_navigation_item_shape_inset_end = 2131166050;
    public static int m3_navigation_item_shape_inset_start = 2131166051;
    public static int m3_navigation_item_shape_inset_top = 2131166052;
    public static int m3_navigation_item_vertical_padding = 2131166053;
    public static int m3_navigation_menu_divider_horizontal_padding = 2131166054;
    public static int m3_navigation_menu_headline_horizontal_padding = 2131166055;
    public static int m3_navigation_rail_default_width = 2131166056;
    public static int m3_navigation_rail_elevation = 2131166057;
    public static int m3_navigation_rail_expanded_active_indicator_height = 2131166058;
    public static int m3_navigation_rail_expanded_item_spacing = 2131166059;
    public static int m3_navigation_rail_expanded_leading_trailing_space = 2131166060;
    public static int m3_navigation_rail_icon_label_horizontal_padding = 2131166061;
    public static int m3_navigation_rail_icon_label_padding = 2131166062;
    public static int m3_navigation_rail_icon_size = 2131166063;
    public static int m3_navigation_rail_item_active_indicator_height = 2131166064;
    public static int m3_navigation_rail_item_active_indicator_margin_horizontal = 2131166065;
    public static int m3_navigation_rail_item_active_indicator_width = 2131166066;
    public static int m3_navigation_rail_item_min_height = 2131166067;
    public static int m3_navigation_rail_item_padding_bottom = 2131166068;
    public static int m3_navigation_rail_item_padding_bottom_with_large_font = 2131166069;
    public static int m3_navigation_rail_item_padding_top = 2131166070;
    public static int m3_navigation_rail_item_padding_top_with_large_font = 2131166071;
    public static int m3_navigation_rail_label_padding_horizontal = 2131166072;
    public static int m3_navigation_rail_max_expanded_width = 2131166073;
    public static int m3_navigation_rail_min_expanded_width = 2131166074;
    public static int m3_navigation_subheader_horizontal_padding = 2131166075;
    public static int m3_navigation_subheader_top_margin = 2131166076;
    public static int m3_navigation_subheader_vertical_padding = 2131166077;
    /**
     * The five m3_ripple alpha fields take 2131166078 to 2131166082. selectable_pressed follows
     * pressed because it sorts after it by spelling. The mtrl_high_ripple_* and mtrl_low_ripple_*
     * sets later in the list have their own values.
     */
    public static int m3_ripple_default_alpha = 2131166078;
    public static int m3_ripple_focused_alpha = 2131166079;
    public static int m3_ripple_hovered_alpha = 2131166080;
    public static int m3_ripple_pressed_alpha = 2131166081;
    public static int m3_ripple_selectable_pressed_alpha = 2131166082;
    public static int m3_searchbar_elevation = 2131166083;
    public static int m3_searchbar_height = 2131166084;
    public static int m3_searchbar_margin_horizontal = 2131166085;
    public static int m3_searchbar_margin_vertical = 2131166086;
    public static int m3_searchbar_outlined_stroke_width = 2131166087;
    public static int m3_searchbar_padding_start = 2131166088;
    public static int m3_searchbar_text_margin_start_no_navigation_icon = 2131166089;
    public static int m3_searchbar_text_size = 2131166090;
    public static int m3_searchview_divider_size = 2131166091;
    public static int m3_searchview_elevation = 2131166092;
    public static int m3_searchview_height = 2131166093;
    public static int m3_side_sheet_margin_detached = 2131166094;
    public static int m3_side_sheet_modal_elevation = 2131166095;
    public static int m3_side_sheet_standard_elevation = 2131166096;
    public static int m3_side_sheet_width = 2131166097;
    public static int m3_simple_item_color_hovered_alpha = 2131166098;
    public static int m3_simple_item_color_selected_alpha = 2131166099;
    public static int m3_slider_thumb_elevation = 2131166100;
    public static int m3_slider_track_icon_padding = 2131166101;
    public static int m3_small_fab_max_image_size = 2131166102;
    public static int m3_small_fab_size = 2131166103;
    public static int m3_snackbar_action_text_color_alpha = 2131166104;
    public static int m3_snackbar_margin = 2131166105;
    /**
     * The six elevation level fields are consecutive. Level n holds 2131166106 + n, so level0 is
     * 2131166106 and level3 is 2131166109. This holds only while no new name sorts between them.
     */
    public static int m3_sys_elevation_level0 = 2131166106;
    public static int m3_sys_elevation_level1 = 2131166107;
    public static int m3_sys_elevation_level2 = 2131166108;
    public static int m3_sys_elevation_level3 = 2131166109;
    public static int m3_sys_elevation_level4 = 2131166110;
    public static int m3_sys_elevation_level5 = 2131166111;
    /**
     * The easing fields form nine curves with four fields each, 36 in all. Each curve lists x1,
     * x2, y1 and y2 on consecutive values starting at its x1. So emphasized_accelerate_control_x1
     * is 2131166112 and its y2 is 2131166115. legacy_accelerate comes before the plain legacy
     * curve because "accelerate" sorts ahead of "control".
     */
    public static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 2131166112;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 2131166113;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 2131166114;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 2131166115;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 2131166116;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 2131166117;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 2131166118;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 2131166119;
    public static int m3_sys_motion_easing_legacy_accelerate_control_x1 = 2131166120;
    public static int m3_sys_motion_easing_legacy_accelerate_control_x2 = 2131166121;
    public static int m3_sys_motion_easing_legacy_accelerate_control_y1 = 2131166122;
    public static int m3_sys_motion_easing_legacy_accelerate_control_y2 = 2131166123;
    /**
     * The plain legacy curve starts at 2131166124, so its x1, x2, y1 and y2 are 2131166124 to
     * 2131166127. The three standard curves follow the same accelerate, plain, decelerate order,
     * from 2131166136 to 2131166147.
     */
    public static int m3_sys_motion_easing_legacy_control_x1 = 2131166124;
    public static int m3_sys_motion_easing_legacy_control_x2 = 2131166125;
    public static int m3_sys_motion_easing_legacy_control_y1 = 2131166126;
    public static int m3_sys_motion_easing_legacy_control_y2 = 2131166127;
    public static int m3_sys_motion_easing_legacy_decelerate_control_x1 = 2131166128;
    public static int m3_sys_motion_easing_legacy_decelerate_control_x2 = 2131166129;
    public static int m3_sys_motion_easing_legacy_decelerate_control_y1 = 2131166130;
    public static int m3_sys_motion_easing_legacy_decelerate_control_y2 = 2131166131;
    public static int m3_sys_motion_easing_linear_control_x1 = 2131166132;
    public static int m3_sys_motion_easing_linear_control_x2 = 2131166133;
    public static int m3_sys_motion_easing_linear_control_y1 = 2131166134;
    public static int m3_sys_motion_easing_linear_control_y2 = 2131166135;
    public static int m3_sys_motion_easing_standard_accelerate_control_x1 = 2131166136;
    public static int m3_sys_motion_easing_standard_accelerate_control_x2 = 2131166137;
    public static int m3_sys_motion_easing_standard_accelerate_control_y1 = 2131166138;
    public static int m3_sys_motion_easing_standard_accelerate_control_y2 = 2131166139;
    public static int m3_sys_motion_easing_standard_control_x1 = 2131166140;
    public static int m3_sys_motion_easing_standard_control_x2 = 2131166141;
    public static int m3_sys_motion_easing_standard_control_y1 = 2131166142;
    public static int m3_sys_motion_easing_standard_control_y2 = 2131166143;
    public static int m3_sys_motion_easing_standard_decelerate_control_x1 = 2131166144;
    public static int m3_sys_motion_easing_standard_decelerate_control_x2 = 2131166145;
    public static int m3_sys_motion_easing_standard_decelerate_control_y1 = 2131166146;
    public static int m3_sys_motion_easing_standard_decelerate_control_y2 = 2131166147;
    /**
     * The spring fields cover default, fast and slow. Each has effects and spatial entries, with
     * damping before stiffness: 3 × 2 × 2 = 12 fields, from 2131166148 to 2131166159. For example,
     * fast_spatial_stiffness is 2131166155.
     */
    public static int m3_sys_motion_standard_spring_default_effects_damping = 2131166148;
    public static int m3_sys_motion_standard_spring_default_effects_stiffness = 2131166149;
    public static int m3_sys_motion_standard_spring_default_spatial_damping = 2131166150;
    public static int m3_sys_motion_standard_spring_default_spatial_stiffness = 2131166151;
    public static int m3_sys_motion_standard_spring_fast_effects_damping = 2131166152;
    public static int m3_sys_motion_standard_spring_fast_effects_stiffness = 2131166153;
    public static int m3_sys_motion_standard_spring_fast_spatial_damping = 2131166154;
    public static int m3_sys_motion_standard_spring_fast_spatial_stiffness = 2131166155;
    public static int m3_sys_motion_standard_spring_slow_effects_damping = 2131166156;
    public static int m3_sys_motion_standard_spring_slow_effects_stiffness = 2131166157;
    public static int m3_sys_motion_standard_spring_slow_spatial_damping = 2131166158;
    public static int m3_sys_motion_standard_spring_slow_spatial_stiffness = 2131166159;
    /**
     * The corner value fields sort by spelling, not size: extra_extra_large, extra_large,
     * extra_large_increased, extra_small, large, large_increased, medium, none, small. So none is
     * 2131166167, after medium (2131166166) and before small (2131166168).
     */
    public static int m3_sys_shape_corner_value_extra_extra_large = 2131166160;
    public static int m3_sys_shape_corner_value_extra_large = 2131166161;
    public static int m3_sys_shape_corner_value_extra_large_increased = 2131166162;
    public static int m3_sys_shape_corner_value_extra_small = 2131166163;
    public static int m3_sys_shape_corner_value_large = 2131166164;
    public static int m3_sys_shape_corner_value_large_increased = 2131166165;
    public static int m3_sys_shape_corner_value_medium = 2131166166;
    public static int m3_sys_shape_corner_value_none = 2131166167;
    public static int m3_sys_shape_corner_value_small = 2131166168;
    public static int m3_sys_state_dragged_state_layer_opacity = 2131166169;
    public static int m3_sys_state_focus_state_layer_opacity = 2131166170;
    public static int m3_sys_state_hover_state_layer_opacity = 2131166171;
    public static int m3_sys_state_pressed_state_layer_opacity = 2131166172;
    public static int m3_timepicker_display_stroke_width = 2131166173;
    public static int m3_timepicker_window_elevation = 2131166174;
    /**
     * This field holds 2131166175 and ends the 614-field run. The next field,
     * material_bottom_sheet_max_width, holds 2131166197, a jump of 22, so one-step arithmetic does
     * not cross this boundary either.
     */
    public static int m3_toolbar_text_size_title = 2131166175;
    /**
     * This field opens the last run: 235 fields from 2131166197 to
     * mtrl_transition_shared_axis_slide_distance at 2131166431, each one more than the last. The
     * material_ names all precede the mtrl_ names, since 'a' sorts before 't'. So
     * mtrl_alert_dialog_background_inset_bottom, 38 names below this field, holds 2131166235.
     */
    public static int material_bottom_sheet_max_width = 2131166197;
    /**
     * The material_clock fields take 2131166198 to 2131166211. They sort display_, face_, hand_,
     * number_text_size, period_toggle_, then size. clock_face_margin_start from the first entries
     * of the table is not part of this group.
     */
    public static int material_clock_display_height = 2131166198;
    public static int material_clock_display_padding = 2131166199;
    public static int material_clock_display_width = 2131166200;
    public static int material_clock_face_margin_bottom = 2131166201;
    public static int material_clock_face_margin_top = 2131166202;
    public static int material_clock_hand_center_dot_radius = 2131166203;
    public static int material_clock_hand_padding = 2131166204;
    public static int material_clock_hand_stroke_width = 2131166205;
    public static int material_clock_number_text_size = 2131166206;
    public static int material_clock_period_toggle_height = 2131166207;
    public static int material_clock_period_toggle_horizontal_gap = 2131166208;
    public static int material_clock_period_toggle_vertical_gap = 2131166209;
    public static int material_clock_period_toggle_width = 2131166210;
    public static int material_clock_size = 2131166211;
    public static int material_cursor_inset = 2131166212;
    public static int material_cursor_width = 2131166213;
    public static int material_divider_thickness = 2131166214;
    public static int material_emphasis_disabled = 2131166215;
    public static int material_emphasis_disabled_background = 2131166216;
    public static int material_emphasis_high_type = 2131166217;
    public static int material_emphasis_medium = 2131166218;
    /**
     * Names containing font_1_3 sort before those containing font_2_0, because '1' precedes '2'.
     * So the filled edittext paddings run 1_3 bottom, 1_3 top, 2_0 bottom, 2_0 top, at 2131166219
     * to 2131166222.
     */
    public static int material_filled_edittext_font_1_3_padding_bottom = 2131166219;
    public static int material_filled_edittext_font_1_3_padding_top = 2131166220;
    public static int material_filled_edittext_font_2_0_padding_bottom = 2131166221;
    public static int material_filled_edittext_font_2_0_padding_top = 2131166222;
    public static int material_font_1_3_box_collapsed_padding_top = 2131166223;
    public static int material_font_2_0_box_collapsed_padding_top = 2131166224;
    public static int material_helper_text_default_padding_top = 2131166225;
    public static int material_helper_text_font_1_3_padding_horizontal = 2131166226;
    public static int material_helper_text_font_1_3_padding_top = 2131166227;
    public static int material_input_text_to_prefix_suffix_padding = 2131166228;
    public static int material_textinput_default_width = 2131166229;
    public static int material_textinput_max_width = 2131166230;
    public static int material_textinput_min_width = 2131166231;
    public static int material_textinput_min_width_with_label = 2131166232;
    public static int material_time_picker_minimum_screen_height = 2131166233;
    public static int material_time_picker_minimum_screen_width = 2131166234;
    public static int mtrl_alert_dialog_background_inset_bottom = 2131166235;
    public static int mtrl_alert_dialog_background_inset_end = 2131166236;
    public static int mtrl_alert_dialog_background_inset_start = 2131166237;
    public static int mtrl_alert_dialog_background_inset_top = 2131166238;
    public static int mtrl_alert_dialog_picker_background_inset = 2131166239;
    public static int mtrl_badge_horizontal_edge_offset = 2131166240;
    public static int mtrl_badge_long_text_horizontal_padding = 2131166241;
    public static int mtrl_badge_size = 2131166242;
    public static int mtrl_badge_text_horizontal_edge_offset = 2131166243;
    public static int mtrl_badge_text_size = 2131166244;
    public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 2131166245;
    public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 2131166246;
    public static int mtrl_badge_with_text_size = 2131166247;
    /**
     * The camel-case name fabOffsetEndMode sorts before fab_bottom_margin because 'O' (0x4F)
     * precedes '_' (0x5F) in ASCII. That gives it 2131166248, one below fab_bottom_margin at
     * 2131166249, and places it ahead of the other fab_ fields.
     */
    public static int mtrl_bottomappbar_fabOffsetEndMode = 2131166248;
    public static int mtrl_bottomappbar_fab_bottom_margin = 2131166249;
    public static int mtrl_bottomappbar_fab_cradle_margin = 2131166250;
    public static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166251;
    public static int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166252;
    public static int mtrl_bottomappbar_height = 2131166253;
    public static int mtrl_btn_corner_radius = 2131166254;
    public static int mtrl_btn_dialog_btn_min_width = 2131166255;
    public static int mtrl_btn_disabled_elevation = 2131166256;
    public static int mtrl_btn_disabled_z = 2131166257;
    public static int mtrl_btn_elevation = 2131166258;
    public static int mtrl_btn_focused_z = 2131166259;
    public static int mtrl_btn_hovered_z = 2131166260;
    public static int mtrl_btn_icon_btn_padding_left = 2131166261;
    public static int mtrl_btn_icon_padding = 2131166262;
    public static int mtrl_btn_inset = 2131166263;
    public static int mtrl_btn_letter_spacing = 2131166264;
    public static int mtrl_btn_max_width = 2131166265;
    public static int mtrl_btn_padding_bottom = 2131166266;
    public static int mtrl_btn_padding_left = 2131166267;
    public static int mtrl_btn_padding_right = 2131166268;
    public static int mtrl_btn_padding_top = 2131166269;
    public static int mtrl_btn_pressed_z = 2131166270;
    public static int mtrl_btn_snackbar_margin_horizontal = 2131166271;
    public static int mtrl_btn_stroke_size = 2131166272;
    public static int mtrl_btn_text_btn_icon_padding = 2131166273;
    public static int mtrl_btn_text_btn_padding_left = 2131166274;
    public static int mtrl_btn_text_btn_padding_right = 2131166275;
    public static int mtrl_btn_text_size = 2131166276;
    public static int mtrl_btn_z = 2131166277;
    /**
     * The calendar fields are the largest group in the run, 41 entries from 2131166278 to
     * 2131166318. Names with a _fullscreen tail follow their base name, so header_height and
     * header_height_fullscreen are 2131166294 and 2131166295.
     */
    public static int mtrl_calendar_action_confirm_button_min_width = 2131166278;
    public static int mtrl_calendar_action_height = 2131166279;
    public static int mtrl_calendar_action_padding = 2131166280;
    public static int mtrl_calendar_bottom_padding = 2131166281;
    public static int mtrl_calendar_content_padding = 2131166282;
    public static int mtrl_calendar_day_corner = 2131166283;
    public static int mtrl_calendar_day_height = 2131166284;
    public static int mtrl_calendar_day_horizontal_padding = 2131166285;
    public static int mtrl_calendar_day_today_stroke = 2131166286;
    public static int mtrl_calendar_day_vertical_padding = 2131166287;
    public static int mtrl_calendar_day_width = 2131166288;
    public static int mtrl_calendar_days_of_week_height = 2131166289;
    public static int mtrl_calendar_dialog_background_inset = 2131166290;
    public static int mtrl_calendar_header_content_padding = 2131166291;
    public static int mtrl_calendar_header_content_padding_fullscreen = 2131166292;
    public static int mtrl_calendar_header_divider_thickness = 2131166293;
    public static int mtrl_calendar_header_height = 2131166294;
    public static int mtrl_calendar_header_height_fullscreen = 2131166295;
    public static int mtrl_calendar_header_selection_line_height = 2131166296;
    public static int mtrl_calendar_header_text_padding = 2131166297;
    public static int mtrl_calendar_header_toggle_margin_bottom = 2131166298;
    public static int mtrl_calendar_header_toggle_margin_top = 2131166299;
    public static int mtrl_calendar_landscape_header_width = 2131166300;
    public static int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166301;
    public static int mtrl_calendar_month_horizontal_padding = 2131166302;
    public static int mtrl_calendar_month_vertical_padding = 2131166303;
    public static int mtrl_calendar_navigation_bottom_padding = 2131166304;
    public static int mtrl_calendar_navigation_height = 2131166305;
    public static int mtrl_calendar_navigation_top_padding = 2131166306;
    public static int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166307;
    public static int mtrl_calendar_selection_text_baseline_to_bottom = 2131166308;
    public static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166309;
    public static int mtrl_calendar_selection_text_baseline_to_top = 2131166310;
    public static int mtrl_calendar_text_input_padding_top = 2131166311;
    public static int mtrl_calendar_title_baseline_to_top = 2131166312;
    public static int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166313;
    public static int mtrl_calendar_year_corner = 2131166314;
    public static int mtrl_calendar_year_height = 2131166315;
    public static int mtrl_calendar_year_horizontal_padding = 2131166316;
    public static int mtrl_calendar_year_vertical_padding = 2131166317;
    public static int mtrl_calendar_year_width = 2131166318;
    public static int mtrl_card_checked_icon_margin = 2131166319;
    public static int mtrl_card_checked_icon_size = 2131166320;
    public static int mtrl_card_corner_radius = 2131166321;
    public static int mtrl_card_dragged_z = 2131166322;
    public static int mtrl_card_elevation = 2131166323;
    public static int mtrl_card_spacing = 2131166324;
    public static int mtrl_chip_pressed_translation_z = 2131166325;
    public static int mtrl_chip_text_size = 2131166326;
    public static int mtrl_exposed_dropdown_menu_popup_elevation = 2131166327;
    public static int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166328;
    public static int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166329;
    /**
     * The mtrl extended fab fields pair padding names with _icon variants: end_padding and
     * end_padding_icon are 2131166334 and 2131166335, and start_padding and start_padding_icon are
     * 2131166340 and 2131166341. Each variant sits one above its base name.
     */
    public static int mtrl_extended_fab_bottom_padding = 2131166330;
    public static int mtrl_extended_fab_disabled_elevation = 2131166331;
    public static int mtrl_extended_fab_disabled_translation_z = 2131166332;
    public static int mtrl_extended_fab_elevation = 2131166333;
    public static int mtrl_extended_fab_end_padding = 2131166334;
    public static int mtrl_extended_fab_end_padding_icon = 2131166335;
    public static int mtrl_extended_fab_icon_size = 2131166336;
    public static int mtrl_extended_fab_icon_text_spacing = 2131166337;
    public static int mtrl_extended_fab_min_height = 2131166338;
    public static int mtrl_extended_fab_min_width = 2131166339;
    public static int mtrl_extended_fab_start_padding = 2131166340;
    public static int mtrl_extended_fab_start_padding_icon = 2131166341;
    public static int mtrl_extended_fab_top_padding = 2131166342;
    public static int mtrl_extended_fab_translation_z_base = 2131166343;
    public static int mtrl_extended_fab_translation_z_hovered_focused = 2131166344;
    public static int mtrl_extended_fab_translation_z_pressed = 2131166345;
    public static int mtrl_fab_elevation = 2131166346;
    public static int mtrl_fab_min_touch_target = 2131166347;
    public static int mtrl_fab_translation_z_hovered_focused = 2131166348;
    public static int mtrl_fab_translation_z_pressed = 2131166349;
    /**
     * The high and low ripple sets each list default, focused, hovered and pressed. The high set
     * starts at 2131166350 and the low set at 2131166354, so matching states are four apart; for
     * example, low_pressed is 2131166353 + 4 = 2131166357.
     */
    public static int mtrl_high_ripple_default_alpha = 2131166350;
    public static int mtrl_high_ripple_focused_alpha = 2131166351;
    public static int mtrl_high_ripple_hovered_alpha = 2131166352;
    public static int mtrl_high_ripple_pressed_alpha = 2131166353;
    public static int mtrl_low_ripple_default_alpha = 2131166354;
    public static int mtrl_low_ripple_focused_alpha = 2131166355;
    public static int mtrl_low_ripple_hovered_alpha = 2131166356;
    public static int mtrl_low_ripple_pressed_alpha = 2131166357;
    /**
     * This field, 2131166358, differs from mtrl_fab_min_touch_target (2131166347). The two names
     * share most of their words, but they sit eleven values apart and are separate entries.
     */
    public static int mtrl_min_touch_target_size = 2131166358;
    public static int mtrl_navigation_bar_item_default_icon_size = 2131166359;
    public static int mtrl_navigation_bar_item_default_margin = 2131166360;
    public static int mtrl_navigation_elevation = 2131166361;
    public static int mtrl_navigation_item_horizontal_padding = 2131166362;
    public static int mtrl_navigation_item_icon_padding = 2131166363;
    public static int mtrl_navigation_item_icon_size = 2131166364;
    public static int mtrl_navigation_item_shape_horizontal_margin = 2131166365;
    public static int mtrl_navigation_item_shape_vertical_margin = 2131166366;
    public static int mtrl_navigation_rail_active_text_size = 2131166367;
    public static int mtrl_navigation_rail_compact_width = 2131166368;
    public static int mtrl_navigation_rail_default_width = 2131166369;
    public static int mtrl_navigation_rail_elevation = 2131166370;
    public static int mtrl_navigation_rail_icon_margin = 2131166371;
    public static int mtrl_navigation_rail_icon_size = 2131166372;
    public static int mtrl_navigation_rail_margin = 2131166373;
    public static int mtrl_navigation_rail_text_bottom_margin = 2131166374;
    public static int mtrl_navigation_rail_text_size = 2131166375;
    /**
     * The mtrl_progress_circular inset and size fields sort the plain name first, then
     * extra_small, medium and small. So size is 2131166381 and size_extra_small is 2131166382, one
     * above it. The number order does not follow the size each name mentions.
     */
    public static int mtrl_progress_circular_inset = 2131166376;
    public static int mtrl_progress_circular_inset_extra_small = 2131166377;
    public static int mtrl_progress_circular_inset_medium = 2131166378;
    public static int mtrl_progress_circular_inset_small = 2131166379;
    public static int mtrl_progress_circular_radius = 2131166380;
    public static int mtrl_progress_circular_size = 2131166381;
    public static int mtrl_progress_circular_size_extra_small = 2131166382;
    public static int mtrl_progress_circular_size_medium = 2131166383;
    public static int mtrl_progress_circular_size_small = 2131166384;
    public static int mtrl_progress_circular_track_thickness_extra_small = 2131166385;
    public static int mtrl_progress_circular_track_thickness_medium = 2131166386;
    public static int mtrl_progress_circular_track_thickness_small = 2131166387;
    public static int mtrl_progress_indicator_full_rounded_corner_radius = 2131166388;
    public static int mtrl_progress_track_thickness = 2131166389;
    /**
     * The three shape corner size fields run large, medium, small at 2131166390 to 2131166392.
     * They are separate from the m3_sys_shape_corner_value_* fields (2131166160 to 2131166168).
     */
    public static int mtrl_shape_corner_size_large_component = 2131166390;
    public static int mtrl_shape_corner_size_medium_component = 2131166391;
    public static int mtrl_shape_corner_size_small_component = 2131166392;
    /**
     * The slider fields take 2131166393 to 2131166403 and sort halo, label, thumb, tick, track,
     * widget. mtrl_slider_thumb_elevation (2131166397) and m3_slider_thumb_elevation (2131166100)
     * are two separate entries.
     */
    public static int mtrl_slider_halo_radius = 2131166393;
    public static int mtrl_slider_label_padding = 2131166394;
    public static int mtrl_slider_label_radius = 2131166395;
    public static int mtrl_slider_label_square_side = 2131166396;
    public static int mtrl_slider_thumb_elevation = 2131166397;
    public static int mtrl_slider_thumb_radius = 2131166398;
    public static int mtrl_slider_tick_min_spacing = 2131166399;
    public static int mtrl_slider_tick_radius = 2131166400;
    public static int mtrl_slider_track_height = 2131166401;
    public static int mtrl_slider_track_side_padding = 2131166402;
    public static int mtrl_slider_widget_height = 2131166403;
    public static int mtrl_snackbar_action_text_color_alpha = 2131166404;
    public static int mtrl_snackbar_background_corner_radius = 2131166405;
    public static int mtrl_snackbar_background_overlay_color_alpha = 2131166406;
    public static int mtrl_snackbar_margin = 2131166407;
    public static int mtrl_snackbar_message_margin_horizontal = 2131166408;
    public static int mtrl_snackbar_padding_horizontal = 2131166409;
    public static int mtrl_switch_text_padding = 2131166410;
    public static int mtrl_switch_thumb_elevation = 2131166411;
    public static int mtrl_switch_thumb_icon_size = 2131166412;
    public static int mtrl_switch_thumb_size = 2131166413;
    public static int mtrl_switch_track_height = 2131166414;
    public static int mtrl_switch_track_width = 2131166415;
    /**
     * The textinput fields take 2131166416 to 2131166424. box_stroke_width_default (2131166419)
     * and box_stroke_width_focused (2131166420) sit next to each other only because their names
     * share everything up to the last word.
     */
    public static int mtrl_textinput_box_corner_radius_medium = 2131166416;
    public static int mtrl_textinput_box_corner_radius_small = 2131166417;
    public static int mtrl_textinput_box_label_cutout_padding = 2131166418;
    public static int mtrl_textinput_box_stroke_width_default = 2131166419;
    public static int mtrl_textinput_box_stroke_width_focused = 2131166420;
    public static int mtrl_textinput_counter_margin_start = 2131166421;
    public static int mtrl_textinput_end_icon_margin_start = 2131166422;
    public static int mtrl_textinput_outline_box_expanded_padding = 2131166423;
    public static int mtrl_textinput_start_icon_margin_end = 2131166424;
    public static int mtrl_toolbar_default_height = 2131166425;
    /**
     * The tooltip names use camel case after the shared prefix. Their order, arrowSize,
     * cornerSize, minHeight, minWidth, padding, comes from the first letters, taking 2131166426 to
     * 2131166430.
     */
    public static int mtrl_tooltip_arrowSize = 2131166426;
    public static int mtrl_tooltip_cornerSize = 2131166427;
    public static int mtrl_tooltip_minHeight = 2131166428;
    public static int mtrl_tooltip_minWidth = 2131166429;
    public static int mtrl_tooltip_padding = 2131166430;
    /**
     * This is the largest value in the table, 2131166431. It is 16317216 below Integer.MAX_VALUE
     * (2147483647), so a value formed by adding one for each new name after it stays within int
     * range.
     */
    public static int mtrl_transition_shared_axis_slide_distance = 2131166431;

}
