/*
 * Maps each string resource name to a fixed int id, as 305 public static final constants that can
 * be passed wherever an Android string resource id is expected. The ids run consecutively from
 * 0x7f110000 to 0x7f110130, with no gaps or repeats, and their order follows the character-code
 * order of the field names. Nothing here computes them: each value is a compile-time constant, so
 * javac copies the literal into every class that refers to it. The private constructor leaves the
 * class as a holder of these numbers only.
 */
package com.belnofen.click.ido.screenshot;

/**
 * Declared final with only static members, so it serves as a namespace of ids rather than a type
 * with behaviour; final rules out subclassing and the private constructor rules out instances from
 * other classes.
 */
public final class R$string {
    /**
     * First entry of the table, with a low part of 0x0000; every following field adds exactly one,
     * so a field's position can be read straight off its value (0x7f110001 is the second,
     * 0x7f11001a the twenty-seventh).
     */
    public static final int abc_action_bar_home_description = 0x7f110000;

    public static final int abc_action_bar_up_description = 0x7f110001;

    public static final int abc_action_menu_overflow_description = 0x7f110002;

    public static final int abc_action_mode_done = 0x7f110003;

    public static final int abc_activity_chooser_view_see_all = 0x7f110004;

    public static final int abc_activitychooserview_choose_application = 0x7f110005;

    public static final int abc_capital_off = 0x7f110006;

    public static final int abc_capital_on = 0x7f110007;

    public static final int abc_menu_alt_shortcut_label = 0x7f110008;

    public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;

    public static final int abc_menu_delete_shortcut_label = 0x7f11000a;

    public static final int abc_menu_enter_shortcut_label = 0x7f11000b;

    public static final int abc_menu_function_shortcut_label = 0x7f11000c;

    public static final int abc_menu_meta_shortcut_label = 0x7f11000d;

    public static final int abc_menu_shift_shortcut_label = 0x7f11000e;

    public static final int abc_menu_space_shortcut_label = 0x7f11000f;

    public static final int abc_menu_sym_shortcut_label = 0x7f110010;

    public static final int abc_prepend_shortcut_label = 0x7f110011;

    public static final int abc_search_hint = 0x7f110012;

    public static final int abc_searchview_description_clear = 0x7f110013;

    public static final int abc_searchview_description_query = 0x7f110014;

    public static final int abc_searchview_description_search = 0x7f110015;

    public static final int abc_searchview_description_submit = 0x7f110016;

    public static final int abc_searchview_description_voice = 0x7f110017;

    public static final int abc_shareactionprovider_share_with = 0x7f110018;

    public static final int abc_shareactionprovider_share_with_application = 0x7f110019;

    /**
     * Ends the run of 27 entries sharing the abc_ prefix, 0x7f110000 through 0x7f11001a (0x1a =
     * 26, plus the zero entry); the next name, activity_about_privacy_policy_title, sorts after
     * them and takes 0x7f11001b.
     */
    public static final int abc_toolbar_collapse_description = 0x7f11001a;

    public static final int activity_about_privacy_policy_title = 0x7f11001b;

    public static final int activity_feed_back_title = 0x7f11001c;

    public static final int activity_user_agreement_title = 0x7f11001d;

    public static final int allow_text = 0x7f11001e;

    /**
     * Because these are constant variables, a class compiled against androidx_startup holds the
     * literal 0x7f11001f rather than a field lookup; changing this value without recompiling every
     * user would leave those users with the old number.
     */
    public static final int androidx_startup = 0x7f11001f;

    public static final int app_name = 0x7f110020;

    public static final int appbar_scrolling_view_behavior = 0x7f110021;

    public static final int authorization_error = 0x7f110022;

    public static final int backstage_pop_title = 0x7f110023;

    /**
     * bottomText (0x7f110024) precedes bottom_sheet_behavior (0x7f110025) because ordering is by
     * character code: 'T' is 84 and '_' is 95, so uppercase letters sort before the underscore,
     * and the underscore sorts before lowercase letters.
     */
    public static final int bottomText = 0x7f110024;

