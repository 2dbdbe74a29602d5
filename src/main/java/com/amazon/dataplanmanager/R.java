package com.amazon.dataplanmanager;

/**
 * Auto-generated class containing a number of constants for referencing resource
 * keys.
 */
public final class R
{
    public static final class xml {
        public static final int debug_preferences=0x7f050000;
        public static final int sso_class_configuration=0x7f050001;
        public static final int sub_authenticator=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070001;
        public static final int AppTheme=0x7f070002;
        public static final int PopupWindow=0x7f070003;
        public static final int fullscreen=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f0a002d;
        public static final int att_base_url_dialogTitle=0x7f0a000e;
        public static final int att_base_url_title=0x7f0a000d;
        public static final int captive_wan_portal_dialog_cancel_button=0x7f0a002a;
        public static final int captive_wan_portal_dialog_ok_button=0x7f0a0029;
        public static final int captive_wan_portal_dialog_wifi_off_message=0x7f0a0028;
        public static final int captive_wan_portal_dialog_wifi_off_title=0x7f0a0027;
        public static final int captive_wan_portal_dialog_wifi_on_message=0x7f0a0026;
        public static final int captive_wan_portal_dialog_wifi_on_title=0x7f0a0025;
        public static final int close=0x7f0a002b;
        public static final int cms_name=0x7f0a001a;
        public static final int get_next_action_title=0x7f0a000f;
        public static final int loading_dialog_message=0x7f0a001d;
        public static final int mobile_internet=0x7f0a0024;
        public static final int no_connectivity_h1=0x7f0a0021;
        public static final int no_connectivity_h3=0x7f0a0022;
        public static final int no_connectivity_h4=0x7f0a0023;
        public static final int no_connectivity_title=0x7f0a0020;
        public static final int no_dataplan_notification_message=0x7f0a001f;
        public static final int no_dataplan_notification_title=0x7f0a001e;
        public static final int overrideNetworkMccMncValue_defaultValue=0x7f0a000c;
        public static final int overrideNetworkMccMncValue_dialogTitle=0x7f0a000b;
        public static final int overrideNetworkMccMncValue_key=0x7f0a0009;
        public static final int overrideNetworkMccMncValue_title=0x7f0a000a;
        public static final int overrideSimMccMncValue_defaultValue=0x7f0a0008;
        public static final int overrideSimMccMncValue_dialogTitle=0x7f0a0007;
        public static final int overrideSimMccMncValue_key=0x7f0a0005;
        public static final int overrideSimMccMncValue_title=0x7f0a0006;
        public static final int permdesc_dataplanmanager=0x7f0a002f;
        public static final int permlab_dataplanmanager=0x7f0a002e;
        public static final int power_cycle_modem_title=0x7f0a0011;
        public static final int realm_defaultValue=0x7f0a0002;
        public static final int realm_dialogTitle=0x7f0a0001;
        public static final int realm_title=0x7f0a0000;
        public static final int rsm_default_dpm_domain_name_devo=0x7f0a0014;
        public static final int rsm_default_dpm_domain_name_gamma=0x7f0a0015;
        public static final int rsm_default_dpm_domain_name_prod_234=0x7f0a0016;
        public static final int rsm_default_dpm_domain_name_prod_235=0x7f0a0017;
        public static final int rsm_default_dpm_domain_name_prod_262=0x7f0a0018;
        public static final int rsm_default_dpm_domain_name_prod_901_28=0x7f0a0019;
        public static final int shouldOverrideMccMnc_key=0x7f0a0003;
        public static final int shouldOverrideMccMnc_title=0x7f0a0004;
        public static final int start_vodafone_group_eligibility_title=0x7f0a0010;
        public static final int test_fetch_file_title=0x7f0a0012;
        public static final int title_activity_debug_preferences=0x7f0a002c;
        public static final int vodafone_group_post_transformation_service_title=0x7f0a0013;
        public static final int wifi_cancel_button=0x7f0a001c;
        public static final int wifi_on_button=0x7f0a001b;
    }
    public static final class menu {
        public static final int activity_data_plan_manager_main=0x7f0c0000;
    }
    public static final class layout {
        public static final int activity_data_plan_manager_main=0x7f030000;
        public static final int activity_popup_webview=0x7f030001;
        public static final int activity_vodafone_group_post_transformation=0x7f030002;
        public static final int apwebviewlayout=0x7f030003;
    }
    public static final class id {
        public static final int apimageview=0x7f060006;
        public static final int apparentlayout=0x7f060004;
        public static final int apwebview=0x7f060005;
        public static final int approgressbar=0x7f060007;
        public static final int apspinner_progressbar=0x7f060000;
        public static final int dpmwebview=0x7f060002;
        public static final int layout_main_activity=0x7f060001;
        public static final int menu_debug_preferences=0x7f060008;
        public static final int webviewCloseButton=0x7f060003;
    }
    public static final class drawable {
        public static final int att_198=0x7f020000;
        public static final int att_562=0x7f020001;
        public static final int att_logo=0x7f020002;
        public static final int generic_198=0x7f020003;
        public static final int generic_562=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int verizon_198=0x7f020006;
        public static final int verizon_562=0x7f020007;
        public static final int verizon_logo=0x7f020008;
        public static final int vodafone_198=0x7f020009;
        public static final int vodafone_562=0x7f02000a;
        public static final int vodafone_logo=0x7f02000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
    }
    public static final class color {
        public static final int black=0x7f080000;
        public static final int ltgray=0x7f080002;
        public static final int sysGray=0x7f080003;
        public static final int white=0x7f080001;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int overrideNetworkMccMncValue_entries=0x7f090004;
        public static final int overrideNetworkMccMncValue_values=0x7f090005;
        public static final int overrideSimMccMncValue_entries=0x7f090002;
        public static final int overrideSimMccMncValue_values=0x7f090003;
        public static final int realm_entries=0x7f090000;
        public static final int realm_values=0x7f090001;
    }
    public static final class anim {
        public static final int delay_fade_anim=0x7f040000;
    }
}
