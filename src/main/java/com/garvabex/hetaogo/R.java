package com.garvabex.hetaogo;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131361792;
        public static final int write_launcher = 2131361793;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int abc_action_bar_title_item = 2131296256;
        public static final int abc_action_bar_up_container = 2131296257;
        public static final int abc_action_menu_item_layout = 2131296258;
        public static final int abc_action_menu_layout = 2131296259;
        public static final int abc_action_mode_bar = 2131296260;
        public static final int abc_action_mode_close_item_material = 2131296261;
        public static final int abc_activity_chooser_view = 2131296262;
        public static final int abc_activity_chooser_view_list_item = 2131296263;
        public static final int abc_alert_dialog_button_bar_material = 2131296264;
        public static final int abc_alert_dialog_material = 2131296265;
        public static final int abc_alert_dialog_title_material = 2131296266;
        public static final int abc_cascading_menu_item_layout = 2131296267;
        public static final int abc_dialog_title_material = 2131296268;
        public static final int abc_expanded_menu_layout = 2131296269;
        public static final int abc_list_menu_item_checkbox = 2131296270;
        public static final int abc_list_menu_item_icon = 2131296271;
        public static final int abc_list_menu_item_layout = 2131296272;
        public static final int abc_list_menu_item_radio = 2131296273;
        public static final int abc_popup_menu_header_item_layout = 2131296274;
        public static final int abc_popup_menu_item_layout = 2131296275;
        public static final int abc_screen_content_include = 2131296276;
        public static final int abc_screen_simple = 2131296277;
        public static final int abc_screen_simple_overlay_action_mode = 2131296278;
        public static final int abc_screen_toolbar = 2131296279;
        public static final int abc_search_dropdown_item_icons_2line = 2131296280;
        public static final int abc_search_view = 2131296281;
        public static final int abc_select_dialog_material = 2131296282;
        public static final int abc_tooltip = 2131296283;
        public static final int notification_action = 2131296284;
        public static final int notification_action_tombstone = 2131296285;
        public static final int notification_template_custom_big = 2131296286;
        public static final int notification_template_icon_group = 2131296287;
        public static final int notification_template_part_chronometer = 2131296288;
        public static final int notification_template_part_time = 2131296289;
        public static final int select_dialog_item_material = 2131296290;
        public static final int select_dialog_multichoice_material = 2131296291;
        public static final int select_dialog_singlechoice_material = 2131296292;
        public static final int sensors_analytics_debug_mode_dialog_content = 2131296293;
        public static final int sensors_analytics_dialog_loading = 2131296294;
        public static final int sensors_analytics_verification_code = 2131296295;
        public static final int support_simple_spinner_dropdown_item = 2131296296;

        private layout() {
        }
    }

    public static final class string {
        public static final int abc_action_bar_home_description = 2131427328;
        public static final int abc_action_bar_up_description = 2131427329;
        public static final int abc_action_menu_overflow_description = 2131427330;
        public static final int abc_action_mode_done = 2131427331;
        public static final int abc_activity_chooser_view_see_all = 2131427332;
        public static final int abc_activitychooserview_choose_application = 2131427333;
        public static final int abc_capital_off = 2131427334;
        public static final int abc_capital_on = 2131427335;
        public static final int abc_font_family_body_1_material = 2131427336;
        public static final int abc_font_family_body_2_material = 2131427337;
        public static final int abc_font_family_button_material = 2131427338;
        public static final int abc_font_family_caption_material = 2131427339;
        public static final int abc_font_family_display_1_material = 2131427340;
        public static final int abc_font_family_display_2_material = 2131427341;
        public static final int abc_font_family_display_3_material = 2131427342;
        public static final int abc_font_family_display_4_material = 2131427343;
        public static final int abc_font_family_headline_material = 2131427344;
        public static final int abc_font_family_menu_material = 2131427345;
        public static final int abc_font_family_subhead_material = 2131427346;
        public static final int abc_font_family_title_material = 2131427347;
        public static final int abc_menu_alt_shortcut_label = 2131427348;
        public static final int abc_menu_ctrl_shortcut_label = 2131427349;
        public static final int abc_menu_delete_shortcut_label = 2131427350;
        public static final int abc_menu_enter_shortcut_label = 2131427351;
        public static final int abc_menu_function_shortcut_label = 2131427352;
        public static final int abc_menu_meta_shortcut_label = 2131427353;
        public static final int abc_menu_shift_shortcut_label = 2131427354;
        public static final int abc_menu_space_shortcut_label = 2131427355;
        public static final int abc_menu_sym_shortcut_label = 2131427356;
        public static final int abc_prepend_shortcut_label = 2131427357;
        public static final int abc_search_hint = 2131427358;
        public static final int abc_searchview_description_clear = 2131427359;
        public static final int abc_searchview_description_query = 2131427360;
        public static final int abc_searchview_description_search = 2131427361;
        public static final int abc_searchview_description_submit = 2131427362;
        public static final int abc_searchview_description_voice = 2131427363;
        public static final int abc_shareactionprovider_share_with = 2131427364;
        public static final int abc_shareactionprovider_share_with_application = 2131427365;
        public static final int abc_toolbar_collapse_description = 2131427366;
        public static final int app_name = 2131427367;
        public static final int done = 2131427368;
        public static final int go = 2131427369;
        public static final int next = 2131427370;
        public static final int search = 2131427371;
        public static final int search_menu_title = 2131427372;
        public static final int send = 2131427373;
        public static final int status_bar_notification_info_overflow = 2131427374;

        private string() {
        }
    }

    public static final class xml {
        public static final int filepaths = 2131623936;

        private xml() {
        }
    }
}