    public static final int bottom_sheet_behavior = 0x7f110025;

    public static final int bottomsheet_action_collapse = 0x7f110026;

    public static final int bottomsheet_action_expand = 0x7f110027;

    public static final int bottomsheet_action_expand_halfway = 0x7f110028;

    public static final int bottomsheet_drag_handle_clicked = 0x7f110029;

    public static final int bottomsheet_drag_handle_content_description = 0x7f11002a;

    public static final int bubble_details = 0x7f11002b;

    public static final int call_notification_answer_action = 0x7f11002c;

    public static final int call_notification_answer_video_action = 0x7f11002d;

    public static final int call_notification_decline_action = 0x7f11002e;

    public static final int call_notification_hang_up_action = 0x7f11002f;

    public static final int call_notification_incoming_text = 0x7f110030;

    public static final int call_notification_ongoing_text = 0x7f110031;

    public static final int call_notification_screening_text = 0x7f110032;

    public static final int cancel_text = 0x7f110033;

    public static final int case_number = 0x7f110034;

    public static final int character_counter_content_description = 0x7f110035;

    public static final int character_counter_overflowed_content_description = 0x7f110036;

    public static final int character_counter_pattern = 0x7f110037;

    public static final int clear_text_end_icon_content_description = 0x7f110038;

    public static final int click_screenshot = 0x7f110039;

    public static final int clicking_screenshot = 0x7f11003a;

    /**
     * createNo (0x7f11003b) and createYes (0x7f11003c) follow the same character-code order, 'N'
     * (78) before 'Y' (89), and both sort before custom_text because at the second character 'r'
     * (114) comes before 'u' (117).
     */
    public static final int createNo = 0x7f11003b;

    public static final int createYes = 0x7f11003c;

    public static final int custom_text = 0x7f11003d;

    public static final int cut_error = 0x7f11003e;

    public static final int cut_text = 0x7f11003f;

    public static final int delete_failed = 0x7f110040;

    public static final int delete_ok = 0x7f110041;

    public static final int delete_text = 0x7f110042;

    public static final int dialog_about_privacy_policy = 0x7f110043;

    public static final int dialog_user_agreement = 0x7f110044;

    public static final int edit_text = 0x7f110045;

    public static final int error_a11y_label = 0x7f110046;

    public static final int error_icon_content_description = 0x7f110047;

    public static final int exposed_dropdown_menu_content_description = 0x7f110048;

    public static final int fab_transformation_scrim_behavior = 0x7f110049;

    public static final int fab_transformation_sheet_behavior = 0x7f11004a;

    public static final int failed_open_picture = 0x7f11004b;

    public static final int failed_open_store = 0x7f11004c;

    public static final int feed_back = 0x7f11004d;

    public static final int feed_back_hint = 0x7f11004e;

    public static final int feed_back_sub_text = 0x7f11004f;

    public static final int gallery = 0x7f110050;

    public static final int go_download = 0x7f110051;

    public static final int hide_bottom_view_on_scroll_behavior = 0x7f110052;

    public static final int icon_content_description = 0x7f110053;

    public static final int import_text = 0x7f110054;

    public static final int isdelete = 0x7f110055;

    public static final int issave = 0x7f110056;

    public static final int item_view_role_description = 0x7f110057;

    public static final int left_and_right = 0x7f110058;

    /**
     * load_img_error (0x7f110059) and loadimgerror (0x7f11005a) are separate entries with separate
     * ids, since similar names are not merged; they sort this way because at the fifth character
     * '_' (95) comes before 'i' (105).
     */
    public static final int load_img_error = 0x7f110059;

    public static final int loadimgerror = 0x7f11005a;

    public static final int long_screenshot_size_error = 0x7f11005b;

    /**
     * Starts the 15 m3_ entries, 0x7f11005c to 0x7f11006a (0x6a minus 0x5c is 14, plus one); they
     * sit between long_screenshot_size_error and the material_ names because 'm' follows 'l' and
     * the digit '3' (51) sorts before the letter 'a' (97).
     */
    public static final int m3_ref_typeface_brand_medium = 0x7f11005c;

