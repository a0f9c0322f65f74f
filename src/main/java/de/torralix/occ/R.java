package de.torralix.occ;

public final class R {
    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = new int[]{2130772229, 2130772230, 2130772231};
        public static final int[] SignInButton = new int[]{2130772281, 2130772282, 2130772283};
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099754;
        public static final int auth_google_play_services_client_google_display_name = 2131099755;
        public static final int common_google_play_services_api_unavailable_text = 2131099667;
        public static final int common_google_play_services_enable_button = 2131099668;
        public static final int common_google_play_services_enable_text = 2131099669;
        public static final int common_google_play_services_enable_title = 2131099670;
        public static final int common_google_play_services_install_button = 2131099671;
        public static final int common_google_play_services_install_text_phone = 2131099672;
        public static final int common_google_play_services_install_text_tablet = 2131099673;
        public static final int common_google_play_services_install_title = 2131099674;
        public static final int common_google_play_services_invalid_account_text = 2131099675;
        public static final int common_google_play_services_invalid_account_title = 2131099676;
        public static final int common_google_play_services_network_error_text = 2131099677;
        public static final int common_google_play_services_network_error_title = 2131099678;
        public static final int common_google_play_services_notification_ticker = 2131099679;
        public static final int common_google_play_services_restricted_profile_text = 2131099680;
        public static final int common_google_play_services_restricted_profile_title = 2131099681;
        public static final int common_google_play_services_sign_in_failed_text = 2131099682;
        public static final int common_google_play_services_sign_in_failed_title = 2131099683;
        public static final int common_google_play_services_unknown_issue = 2131099684;
        public static final int common_google_play_services_unsupported_text = 2131099685;
        public static final int common_google_play_services_unsupported_title = 2131099686;
        public static final int common_google_play_services_update_button = 2131099687;
        public static final int common_google_play_services_update_text = 2131099688;
        public static final int common_google_play_services_update_title = 2131099689;
        public static final int common_google_play_services_updating_text = 2131099690;
        public static final int common_google_play_services_updating_title = 2131099691;
        public static final int common_google_play_services_wear_update_text = 2131099692;
        public static final int common_open_on_phone = 2131099693;
        public static final int common_signin_button_text = 2131099694;
        public static final int common_signin_button_text_long = 2131099695;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361805;
    }

    public static final class id {
        public static final int adjust_height = 2131492934;
        public static final int adjust_width = 2131492935;
        public static final int auto = 2131492932;
        public static final int dark = 2131492947;
        public static final int icon_only = 2131492944;
        public static final int light = 2131492948;
        public static final int none = 2131492882;
        public static final int standard = 2131492945;
        public static final int wide = 2131492946;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837764;
        public static final int common_google_signin_btn_icon_dark = 2130837765;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837766;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837767;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837768;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837769;
        public static final int common_google_signin_btn_icon_light = 2130837770;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837771;
        public static final int common_google_signin_btn_icon_light_focused = 2130837772;
        public static final int common_google_signin_btn_icon_light_normal = 2130837773;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837774;
        public static final int common_google_signin_btn_text_dark = 2130837775;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837776;
        public static final int common_google_signin_btn_text_dark_focused = 2130837777;
        public static final int common_google_signin_btn_text_dark_normal = 2130837778;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837779;
        public static final int common_google_signin_btn_text_light = 2130837780;
        public static final int common_google_signin_btn_text_light_disabled = 2130837781;
        public static final int common_google_signin_btn_text_light_focused = 2130837782;
        public static final int common_google_signin_btn_text_light_normal = 2130837783;
        public static final int common_google_signin_btn_text_light_pressed = 2130837784;
        public static final int common_ic_googleplayservices = 2130837785;
        public static final int common_plus_signin_btn_icon_dark = 2130837786;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837787;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837788;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837789;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837790;
        public static final int common_plus_signin_btn_icon_light = 2130837791;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837792;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837793;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837794;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837795;
        public static final int common_plus_signin_btn_text_dark = 2130837796;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837797;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837798;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837799;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837800;
        public static final int common_plus_signin_btn_text_light = 2130837801;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837802;
        public static final int common_plus_signin_btn_text_light_focused = 2130837803;
        public static final int common_plus_signin_btn_text_light_normal = 2130837804;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837805;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131427390;
        public static final int common_google_signin_btn_text_dark = 2131427514;
        public static final int common_google_signin_btn_text_dark_default = 2131427391;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427392;
        public static final int common_google_signin_btn_text_dark_focused = 2131427393;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427394;
        public static final int common_google_signin_btn_text_light = 2131427515;
        public static final int common_google_signin_btn_text_light_default = 2131427395;
        public static final int common_google_signin_btn_text_light_disabled = 2131427396;
        public static final int common_google_signin_btn_text_light_focused = 2131427397;
        public static final int common_google_signin_btn_text_light_pressed = 2131427398;
        public static final int common_plus_signin_btn_text_dark = 2131427516;
        public static final int common_plus_signin_btn_text_dark_default = 2131427399;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131427400;
        public static final int common_plus_signin_btn_text_dark_focused = 2131427401;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131427402;
        public static final int common_plus_signin_btn_text_light = 2131427517;
        public static final int common_plus_signin_btn_text_light_default = 2131427403;
        public static final int common_plus_signin_btn_text_light_disabled = 2131427404;
        public static final int common_plus_signin_btn_text_light_focused = 2131427405;
        public static final int common_plus_signin_btn_text_light_pressed = 2131427406;
    }

    public static final class attr {
        public static final int buttonSize = 2130772281;
        public static final int circleCrop = 2130772231;
        public static final int colorScheme = 2130772282;
        public static final int imageAspectRatio = 2130772230;
        public static final int imageAspectRatioAdjust = 2130772229;
        public static final int scopeUris = 2130772283;
    }
}
