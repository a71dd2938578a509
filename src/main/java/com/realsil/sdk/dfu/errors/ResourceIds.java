/*
 * Holds fixed integer identifiers for Android string and array resources, split into a string
 * table and an array table, so that code such as ErrorMessages can pass them to Resources calls
 * like getString and obtainTypedArray. Each value is a compile-time constant, so Java copies it
 * into every class that reads it. A change here reaches those callers only after they are
 * recompiled. The hex comment at the end of each line restates the same decimal value, and only
 * the decimal literal is compiled.
 */
package com.realsil.sdk.dfu.errors;

/**
 * The class has only nested static classes of constants and keeps no state, so ids can be read
 * from any thread in any order. Names are used exactly as spelled, including forms such as
 * rtk_dfu_work_mode_slient and rtk_ota_state_oritin, so a search or a new reference must match the
 * spelling here and not a corrected one.
 */
public final class ResourceIds {
    /**
     * String ids are listed in alphabetical order of name, and the values rise in the same order,
     * from 2131755017 at the top to 2131755550 at the bottom. There are gaps where the sequence
     * skips numbers. Every hex comment in this table begins 0x7f10, while those in ArrayIds begin
     * 0x7f03, so no value appears in both tables. A new entry must not reuse a value already
     * present, or two names would fetch the same text.
     */
    public static final class StringIds {
        /**
         * The abc_ entries run without gaps from 2131755017 to 2131755055, each one more than the
         * line above, which gives 39 values for 39 names through abc_toolbar_collapse_description.
         */
        public static final int abc_action_bar_home_description = 2131755017; //0x7f100009
        public static final int abc_action_bar_up_description = 2131755018; //0x7f10000a
        public static final int abc_action_menu_overflow_description = 2131755019; //0x7f10000b
        public static final int abc_action_mode_done = 2131755020; //0x7f10000c
        public static final int abc_activity_chooser_view_see_all = 2131755021; //0x7f10000d
        public static final int abc_activitychooserview_choose_application = 2131755022; //0x7f10000e
        public static final int abc_capital_off = 2131755023; //0x7f10000f
        public static final int abc_capital_on = 2131755024; //0x7f100010
        public static final int abc_font_family_body_1_material = 2131755025; //0x7f100011
        public static final int abc_font_family_body_2_material = 2131755026; //0x7f100012
        public static final int abc_font_family_button_material = 2131755027; //0x7f100013
        public static final int abc_font_family_caption_material = 2131755028; //0x7f100014
        public static final int abc_font_family_display_1_material = 2131755029; //0x7f100015
        public static final int abc_font_family_display_2_material = 2131755030; //0x7f100016
        public static final int abc_font_family_display_3_material = 2131755031; //0x7f100017
        public static final int abc_font_family_display_4_material = 2131755032; //0x7f100018
        public static final int abc_font_family_headline_material = 2131755033; //0x7f100019
        public static final int abc_font_family_menu_material = 2131755034; //0x7f10001a
        public static final int abc_font_family_subhead_material = 2131755035; //0x7f10001b
        public static final int abc_font_family_title_material = 2131755036; //0x7f10001c
        public static final int abc_menu_alt_shortcut_label = 2131755037; //0x7f10001d
        public static final int abc_menu_ctrl_shortcut_label = 2131755038; //0x7f10001e
        public static final int abc_menu_delete_shortcut_label = 2131755039; //0x7f10001f
        public static final int abc_menu_enter_shortcut_label = 2131755040; //0x7f100020
        public static final int abc_menu_function_shortcut_label = 2131755041; //0x7f100021
        public static final int abc_menu_meta_shortcut_label = 2131755042; //0x7f100022
        public static final int abc_menu_shift_shortcut_label = 2131755043; //0x7f100023
        public static final int abc_menu_space_shortcut_label = 2131755044; //0x7f100024
        public static final int abc_menu_sym_shortcut_label = 2131755045; //0x7f100025
        public static final int abc_prepend_shortcut_label = 2131755046; //0x7f100026
        public static final int abc_search_hint = 2131755047; //0x7f100027
        public static final int abc_searchview_description_clear = 2131755048; //0x7f100028
        public static final int abc_searchview_description_query = 2131755049; //0x7f100029
        public static final int abc_searchview_description_search = 2131755050; //0x7f10002a
        public static final int abc_searchview_description_submit = 2131755051; //0x7f10002b
        public static final int abc_searchview_description_voice = 2131755052; //0x7f10002c
        public static final int abc_shareactionprovider_share_with = 2131755053; //0x7f10002d
        public static final int abc_shareactionprovider_share_with_application = 2131755054; //0x7f10002e
        public static final int abc_toolbar_collapse_description = 2131755055; //0x7f10002f
        /**
         * Here the values jump: app_name at 2131755123 is 68 above
         * abc_toolbar_collapse_description. Nothing in this class fills the numbers in between, so
         * a constant's value cannot be worked out from its neighbours. The entries from here down
         * to path_password_strike_through are scattered, with gaps between most of them.
         */
        public static final int app_name = 2131755123; //0x7f100073
        public static final int appbar_scrolling_view_behavior = 2131755124; //0x7f100074
        public static final int bottom_sheet_behavior = 2131755139; //0x7f100083
        public static final int button_ok = 2131755141; //0x7f100085
        public static final int character_counter_content_description = 2131755145; //0x7f100089
        public static final int character_counter_pattern = 2131755146; //0x7f10008a
        public static final int fab_transformation_scrim_behavior = 2131755185; //0x7f1000b1
        public static final int fab_transformation_sheet_behavior = 2131755186; //0x7f1000b2
        public static final int header_title_dfu_file_info = 2131755209; //0x7f1000c9
        public static final int hide_bottom_view_on_scroll_behavior = 2131755213; //0x7f1000cd
        public static final int mtrl_chip_close_icon_content_description = 2131755277; //0x7f10010d
        public static final int password_toggle_content_description = 2131755291; //0x7f10011b
        public static final int path_password_eye = 2131755292; //0x7f10011c
        public static final int path_password_eye_mask_strike_through = 2131755293; //0x7f10011d
        public static final int path_password_eye_mask_visible = 2131755294; //0x7f10011e
        public static final int path_password_strike_through = 2131755295; //0x7f10011f
        /**
         * From here down to rtk_dfu_work_mode_unknown the values form one unbroken run from
         * 2131755324 to 2131755453, which is 130 consecutive values for 130 names. Renumbering
         * this run would shift rtk_dfu_toast_error_message and the four work-mode ids that
         * ErrorMessages reads, so any edit must keep each existing value attached to its name.
         */
        public static final int rtk_dfu_action_disconnect = 2131755324; //0x7f10013c
        public static final int rtk_dfu_action_reset = 2131755325; //0x7f10013d
        public static final int rtk_dfu_action_submit = 2131755326; //0x7f10013e
        public static final int rtk_dfu_bin_indicator_00 = 2131755327; //0x7f10013f
        public static final int rtk_dfu_bin_indicator_01 = 2131755328; //0x7f100140
        public static final int rtk_dfu_bin_indicator_10 = 2131755329; //0x7f100141
        public static final int rtk_dfu_bin_indicator_11 = 2131755330; //0x7f100142
        public static final int rtk_dfu_bin_indicator_undefined = 2131755331; //0x7f100143
        /**
         * The ten connection-state names take 2131755332 through 2131755341, still in alphabetical
         * order. That is why rtk_dfu_connection_state_set_perfered_phy, spelled as it stands,
         * comes last in the group.
         */
        public static final int rtk_dfu_connection_state_connected = 2131755332; //0x7f100144
        public static final int rtk_dfu_connection_state_connecting = 2131755333; //0x7f100145
        public static final int rtk_dfu_connection_state_disconnected = 2131755334; //0x7f100146
        public static final int rtk_dfu_connection_state_disconnecting = 2131755335; //0x7f100147
        public static final int rtk_dfu_connection_state_discovering_services = 2131755336; //0x7f100148
        public static final int rtk_dfu_connection_state_enable_cccd = 2131755337; //0x7f100149
        public static final int rtk_dfu_connection_state_no_device = 2131755338; //0x7f10014a
        public static final int rtk_dfu_connection_state_not_supported = 2131755339; //0x7f10014b
        public static final int rtk_dfu_connection_state_request_mtu = 2131755340; //0x7f10014c
        public static final int rtk_dfu_connection_state_set_perfered_phy = 2131755341; //0x7f10014d
        public static final int rtk_dfu_detail_file_info_sub_file_size = 2131755342; //0x7f10014e
        public static final int rtk_dfu_detail_file_info_sub_file_type = 2131755343; //0x7f10014f
        public static final int rtk_dfu_detail_file_info_sub_file_version = 2131755344; //0x7f100150
        /**
         * The twelve rtk_dfu_fc_ names cover 2131755345 through 2131755356, ending with
         * rtk_dfu_fc_undefined.
         */
        public static final int rtk_dfu_fc_pack_duplicate_bank = 2131755345; //0x7f100151
        public static final int rtk_dfu_fc_pack_loss = 2131755346; //0x7f100152
        public static final int rtk_dfu_fc_pack_loss_app_image = 2131755347; //0x7f100153
        public static final int rtk_dfu_fc_pack_loss_empty = 2131755348; //0x7f100154
        public static final int rtk_dfu_fc_pack_loss_low_version = 2131755349; //0x7f100155
        public static final int rtk_dfu_fc_pack_loss_ota_header = 2131755350; //0x7f100156
        public static final int rtk_dfu_fc_pack_loss_rom_patch = 2131755351; //0x7f100157
        public static final int rtk_dfu_fc_pack_nt = 2131755352; //0x7f100158
        public static final int rtk_dfu_fc_pack_nt_bank_switch = 2131755353; //0x7f100159
        public static final int rtk_dfu_fc_pack_nt_ota_header = 2131755354; //0x7f10015a
        public static final int rtk_dfu_fc_single_nt = 2131755355; //0x7f10015b
        public static final int rtk_dfu_fc_undefined = 2131755356; //0x7f10015c
        /**
         * File content, size, status and type names follow in one run from 2131755357 to
         * 2131755369. The type group's rtk_dfu_file_type_unknown sits at the end because the names
         * are sorted, not grouped by meaning.
         */
        public static final int rtk_dfu_file_content_type_full = 2131755357; //0x7f10015d
        public static final int rtk_dfu_file_size = 2131755358; //0x7f10015e
        public static final int rtk_dfu_file_status_no_file = 2131755359; //0x7f10015f
        public static final int rtk_dfu_file_status_ok = 2131755360; //0x7f100160
        public static final int rtk_dfu_file_type_merge_app = 2131755361; //0x7f100161
        public static final int rtk_dfu_file_type_merge_config_file = 2131755362; //0x7f100162
        public static final int rtk_dfu_file_type_merge_external_flash_image = 2131755363; //0x7f100163
        public static final int rtk_dfu_file_type_merge_patch = 2131755364; //0x7f100164
        public static final int rtk_dfu_file_type_merge_patch_extension = 2131755365; //0x7f100165
        public static final int rtk_dfu_file_type_merge_user_data = 2131755366; //0x7f100166
        public static final int rtk_dfu_file_type_pack = 2131755367; //0x7f100167
        public static final int rtk_dfu_file_type_single = 2131755368; //0x7f100168
        public static final int rtk_dfu_file_type_unknown = 2131755369; //0x7f100169
        public static final int rtk_dfu_file_version_text_detail = 2131755370; //0x7f10016a
        /**
         * rtk_dfu_progress_state_origin and the scanner names fill 2131755371 to 2131755377,
         * directly between the file-version entry above and the state group below.
         */
        public static final int rtk_dfu_progress_state_origin = 2131755371; //0x7f10016b
        public static final int rtk_dfu_scanner_action_cancel = 2131755372; //0x7f10016c
        public static final int rtk_dfu_scanner_action_scan = 2131755373; //0x7f10016d
        public static final int rtk_dfu_scanner_empty = 2131755374; //0x7f10016e
        public static final int rtk_dfu_scanner_subtitle_bonded = 2131755375; //0x7f10016f
        public static final int rtk_dfu_scanner_subtitle_not_bonded = 2131755376; //0x7f100170
        public static final int rtk_dfu_scanner_title = 2131755377; //0x7f100171
        /**
         * The eighteen rtk_dfu_state_ names hold 2131755378 through 2131755395. Because of
         * alphabetical order, rtk_dfu_state_upgrade_success is last and
         * rtk_dfu_state_abort_processing is first, whatever order the states occur in at run time.
         */
        public static final int rtk_dfu_state_abort_processing = 2131755378; //0x7f100172
        public static final int rtk_dfu_state_aborted = 2131755379; //0x7f100173
        public static final int rtk_dfu_state_connect_ota_remote = 2131755380; //0x7f100174
        public static final int rtk_dfu_state_error_processing = 2131755381; //0x7f100175
        public static final int rtk_dfu_state_find_ota_remote = 2131755382; //0x7f100176
        public static final int rtk_dfu_state_hand_over_processing = 2131755383; //0x7f100177
        public static final int rtk_dfu_state_image_active_success = 2131755384; //0x7f100178
        public static final int rtk_dfu_state_initialize = 2131755385; //0x7f100179
        public static final int rtk_dfu_state_known = 2131755386; //0x7f10017a
        public static final int rtk_dfu_state_origin = 2131755387; //0x7f10017b
        public static final int rtk_dfu_state_ota_send_file = 2131755388; //0x7f10017c
        public static final int rtk_dfu_state_pending_active_image = 2131755389; //0x7f10017d
        public static final int rtk_dfu_state_prepare_dfu_processing = 2131755390; //0x7f10017e
        public static final int rtk_dfu_state_remote_enter_ota = 2131755391; //0x7f10017f
        public static final int rtk_dfu_state_start = 2131755392; //0x7f100180
        public static final int rtk_dfu_state_start_active_image = 2131755393; //0x7f100181
        public static final int rtk_dfu_state_start_ota_processing = 2131755394; //0x7f100182
        public static final int rtk_dfu_state_upgrade_success = 2131755395; //0x7f100183
        /**
         * The thirty-six rtk_dfu_text_ names cover 2131755396 through 2131755431 with no gap.
         * Mixed-case names such as rtk_dfu_text_target_Aes_Mode and the appData entries sort
         * within them as written.
         */
        public static final int rtk_dfu_text_battery_level = 2131755396; //0x7f100184
        public static final int rtk_dfu_text_file_ic_type = 2131755397; //0x7f100185
        public static final int rtk_dfu_text_file_image_size = 2131755398; //0x7f100186
        public static final int rtk_dfu_text_file_image_version = 2131755399; //0x7f100187
        public static final int rtk_dfu_text_file_name = 2131755400; //0x7f100188
        public static final int rtk_dfu_text_file_path = 2131755401; //0x7f100189
        public static final int rtk_dfu_text_file_size = 2131755402; //0x7f10018a
        public static final int rtk_dfu_text_file_status = 2131755403; //0x7f10018b
        public static final int rtk_dfu_text_file_type = 2131755404; //0x7f10018c
        public static final int rtk_dfu_text_file_upload_content = 2131755405; //0x7f10018d
        public static final int rtk_dfu_text_imageversion_bit_numer = 2131755406; //0x7f10018e
        public static final int rtk_dfu_text_imageversion_flash_layout_name = 2131755407; //0x7f10018f
        public static final int rtk_dfu_text_imageversion_indicator = 2131755408; //0x7f100190
        public static final int rtk_dfu_text_imageversion_version = 2131755409; //0x7f100191
        public static final int rtk_dfu_text_off = 2131755410; //0x7f100192
        public static final int rtk_dfu_text_on = 2131755411; //0x7f100193
        public static final int rtk_dfu_text_product_id = 2131755412; //0x7f100194
        public static final int rtk_dfu_text_target_Aes_Mode = 2131755413; //0x7f100195
        public static final int rtk_dfu_text_target_appData0_version = 2131755414; //0x7f100196
        public static final int rtk_dfu_text_target_appData1_version = 2131755415; //0x7f100197
        public static final int rtk_dfu_text_target_appData2_version = 2131755416; //0x7f100198
        public static final int rtk_dfu_text_target_appData3_version = 2131755417; //0x7f100199
        public static final int rtk_dfu_text_target_bank = 2131755418; //0x7f10019a
        public static final int rtk_dfu_text_target_bd_address = 2131755419; //0x7f10019b
        public static final int rtk_dfu_text_target_buffer_check_mode = 2131755420; //0x7f10019c
        public static final int rtk_dfu_text_target_device_mac = 2131755421; //0x7f10019d
        public static final int rtk_dfu_text_target_ic_type = 2131755422; //0x7f10019e
        public static final int rtk_dfu_text_target_link_key = 2131755423; //0x7f10019f
        public static final int rtk_dfu_text_target_max_buffer_size = 2131755424; //0x7f1001a0
        public static final int rtk_dfu_text_target_name = 2131755425; //0x7f1001a1
        public static final int rtk_dfu_text_target_old_fw_version = 2131755426; //0x7f1001a2
        public static final int rtk_dfu_text_target_old_patch_version = 2131755427; //0x7f1001a3
        public static final int rtk_dfu_text_target_pactch_bank = 2131755428; //0x7f1001a4
        public static final int rtk_dfu_text_target_patch_extend_version = 2131755429; //0x7f1001a5
        public static final int rtk_dfu_text_target_update_mechanism = 2131755430; //0x7f1001a6
        public static final int rtk_dfu_text_vendor_id = 2131755431; //0x7f1001a7
        public static final int rtk_dfu_title_device_info = 2131755432; //0x7f1001a8
        public static final int rtk_dfu_title_file_content = 2131755433; //0x7f1001a9
        public static final int rtk_dfu_title_work_mode = 2131755434; //0x7f1001aa
        /**
         * The toast group runs from 2131755435 to 2131755444, with rtk_dfu_toast_error_message at
         * 2131755439 in its sorted place.
         */
        public static final int rtk_dfu_toast_bt_enabled = 2131755435; //0x7f1001ab
        public static final int rtk_dfu_toast_bt_not_enabled = 2131755436; //0x7f1001ac
        public static final int rtk_dfu_toast_connect_device = 2131755437; //0x7f1001ad
        public static final int rtk_dfu_toast_connection_error_message = 2131755438; //0x7f1001ae
        /**
         * Both lookups in ErrorMessages pass this id to getString and hand the result to
         * String.format with three String arguments: the code text, the short text and the
         * description. For a matched status of 256 that first argument is "0x0100(256)", and on a
         * miss the last two arguments are "null", so the pattern must accept three arguments in
         * that order.
         */
        public static final int rtk_dfu_toast_error_message = 2131755439; //0x7f1001af
        public static final int rtk_dfu_toast_no_ble = 2131755440; //0x7f1001b0
        public static final int rtk_dfu_toast_no_device = 2131755441; //0x7f1001b1
        public static final int rtk_dfu_toast_operation_failed = 2131755442; //0x7f1001b2
        public static final int rtk_dfu_toast_ota_is_processing = 2131755443; //0x7f1001b3
        public static final int rtk_dfu_toast_ota_is_processing_exist = 2131755444; //0x7f1001b4
        public static final int rtk_dfu_unknown_device = 2131755445; //0x7f1001b5
        public static final int rtk_dfu_update_mechanism_all_in_one = 2131755446; //0x7f1001b6
        public static final int rtk_dfu_update_mechanism_all_in_one_with_buffer = 2131755447; //0x7f1001b7
        public static final int rtk_dfu_update_mechanism_one_by_one = 2131755448; //0x7f1001b8
        /**
         * The static block in ErrorMessages pairs these ids with codes: extension 2131755449 with
         * 17, normal 2131755450 with 0, silent_no_temp 2131755451 with 18 and slient 2131755452
         * with 16. rtk_dfu_work_mode_unknown, at 2131755453, closes the unbroken rtk_dfu_ run.
         */
        public static final int rtk_dfu_work_mode_extension = 2131755449; //0x7f1001b9
        public static final int rtk_dfu_work_mode_normal = 2131755450; //0x7f1001ba
        public static final int rtk_dfu_work_mode_silent_no_temp = 2131755451; //0x7f1001bb
        public static final int rtk_dfu_work_mode_slient = 2131755452; //0x7f1001bc
        public static final int rtk_dfu_work_mode_unknown = 2131755453; //0x7f1001bd
        /**
         * After a skip of two numbers, the fourteen rtk_ota_state_ names run from 2131755456 to
         * 2131755469 in sorted order.
         */
        public static final int rtk_ota_state_bind_service = 2131755456; //0x7f1001c0
        public static final int rtk_ota_state_connecting = 2131755457; //0x7f1001c1
        public static final int rtk_ota_state_discover_service = 2131755458; //0x7f1001c2
        public static final int rtk_ota_state_init_ok = 2131755459; //0x7f1001c3
        public static final int rtk_ota_state_known = 2131755460; //0x7f1001c4
        public static final int rtk_ota_state_oritin = 2131755461; //0x7f1001c5
        public static final int rtk_ota_state_ota_processing = 2131755462; //0x7f1001c6
        public static final int rtk_ota_state_pending_discover_service = 2131755463; //0x7f1001c7
        public static final int rtk_ota_state_prepared = 2131755464; //0x7f1001c8
        public static final int rtk_ota_state_preparing = 2131755465; //0x7f1001c9
        public static final int rtk_ota_state_process_pair_request = 2131755466; //0x7f1001ca
        public static final int rtk_ota_state_read_battery_info = 2131755467; //0x7f1001cb
        public static final int rtk_ota_state_read_device_info = 2131755468; //0x7f1001cc
        public static final int rtk_ota_state_read_image_info = 2131755469; //0x7f1001cd
        /**
         * The last three string ids are scattered at 2131755481, 2131755534 and 2131755550, so the
         * table ends with status_bar_notification_info_overflow as its highest value.
         */
        public static final int rtk_subfile_type_undefined = 2131755481; //0x7f1001d9
        public static final int search_menu_title = 2131755534; //0x7f10020e
        public static final int status_bar_notification_info_overflow = 2131755550; //0x7f10021e
    }