    public static final int m3_ref_typeface_brand_regular = 0x7f11005d;

    public static final int m3_ref_typeface_plain_medium = 0x7f11005e;

    public static final int m3_ref_typeface_plain_regular = 0x7f11005f;

    public static final int m3_sys_motion_easing_emphasized = 0x7f110060;

    public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f110061;

    public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f110062;

    public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f110063;

    public static final int m3_sys_motion_easing_legacy = 0x7f110064;

    public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f110065;

    public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f110066;

    public static final int m3_sys_motion_easing_linear = 0x7f110067;

    public static final int m3_sys_motion_easing_standard = 0x7f110068;

    public static final int m3_sys_motion_easing_standard_accelerate = 0x7f110069;

    public static final int m3_sys_motion_easing_standard_decelerate = 0x7f11006a;

    /**
     * The 22 material_ entries run from 0x7f11006b to 0x7f110080; the step from 0x7f11007f to
     * 0x7f110080 is simply the next integer and not a new group, because the whole table counts up
     * by one.
     */
    public static final int material_clock_display_divider = 0x7f11006b;

    public static final int material_clock_toggle_content_description = 0x7f11006c;

    public static final int material_hour_24h_suffix = 0x7f11006d;

    public static final int material_hour_selection = 0x7f11006e;

    public static final int material_hour_suffix = 0x7f11006f;

    public static final int material_minute_selection = 0x7f110070;

    public static final int material_minute_suffix = 0x7f110071;

    public static final int material_motion_easing_accelerated = 0x7f110072;

    public static final int material_motion_easing_decelerated = 0x7f110073;

    public static final int material_motion_easing_emphasized = 0x7f110074;

    public static final int material_motion_easing_linear = 0x7f110075;

    public static final int material_motion_easing_standard = 0x7f110076;

    public static final int material_slider_range_end = 0x7f110077;

    public static final int material_slider_range_start = 0x7f110078;

    public static final int material_slider_value = 0x7f110079;

    public static final int material_timepicker_am = 0x7f11007a;

    public static final int material_timepicker_clock_mode_description = 0x7f11007b;

    public static final int material_timepicker_hour = 0x7f11007c;

    public static final int material_timepicker_minute = 0x7f11007d;

    public static final int material_timepicker_pm = 0x7f11007e;

    public static final int material_timepicker_select_time = 0x7f11007f;

    public static final int material_timepicker_text_input_mode_description = 0x7f110080;

    /**
     * mosaic (0x7f110081) falls between the material_ and mtrl_ names because at the second
     * character 'o' (111) sorts after 'a' (97) and before 't' (116).
     */
    public static final int mosaic = 0x7f110081;

