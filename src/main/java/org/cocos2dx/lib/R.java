package org.cocos2dx.lib;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int sensors_analytics_debug_mode_dialog_content = 2131296293;
        public static final int sensors_analytics_dialog_loading = 2131296294;
        public static final int sensors_analytics_verification_code = 2131296295;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131427442;

        public static final int search = 2131427469;
        public static final int go = 2131427454;

        public static final int send = 2131427471;
        public static final int next = 2131427456;
        public static final int done = 2131427443;
        public static final int ijkplayer_dummy = 2131427455;
        public static final int sensors_analytics_ad_channel = 2131427472;
        public static final int sensors_analytics_ad_create_link_callback_missing = 2131427473;
        public static final int sensors_analytics_ad_create_link_channel_name_missing = 2131427474;
        public static final int sensors_analytics_ad_create_link_common_redirect_url_missing = 2131427475;
        public static final int sensors_analytics_ad_create_link_custom_url_error = 2131427476;
        public static final int sensors_analytics_ad_create_link_no_network = 2131427477;
        public static final int sensors_analytics_ad_create_link_response_data_error = 2131427478;
        public static final int sensors_analytics_ad_create_link_success = 2131427479;
        public static final int sensors_analytics_ad_create_link_template_id_missing = 2131427480;
        public static final int sensors_analytics_ad_create_link_token_missing = 2131427481;
        public static final int sensors_analytics_ad_dialog_activate = 2131427482;
        public static final int sensors_analytics_ad_dialog_cancel = 2131427483;
        public static final int sensors_analytics_ad_dialog_content = 2131427484;
        public static final int sensors_analytics_ad_dialog_ok = 2131427485;
        public static final int sensors_analytics_ad_dialog_starting = 2131427486;
        public static final int sensors_analytics_ad_dialog_title = 2131427487;
        public static final int sensors_analytics_ad_error_debug_fail_content = 2131427488;
        public static final int sensors_analytics_ad_error_debug_fail_title = 2131427489;
        public static final int sensors_analytics_ad_error_network = 2131427490;
        public static final int sensors_analytics_ad_error_project = 2131427491;
        public static final int sensors_analytics_ad_error_request = 2131427492;
        public static final int sensors_analytics_ad_error_retry = 2131427493;
        public static final int sensors_analytics_ad_error_url = 2131427494;
        public static final int sensors_analytics_ad_error_whitelist = 2131427495;
        public static final int sensors_analytics_ad_listener = 2131427496;
        public static final int sensors_analytics_ad_whitelist_platform_error = 2131427497;
        public static final int sensors_analytics_ad_whitelist_project_error = 2131427498;
        public static final int sensors_analytics_ad_whitelist_request_falied = 2131427499;
        public static final int sensors_analytics_ad_whitelist_request_success = 2131427500;
        public static final int sensors_analytics_common_cancel = 2131427501;
        public static final int sensors_analytics_common_continue = 2131427502;
        public static final int sensors_analytics_common_no = 2131427503;
        public static final int sensors_analytics_common_ok = 2131427504;
        public static final int sensors_analytics_common_title = 2131427505;
        public static final int sensors_analytics_debug_and_track = 2131427506;
        public static final int sensors_analytics_debug_name_default = 2131427507;
        public static final int sensors_analytics_debug_name_only = 2131427508;
        public static final int sensors_analytics_debug_name_track = 2131427509;
        public static final int sensors_analytics_debug_only = 2131427510;
        public static final int sensors_analytics_debug_tip_off = 2131427511;
        public static final int sensors_analytics_debug_tip_only = 2131427512;
        public static final int sensors_analytics_debug_tip_track = 2131427513;
        public static final int sensors_analytics_debug_view_title = 2131427514;
        public static final int sensors_analytics_encrypt_disable = 2131427515;
        public static final int sensors_analytics_encrypt_fail = 2131427516;
        public static final int sensors_analytics_encrypt_key_null = 2131427517;
        public static final int sensors_analytics_encrypt_pass = 2131427518;
        public static final int sensors_analytics_encrypt_verify_fail_type = 2131427520;
        public static final int sensors_analytics_encrypt_verify_fail_version = 2131427521;
        public static final int sensors_analytics_heatmap = 2131427522;
        public static final int sensors_analytics_heatmap_dialog_error = 2131427523;
        public static final int sensors_analytics_heatmap_mobile_name = 2131427524;
        public static final int sensors_analytics_heatmap_network_fail = 2131427525;
        public static final int sensors_analytics_heatmap_sdk_fail = 2131427526;
        public static final int sensors_analytics_heatmap_wifi_name = 2131427527;
        public static final int sensors_analytics_popwindow_fail = 2131427528;
        public static final int sensors_analytics_remote_config = 2131427529;
        public static final int sensors_analytics_remote_fail = 2131427530;
        public static final int sensors_analytics_remote_other_error = 2131427531;
        public static final int sensors_analytics_remote_succeed = 2131427532;
        public static final int sensors_analytics_remote_tip_error_appid = 2131427533;
        public static final int sensors_analytics_remote_tip_error_disable_network = 2131427534;
        public static final int sensors_analytics_remote_tip_error_disable_remote = 2131427535;
        public static final int sensors_analytics_remote_tip_error_network = 2131427536;
        public static final int sensors_analytics_remote_tip_error_os = 2131427537;
        public static final int sensors_analytics_remote_tip_error_project = 2131427538;
        public static final int sensors_analytics_remote_tip_error_qrcode = 2131427539;
        public static final int sensors_analytics_remote_version_error = 2131427540;
        public static final int sensors_analytics_remote_version_tip = 2131427541;
        public static final int sensors_analytics_visual = 2131427542;
        public static final int sensors_analytics_visual_appid_error = 2131427543;
        public static final int sensors_analytics_visual_cache_error = 2131427544;
        public static final int sensors_analytics_visual_cache_no_property_error = 2131427545;
        public static final int sensors_analytics_visual_code_loading = 2131427546;
        public static final int sensors_analytics_visual_code_title = 2131427547;
        public static final int sensors_analytics_visual_config_error = 2131427548;
        public static final int sensors_analytics_visual_dialog_error = 2131427549;
        public static final int sensors_analytics_visual_event_error = 2131427550;
        public static final int sensors_analytics_visual_getProperty_error = 2131427551;
        public static final int sensors_analytics_visual_mobile_name = 2131427553;
        public static final int sensors_analytics_visual_network_fail = 2131427554;
        public static final int sensors_analytics_visual_other_error = 2131427555;
        public static final int sensors_analytics_visual_parseProperty_error = 2131427556;
        public static final int sensors_analytics_visual_property_error = 2131427557;
        public static final int sensors_analytics_visual_property_switch_error = 2131427558;
        public static final int sensors_analytics_visual_regex_error = 2131427559;
        public static final int sensors_analytics_visual_sa_flutter_error = 2131427560;
        public static final int sensors_analytics_visual_sa_h5 = 2131427561;
        public static final int sensors_analytics_visual_sa_h5_error = 2131427562;
        public static final int sensors_analytics_visual_sa_h5_error_link = 2131427563;
        public static final int sensors_analytics_visual_sdk_fail = 2131427564;
        public static final int sensors_analytics_visual_switch_error = 2131427565;
        public static final int sensors_analytics_visual_wifi_name = 2131427566;
    }

    public static final class id {
        private id() {
        }

        public static final int sensors_analytics_debug_mode_cancel = 2131165296;
        public static final int sensors_analytics_debug_mode_message = 2131165297;
        public static final int sensors_analytics_debug_mode_only = 2131165298;
        public static final int sensors_analytics_debug_mode_title = 2131165299;
        public static final int sensors_analytics_debug_mode_track = 2131165300;
        public static final int sensors_analytics_loading = 2131165301;
        public static final int sensors_analytics_pairing_code = 2131165302;
        public static final int sensors_analytics_rotate_layout = 2131165303;
        public static final int sensors_analytics_tag_view_activity = 2131165304;
        public static final int sensors_analytics_tag_view_fragment_name = 2131165306;
        public static final int sensors_analytics_tag_view_fragment_name2 = 2131165307;
        public static final int sensors_analytics_tag_view_id = 2131165308;
        public static final int sensors_analytics_tag_view_ignored = 2131165309;
        public static final int sensors_analytics_tag_view_keyboard = 2131165310;
        public static final int sensors_analytics_tag_view_onclick_timestamp = 2131165311;
        public static final int sensors_analytics_tag_view_properties = 2131165312;
        public static final int sensors_analytics_tag_view_rn_key = 2131165313;
        public static final int sensors_analytics_tag_view_value = 2131165314;
        public static final int sensors_analytics_tag_view_webview = 2131165315;
        public static final int sensors_analytics_tag_view_webview_visual = 2131165316;
        public static final int sensors_analytics_verification_code_title = 2131165317;
        public static final int sensorsdata_analytics_loading_image1 = 2131165318;
        public static final int sensorsdata_analytics_loading_image2 = 2131165319;
        public static final int sensorsdata_analytics_loading_image3 = 2131165320;
        public static final int sensorsdata_analytics_loading_image4 = 2131165321;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131623937;
    }
}