    /**
     * Array ids rise from 2130903043 to 2130903105 with a single gap of three numbers between the
     * connection group and the error group. Each parent entry is opened with obtainTypedArray and
     * read item by item through getResourceId. If an item there is not a resource, -1 comes back
     * and the getStringArray call on it throws.
     */
    public static final class ArrayIds {
        /**
         * getConnectionErrorMessage opens this id as a typed array. Every item must be a string
         * array with at least three entries whose first is a decimal code. The parent sits at
         * 2130903043, and its seven numbered siblings follow at 2130903044 through 2130903050.
         */
        public static final int connection_error_code = 2130903043; //0x7f030003
        public static final int connection_error_code_0 = 2130903044; //0x7f030004
        public static final int connection_error_code_1 = 2130903045; //0x7f030005
        public static final int connection_error_code_2 = 2130903046; //0x7f030006
        public static final int connection_error_code_3 = 2130903047; //0x7f030007
        public static final int connection_error_code_4 = 2130903048; //0x7f030008
        public static final int connection_error_code_5 = 2130903049; //0x7f030009
        public static final int connection_error_code_6 = 2130903050; //0x7f03000a
        /**
         * getErrorMessage opens this id in the same way. Its 51 numbered siblings occupy
         * 2130903055 to 2130903105, one value apart, so the error group spans 52 ids from the
         * parent to error_code_767.
         */
        public static final int error_code = 2130903054; //0x7f03000e
        /**
         * Suffixes sort as text and not as numbers, so error_code_1028 comes before
         * error_code_256. The values rise in that textual order. The lookup methods reach these
         * rows through the parent array's items rather than through these constants, so the row
         * order they scan is set by the parent array and not by this list.
         */
        public static final int error_code_1028 = 2130903055; //0x7f03000f
        public static final int error_code_1153 = 2130903056; //0x7f030010
        public static final int error_code_1157 = 2130903057; //0x7f030011
        public static final int error_code_2048 = 2130903058; //0x7f030012
        public static final int error_code_2056 = 2130903059; //0x7f030013
        public static final int error_code_2067 = 2130903060; //0x7f030014
        public static final int error_code_2177 = 2130903061; //0x7f030015
        public static final int error_code_2181 = 2130903062; //0x7f030016
        public static final int error_code_2305 = 2130903063; //0x7f030017
        /**
         * The names error_code_256 through error_code_282 form 27 consecutive suffixes, and their
         * values run 2130903064 to 2130903090, one per line with no gap.
         */
        public static final int error_code_256 = 2130903064; //0x7f030018
        public static final int error_code_257 = 2130903065; //0x7f030019
        public static final int error_code_258 = 2130903066; //0x7f03001a
        public static final int error_code_259 = 2130903067; //0x7f03001b
        public static final int error_code_260 = 2130903068; //0x7f03001c
        public static final int error_code_261 = 2130903069; //0x7f03001d
        public static final int error_code_262 = 2130903070; //0x7f03001e
        public static final int error_code_263 = 2130903071; //0x7f03001f
        public static final int error_code_264 = 2130903072; //0x7f030020
        public static final int error_code_265 = 2130903073; //0x7f030021
        public static final int error_code_266 = 2130903074; //0x7f030022
        public static final int error_code_267 = 2130903075; //0x7f030023
        public static final int error_code_268 = 2130903076; //0x7f030024
        public static final int error_code_269 = 2130903077; //0x7f030025
        public static final int error_code_270 = 2130903078; //0x7f030026
        public static final int error_code_271 = 2130903079; //0x7f030027
        public static final int error_code_272 = 2130903080; //0x7f030028
        public static final int error_code_273 = 2130903081; //0x7f030029
        public static final int error_code_274 = 2130903082; //0x7f03002a
        public static final int error_code_275 = 2130903083; //0x7f03002b
        public static final int error_code_276 = 2130903084; //0x7f03002c
        public static final int error_code_277 = 2130903085; //0x7f03002d
        public static final int error_code_278 = 2130903086; //0x7f03002e
        public static final int error_code_279 = 2130903087; //0x7f03002f
        public static final int error_code_280 = 2130903088; //0x7f030030
        public static final int error_code_281 = 2130903089; //0x7f030031
        public static final int error_code_282 = 2130903090; //0x7f030032
        /**
         * The 4097 to 4128 suffixes take ten values from 2130903091 to 2130903100 and sort after
         * the 282 block because "4" follows "2" as a character.
         */
        public static final int error_code_4097 = 2130903091; //0x7f030033
        public static final int error_code_4098 = 2130903092; //0x7f030034
        public static final int error_code_4099 = 2130903093; //0x7f030035
        public static final int error_code_4100 = 2130903094; //0x7f030036
        public static final int error_code_4101 = 2130903095; //0x7f030037
        public static final int error_code_4102 = 2130903096; //0x7f030038
        public static final int error_code_4112 = 2130903097; //0x7f030039
        public static final int error_code_4113 = 2130903098; //0x7f03003a
        public static final int error_code_4114 = 2130903099; //0x7f03003b
        public static final int error_code_4128 = 2130903100; //0x7f03003c
        /**
         * The three-digit suffixes starting with 5 and 7 close the table: error_code_514 at
         * 2130903101 up to error_code_767 at 2130903105, the highest array id here.
         */
        public static final int error_code_514 = 2130903101; //0x7f03003d
        public static final int error_code_517 = 2130903102; //0x7f03003e
        public static final int error_code_520 = 2130903103; //0x7f03003f
        public static final int error_code_766 = 2130903104; //0x7f030040
        public static final int error_code_767 = 2130903105; //0x7f030041
    }
}