    /**
     * Begins the 62 mtrl_ entries, 0x7f110082 to 0x7f1100bf (0xbf minus 0x82 is 61, plus one), the
     * longest run in this table that shares one prefix.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f110082;

    public static final int mtrl_checkbox_button_icon_path_checked = 0x7f110083;

    public static final int mtrl_checkbox_button_icon_path_group_name = 0x7f110084;

    public static final int mtrl_checkbox_button_icon_path_indeterminate = 0x7f110085;

    public static final int mtrl_checkbox_button_icon_path_name = 0x7f110086;

    public static final int mtrl_checkbox_button_path_checked = 0x7f110087;

    public static final int mtrl_checkbox_button_path_group_name = 0x7f110088;

    public static final int mtrl_checkbox_button_path_name = 0x7f110089;

    public static final int mtrl_checkbox_button_path_unchecked = 0x7f11008a;

    public static final int mtrl_checkbox_state_description_checked = 0x7f11008b;

    public static final int mtrl_checkbox_state_description_indeterminate = 0x7f11008c;

    public static final int mtrl_checkbox_state_description_unchecked = 0x7f11008d;

    public static final int mtrl_chip_close_icon_content_description = 0x7f11008e;

    public static final int mtrl_exceed_max_badge_number_content_description = 0x7f11008f;

    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f110090;

    public static final int mtrl_picker_a11y_next_month = 0x7f110091;

    public static final int mtrl_picker_a11y_prev_month = 0x7f110092;

    public static final int mtrl_picker_announce_current_range_selection = 0x7f110093;

    public static final int mtrl_picker_announce_current_selection = 0x7f110094;

    public static final int mtrl_picker_announce_current_selection_none = 0x7f110095;

    public static final int mtrl_picker_cancel = 0x7f110096;

    public static final int mtrl_picker_confirm = 0x7f110097;

    public static final int mtrl_picker_date_header_selected = 0x7f110098;

    public static final int mtrl_picker_date_header_title = 0x7f110099;

    public static final int mtrl_picker_date_header_unselected = 0x7f11009a;

    public static final int mtrl_picker_day_of_week_column_header = 0x7f11009b;

    public static final int mtrl_picker_end_date_description = 0x7f11009c;

    public static final int mtrl_picker_invalid_format = 0x7f11009d;

    public static final int mtrl_picker_invalid_format_example = 0x7f11009e;

    public static final int mtrl_picker_invalid_format_use = 0x7f11009f;

    public static final int mtrl_picker_invalid_range = 0x7f1100a0;

    public static final int mtrl_picker_navigate_to_current_year_description = 0x7f1100a1;

    public static final int mtrl_picker_navigate_to_year_description = 0x7f1100a2;

    public static final int mtrl_picker_out_of_range = 0x7f1100a3;

    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1100a4;

    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1100a5;

    public static final int mtrl_picker_range_header_selected = 0x7f1100a6;

    public static final int mtrl_picker_range_header_title = 0x7f1100a7;

    public static final int mtrl_picker_range_header_unselected = 0x7f1100a8;

    public static final int mtrl_picker_save = 0x7f1100a9;

    public static final int mtrl_picker_start_date_description = 0x7f1100aa;

    public static final int mtrl_picker_text_input_date_hint = 0x7f1100ab;

    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1100ac;

    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1100ad;

    public static final int mtrl_picker_text_input_day_abbr = 0x7f1100ae;

    public static final int mtrl_picker_text_input_month_abbr = 0x7f1100af;

    public static final int mtrl_picker_text_input_year_abbr = 0x7f1100b0;

    public static final int mtrl_picker_today_description = 0x7f1100b1;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1100b2;

    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1100b3;

    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1100b4;

    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1100b5;

    public static final int mtrl_switch_thumb_group_name = 0x7f1100b6;

    public static final int mtrl_switch_thumb_path_checked = 0x7f1100b7;

    public static final int mtrl_switch_thumb_path_morphing = 0x7f1100b8;

    public static final int mtrl_switch_thumb_path_name = 0x7f1100b9;

    public static final int mtrl_switch_thumb_path_pressed = 0x7f1100ba;

    public static final int mtrl_switch_thumb_path_unchecked = 0x7f1100bb;

    public static final int mtrl_switch_track_decoration_path = 0x7f1100bc;

    public static final int mtrl_switch_track_path = 0x7f1100bd;

    public static final int mtrl_timepicker_cancel = 0x7f1100be;

    public static final int mtrl_timepicker_confirm = 0x7f1100bf;

    /**
     * The count continues unbroken after mtrl_timepicker_confirm at 0x7f1100bf, so subtracting
     * 0x7f110000 from any id here gives its zero-based position; for this entry that is 0xc0, or
     * 192.
     */
    public static final int no_allow_text = 0x7f1100c0;

    public static final int no_network = 0x7f1100c1;

    public static final int no_pic = 0x7f1100c2;

    public static final int no_sd_permission = 0x7f1100c3;

    public static final int no_window = 0x7f1100c4;

    /**
     * nonet (0x7f1100c5) sorts after every no_ name because at the third character 'n' (110)
     * follows '_' (95); like loadimgerror, it has its own id, separate from the similarly named
     * no_network at 0x7f1100c1.
     */
    public static final int nonet = 0x7f1100c5;

    public static final int notice_details = 0x7f1100c6;

    public static final int notification_long_screenshot = 0x7f1100c7;

