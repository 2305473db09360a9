package com.sensorsdata.analytics.android.sdk;

public final class R {

  private R() {}

  public static final class id {
    public static final int sensors_analytics_loading = 0x7f070075;
    public static final int sensors_analytics_tag_view_activity = 0x7f070078;
    public static final int sensors_analytics_tag_view_fragment_name = 0x7f07007a;
    public static final int sensors_analytics_tag_view_ignored = 0x7f07007d;
    public static final int sensors_analytics_tag_view_webview = 0x7f070083;
    public static final int sensors_analytics_tag_view_id = 0x7f07007c;
    public static final int sensors_analytics_tag_view_fragment_name2 = 0x7f07007b;
    public static final int sensors_analytics_tag_view_rn_key = 0x7f070081;
    public static final int sensorsdata_analytics_loading_image1 = 0x7f070086;
    public static final int sensorsdata_analytics_loading_image2 = 0x7f070087;
    public static final int sensorsdata_analytics_loading_image3 = 0x7f070088;
    public static final int sensorsdata_analytics_loading_image4 = 0x7f070089;
    public static final int sensors_analytics_debug_mode_cancel = 0x7f070070;
    public static final int sensors_analytics_debug_mode_message = 0x7f070071;
    public static final int sensors_analytics_debug_mode_only = 0x7f070072;
    public static final int sensors_analytics_debug_mode_title = 0x7f070073;
    public static final int sensors_analytics_debug_mode_track = 0x7f070074;
    public static final int sensors_analytics_rotate_layout = 0x7f070077;

    private id() {}
  }

  public static final class layout {
    public static final int sensors_analytics_debug_mode_dialog_content = 0x7f090025;
    public static final int sensors_analytics_dialog_loading = 0x7f090026;

    private layout() {}
  }