    public static final int notification_screenshot = 0x7f1100c8;

    public static final int notification_text = 0x7f1100c9;

    public static final int notification_title = 0x7f1100ca;

    public static final int ok_text = 0x7f1100cb;

    public static final int password_toggle_content_description = 0x7f1100cc;

    public static final int path_password_eye = 0x7f1100cd;

    public static final int path_password_eye_mask_strike_through = 0x7f1100ce;

    public static final int path_password_eye_mask_visible = 0x7f1100cf;

    public static final int path_password_strike_through = 0x7f1100d0;

    public static final int permission_cancel_dialog = 0x7f1100d1;

    public static final int permission_ok_dialog = 0x7f1100d2;

    public static final int pop_ok = 0x7f1100d3;

    public static final int pop_tips = 0x7f1100d4;

    public static final int privacy_policy = 0x7f1100d5;

    public static final int privacy_policy_text = 0x7f1100d6;

    public static final int rationale_ask = 0x7f1100d7;

    public static final int rationale_ask_again = 0x7f1100d8;

    public static final int responseerror = 0x7f1100d9;

    public static final int resulterror = 0x7f1100da;

    public static final int rotate_error = 0x7f1100db;

    public static final int rotate_text = 0x7f1100dc;

    /**
     * save_failed (0x7f1100dd), save_ok (0x7f1100de) and save_text (0x7f1100df) differ first at
     * the sixth character, where 'f' comes before 'o' and 'o' before 't', which matches the
     * one-step rise in their values.
     */
    public static final int save_failed = 0x7f1100dd;

    public static final int save_ok = 0x7f1100de;

    public static final int save_text = 0x7f1100df;

    public static final int screenshot_error = 0x7f1100e0;

    public static final int screenshot_failed = 0x7f1100e1;

    public static final int screenshot_helper = 0x7f1100e2;

    public static final int screenshot_sound = 0x7f1100e3;

    public static final int screenshot_success = 0x7f1100e4;

    public static final int screenshot_vibrate = 0x7f1100e5;

    public static final int search_menu_title = 0x7f1100e6;

    public static final int searchbar_scrolling_view_behavior = 0x7f1100e7;

    public static final int searchview_clear_text_content_description = 0x7f1100e8;

    public static final int searchview_navigation_content_description = 0x7f1100e9;

    /**
     * setting begins each of the six names after it, and a shorter name sorts before any longer
     * name it begins, so setting takes 0x7f1100ea and setting_bubble through setting_update take
     * 0x7f1100eb to 0x7f1100f0.
     */
    public static final int setting = 0x7f1100ea;

    public static final int setting_bubble = 0x7f1100eb;

    public static final int setting_comment = 0x7f1100ec;

    public static final int setting_name = 0x7f1100ed;

    public static final int setting_notice = 0x7f1100ee;

    public static final int setting_popup = 0x7f1100ef;

    public static final int setting_update = 0x7f1100f0;

    public static final int share_text = 0x7f1100f1;

    public static final int side_sheet_accessibility_pane_title = 0x7f1100f2;

    public static final int side_sheet_behavior = 0x7f1100f3;

    public static final int skip = 0x7f1100f4;

    public static final int status_bar_notification_info_overflow = 0x7f1100f5;

    public static final int tagging = 0x7f1100f6;

    public static final int title_dialog = 0x7f1100f7;

    public static final int title_settings_dialog = 0x7f1100f8;

    public static final int top_and_bottom = 0x7f1100f9;

    /**
     * Opens the 49 tt_appdownloader_ entries, 0x7f1100fa to 0x7f11012a (0x12a minus 0xfa is 48,
     * plus one); this block carries the table past 0x7f1100ff into 0x7f110100 with no gap.
     */
    public static final int tt_appdownloader_button_cancel_download = 0x7f1100fa;

    public static final int tt_appdownloader_button_queue_for_wifi = 0x7f1100fb;

    public static final int tt_appdownloader_button_start_now = 0x7f1100fc;

    public static final int tt_appdownloader_download_percent = 0x7f1100fd;

    public static final int tt_appdownloader_download_remaining = 0x7f1100fe;

    public static final int tt_appdownloader_download_unknown_title = 0x7f1100ff;

    public static final int tt_appdownloader_duration_hours = 0x7f110100;

    public static final int tt_appdownloader_duration_minutes = 0x7f110101;

    public static final int tt_appdownloader_duration_seconds = 0x7f110102;

    public static final int tt_appdownloader_jump_unknown_source = 0x7f110103;

    public static final int tt_appdownloader_label_cancel = 0x7f110104;

    public static final int tt_appdownloader_label_cancel_directly = 0x7f110105;

    public static final int tt_appdownloader_label_ok = 0x7f110106;

    public static final int tt_appdownloader_label_reserve_wifi = 0x7f110107;

    public static final int tt_appdownloader_notification_download = 0x7f110108;

    public static final int tt_appdownloader_notification_download_complete_open = 0x7f110109;

    public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f11010a;

    public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f11010b;

    public static final int tt_appdownloader_notification_download_continue = 0x7f11010c;

    public static final int tt_appdownloader_notification_download_delete = 0x7f11010d;

    public static final int tt_appdownloader_notification_download_failed = 0x7f11010e;

    public static final int tt_appdownloader_notification_download_install = 0x7f11010f;

    public static final int tt_appdownloader_notification_download_open = 0x7f110110;

    public static final int tt_appdownloader_notification_download_pause = 0x7f110111;

    public static final int tt_appdownloader_notification_download_restart = 0x7f110112;

    public static final int tt_appdownloader_notification_download_resume = 0x7f110113;

    public static final int tt_appdownloader_notification_download_space_failed = 0x7f110114;

    public static final int tt_appdownloader_notification_download_waiting_net = 0x7f110115;

    public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f110116;

    public static final int tt_appdownloader_notification_downloading = 0x7f110117;

    public static final int tt_appdownloader_notification_install_finished_open = 0x7f110118;

    public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f110119;

    public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f11011a;

    public static final int tt_appdownloader_notification_no_internet_error = 0x7f11011b;

    public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f11011c;

    public static final int tt_appdownloader_notification_paused_in_background = 0x7f11011d;

    public static final int tt_appdownloader_notification_pausing = 0x7f11011e;

    public static final int tt_appdownloader_notification_prepare = 0x7f11011f;

    public static final int tt_appdownloader_notification_request_btn_no = 0x7f110120;

    public static final int tt_appdownloader_notification_request_btn_yes = 0x7f110121;

    public static final int tt_appdownloader_notification_request_message = 0x7f110122;

    public static final int tt_appdownloader_notification_request_title = 0x7f110123;

    public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f110124;

    public static final int tt_appdownloader_resume_in_wifi = 0x7f110125;

    public static final int tt_appdownloader_tip = 0x7f110126;

    public static final int tt_appdownloader_wifi_recommended_body = 0x7f110127;

    public static final int tt_appdownloader_wifi_recommended_title = 0x7f110128;

    public static final int tt_appdownloader_wifi_required_body = 0x7f110129;

    public static final int tt_appdownloader_wifi_required_title = 0x7f11012a;

    /**
     * turn_left (0x7f11012b) and turn_right (0x7f11012c) come right after the tt_ block because at
     * the second character 'u' (117) follows 't' (116).
     */
    public static final int turn_left = 0x7f11012b;

    public static final int turn_right = 0x7f11012c;

    public static final int user_agreement = 0x7f11012d;

    public static final int window_text = 0x7f11012e;

    public static final int window_title = 0x7f11012f;

    /**
     * Last entry: 0x7f110130 minus 0x7f110000 is 0x130, or 304, the zero-based index of the 305th
     * field; under the one-step rule, adding a name anywhere before it in sort order would push
     * this value to 0x7f110131.
     */
    public static final int xiaomi_backstage_pop_text = 0x7f110130;

    /**
     * Private and empty, so no other class can create an instance; every member is static, so an
     * instance would have nothing to hold.
     */
    private R$string() {
    }
}