  public static final class string {
    public static final int sensors_analytics_ad_channel = 0x7f0b0090;
    public static final int sensors_analytics_ad_create_link_callback_missing = 0x7f0b0091;
    public static final int sensors_analytics_ad_create_link_channel_name_missing = 0x7f0b0092;
    public static final int sensors_analytics_ad_create_link_common_redirect_url_missing = 0x7f0b0093;
    public static final int sensors_analytics_ad_create_link_custom_url_error = 0x7f0b0094;
    public static final int sensors_analytics_ad_create_link_no_network = 0x7f0b0095;
    public static final int sensors_analytics_ad_create_link_response_data_error = 0x7f0b0096;
    public static final int sensors_analytics_ad_create_link_success = 0x7f0b0097;
    public static final int sensors_analytics_ad_create_link_template_id_missing = 0x7f0b0098;
    public static final int sensors_analytics_ad_create_link_token_missing = 0x7f0b0099;
    public static final int sensors_analytics_ad_dialog_activate = 0x7f0b009a;
    public static final int sensors_analytics_ad_dialog_cancel = 0x7f0b009b;
    public static final int sensors_analytics_ad_dialog_content = 0x7f0b009c;
    public static final int sensors_analytics_ad_dialog_ok = 0x7f0b009d;
    public static final int sensors_analytics_ad_dialog_starting = 0x7f0b009e;
    public static final int sensors_analytics_ad_dialog_title = 0x7f0b009f;
    public static final int sensors_analytics_ad_error_debug_fail_content = 0x7f0b00a0;
    public static final int sensors_analytics_ad_error_debug_fail_title = 0x7f0b00a1;
    public static final int sensors_analytics_ad_error_network = 0x7f0b00a2;
    public static final int sensors_analytics_ad_error_project = 0x7f0b00a3;
    public static final int sensors_analytics_ad_error_request = 0x7f0b00a4;
    public static final int sensors_analytics_ad_error_retry = 0x7f0b00a5;
    public static final int sensors_analytics_ad_error_url = 0x7f0b00a6;
    public static final int sensors_analytics_ad_error_whitelist = 0x7f0b00a7;
    public static final int sensors_analytics_ad_listener = 0x7f0b00a8;
    public static final int sensors_analytics_ad_whitelist_platform_error = 0x7f0b00a9;
    public static final int sensors_analytics_ad_whitelist_project_error = 0x7f0b00aa;
    public static final int sensors_analytics_ad_whitelist_request_falied = 0x7f0b00ab;
    public static final int sensors_analytics_ad_whitelist_request_success = 0x7f0b00ac;
    public static final int sensors_analytics_common_cancel = 0x7f0b00ad;
    public static final int sensors_analytics_common_continue = 0x7f0b00ae;
    public static final int sensors_analytics_common_no = 0x7f0b00af;
    public static final int sensors_analytics_common_ok = 0x7f0b00b0;
    public static final int sensors_analytics_common_title = 0x7f0b00b1;
    public static final int sensors_analytics_debug_and_track = 0x7f0b00b2;
    public static final int sensors_analytics_debug_name_default = 0x7f0b00b3;
    public static final int sensors_analytics_debug_name_only = 0x7f0b00b4;
    public static final int sensors_analytics_debug_name_track = 0x7f0b00b5;
    public static final int sensors_analytics_debug_only = 0x7f0b00b6;
    public static final int sensors_analytics_debug_tip_off = 0x7f0b00b7;
    public static final int sensors_analytics_debug_tip_only = 0x7f0b00b8;
    public static final int sensors_analytics_debug_tip_track = 0x7f0b00b9;
    public static final int sensors_analytics_debug_view_title = 0x7f0b00ba;
    public static final int sensors_analytics_encrypt_disable = 0x7f0b00bb;
    public static final int sensors_analytics_encrypt_fail = 0x7f0b00bc;
    public static final int sensors_analytics_encrypt_key_null = 0x7f0b00bd;
    public static final int sensors_analytics_encrypt_pass = 0x7f0b00be;
    public static final int sensors_analytics_encrypt_sdk_fail = 0x7f0b00bf;
    public static final int sensors_analytics_encrypt_verify_fail_type = 0x7f0b00c0;
    public static final int sensors_analytics_encrypt_verify_fail_version = 0x7f0b00c1;
    public static final int sensors_analytics_heatmap = 0x7f0b00c2;
    public static final int sensors_analytics_heatmap_dialog_error = 0x7f0b00c3;
    public static final int sensors_analytics_heatmap_mobile_name = 0x7f0b00c4;
    public static final int sensors_analytics_heatmap_network_fail = 0x7f0b00c5;
    public static final int sensors_analytics_heatmap_sdk_fail = 0x7f0b00c6;
    public static final int sensors_analytics_heatmap_wifi_name = 0x7f0b00c7;
    public static final int sensors_analytics_popwindow_fail = 0x7f0b00c8;
    public static final int sensors_analytics_remote_config = 0x7f0b00c9;
    public static final int sensors_analytics_remote_fail = 0x7f0b00ca;
    public static final int sensors_analytics_remote_other_error = 0x7f0b00cb;
    public static final int sensors_analytics_remote_succeed = 0x7f0b00cc;
    public static final int sensors_analytics_remote_tip_error_appid = 0x7f0b00cd;
    public static final int sensors_analytics_remote_tip_error_disable_network = 0x7f0b00ce;
    public static final int sensors_analytics_remote_tip_error_disable_remote = 0x7f0b00cf;
    public static final int sensors_analytics_remote_tip_error_network = 0x7f0b00d0;
    public static final int sensors_analytics_remote_tip_error_os = 0x7f0b00d1;
    public static final int sensors_analytics_remote_tip_error_project = 0x7f0b00d2;
    public static final int sensors_analytics_remote_tip_error_qrcode = 0x7f0b00d3;
    public static final int sensors_analytics_remote_version_error = 0x7f0b00d4;
    public static final int sensors_analytics_remote_version_tip = 0x7f0b00d5;
    public static final int sensors_analytics_visual = 0x7f0b00d6;
    public static final int sensors_analytics_visual_appid_error = 0x7f0b00d7;
    public static final int sensors_analytics_visual_cache_error = 0x7f0b00d8;
    public static final int sensors_analytics_visual_cache_no_property_error = 0x7f0b00d9;
    public static final int sensors_analytics_visual_code_loading = 0x7f0b00da;
    public static final int sensors_analytics_visual_code_title = 0x7f0b00db;
    public static final int sensors_analytics_visual_config_error = 0x7f0b00dc;
    public static final int sensors_analytics_visual_dialog_error = 0x7f0b00dd;
    public static final int sensors_analytics_visual_event_error = 0x7f0b00de;
    public static final int sensors_analytics_visual_getProperty_error = 0x7f0b00df;
    public static final int sensors_analytics_visual_heatmap_sdk_fail = 0x7f0b00e0;
    public static final int sensors_analytics_visual_mobile_name = 0x7f0b00e1;
    public static final int sensors_analytics_visual_network_fail = 0x7f0b00e2;
    public static final int sensors_analytics_visual_other_error = 0x7f0b00e3;
    public static final int sensors_analytics_visual_parseProperty_error = 0x7f0b00e4;
    public static final int sensors_analytics_visual_property_error = 0x7f0b00e5;
    public static final int sensors_analytics_visual_property_switch_error = 0x7f0b00e6;
    public static final int sensors_analytics_visual_regex_error = 0x7f0b00e7;
    public static final int sensors_analytics_visual_sa_flutter_error = 0x7f0b00e8;
    public static final int sensors_analytics_visual_sa_h5 = 0x7f0b00e9;
    public static final int sensors_analytics_visual_sa_h5_error = 0x7f0b00ea;
    public static final int sensors_analytics_visual_sa_h5_error_link = 0x7f0b00eb;
    public static final int sensors_analytics_visual_sdk_fail = 0x7f0b00ec;
    public static final int sensors_analytics_visual_switch_error = 0x7f0b00ed;
    public static final int sensors_analytics_visual_wifi_name = 0x7f0b00ee;

    private string() {}
  }
}
