package com.ixnoria.firmwareui;

public final class R {

    public static final class attr {
        public static int switch_left_text = 2130969659;
        public static int switch_right_text = 2130969660;
        public static int switch_text_size = 2130969661;
        public static int switch_thumb_width = 2130969662;
        public static int titleBar_title = 2130969788;
        private attr() {
        }
    }

    public static final class color {
        public static int common_dialog_bg = 2131099721;
        public static int common_dialog_message = 2131099722;
        public static int common_title = 2131099742;
        public static int common_title_bar_text = 2131099743;
        public static int fw_title2_value = 2131099801;
        private color() {
        }
    }

    public static final class dimen {
        public static int common_dialog_logo_side = 2131165324;
        public static int common_dialog_max_width = 2131165326;
        public static int common_progress_radius = 2131165356;
        public static int common_title_bar_height = 2131165358;
        public static int fw_content_margin_hor = 2131165460;
        public static int fw_dialog_btn_margin_top = 2131165461;
        public static int fw_dialog_content_height = 2131165462;
        public static int fw_dialog_content_margin_top = 2131165463;
        public static int fw_dialog_content_text1_margin_top = 2131165464;
        public static int fw_dialog_content_text2_margin_top = 2131165465;
        public static int fw_dialog_fragment_margin_bottom = 2131165466;
        public static int fw_dialog_fragment_margin_hor = 2131165467;
        public static int fw_dialog_fragment_margin_top = 2131165468;
        public static int fw_dialog_message_content_text_size = 2131165469;
        public static int fw_dialog_message_height = 2131165470;
        public static int fw_dialog_message_letter_spacing = 2131165471;
        public static int fw_dialog_message_margin_top = 2131165472;
        public static int fw_dialog_message_size = 2131165473;
        public static int fw_dialog_progress_height = 2131165474;
        public static int fw_dialog_progress_letter_spacing = 2131165475;
        public static int fw_dialog_progress_margin_hor = 2131165476;
        public static int fw_dialog_progress_margin_top = 2131165477;
        public static int fw_dialog_progress_text_margin_top = 2131165478;
        public static int fw_dialog_title_height = 2131165479;
        public static int fw_dialog_title_letter_spacing = 2131165480;
        public static int fw_dialog_title_size = 2131165481;
        public static int fw_dot_side = 2131165482;
        public static int fw_title2_letter_spacing = 2131165483;
        public static int fw_title2_line_space = 2131165484;
        public static int fw_title2_size = 2131165485;
        public static int fw_title_margin_dot = 2131165486;
        private dimen() {
        }
    }

    public static final class drawable {
        public static int common_bg_dialog = 2131230943;
        public static int common_bg_loading = 2131230944;
        public static int common_ic_back = 2131230974;
        public static int common_ic_loading = 2131230975;
        public static int common_ic_progress_indicator = 2131230976;
        public static int common_progress = 2131230977;
        public static int common_progress_bar = 2131230978;
        public static int fw_bg = 2131231063;
        public static int fw_bg_dialog_content = 2131231064;
        public static int fw_dialog_disconnect = 2131231065;
        public static int fw_dialog_failed = 2131231066;
        public static int fw_dialog_success = 2131231067;
        public static int fw_dialog_update = 2131231068;
        public static int fw_dot = 2131231069;
        public static int fw_glasses = 2131231070;
        private drawable() {
        }
    }

    public static final class id {
        public static int bg_content = 2131361894;
        public static int btn_later = 2131361911;
        public static int btn_negative = 2131361913;
        public static int btn_ok = 2131361915;
        public static int btn_positive = 2131361916;
        public static int btn_update = 2131361922;
        public static int container = 2131361954;
        public static int dot_latest_version_title = 2131361990;
        public static int dot_sn_title = 2131361991;
        public static int dot_your_version_title = 2131361992;
        public static int fragment_container = 2131362090;
        public static int iv_glasses = 2131362136;
        public static int iv_logo = 2131362140;
        public static int iv_start = 2131362147;
        public static int progressBar = 2131362286;
        public static int progress_bar = 2131362287;
        public static int title_bar = 2131362428;
        public static int tv_dont_unplug = 2131362449;
        public static int tv_latest_version_title = 2131362458;
        public static int tv_loading = 2131362459;
        public static int tv_message = 2131362462;
        public static int tv_new_version = 2131362464;
        public static int tv_progress = 2131362468;
        public static int tv_sn = 2131362473;
        public static int tv_sn_title = 2131362474;
        public static int tv_title = 2131362476;
        public static int tv_your_version = 2131362481;
        public static int tv_your_version_title = 2131362482;
        private id() {
        }
    }

    public static final class layout {
        public static int common_dialog = 2131558459;
        public static int common_loading_dialog = 2131558460;
        public static int common_title_bar = 2131558461;
        public static int fw_activity_main = 2131558496;
        public static int fw_dialog_update = 2131558497;
        public static int fw_dialog_update_disconnect = 2131558498;
        public static int fw_dialog_update_fail = 2131558499;
        public static int fw_dialog_update_ready = 2131558500;
        public static int fw_dialog_update_success = 2131558501;
        public static int fw_dialog_updating = 2131558502;
        public static int fw_fragment_main = 2131558503;
        private layout() {
        }
    }

    public static final class string {
        public static int common_cancel = 2131886201;
        public static int common_ok = 2131886218;
        public static int fw_check_updates = 2131886289;
        public static int fw_checking = 2131886290;
        public static int fw_dialog_connect_glasses = 2131886291;
        public static int fw_dialog_cur_version = 2131886292;
        public static int fw_dialog_dont_unplug = 2131886293;
        public static int fw_dialog_new_version = 2131886294;
        public static int fw_dialog_one_more_step = 2131886295;
        public static int fw_dialog_progress = 2131886296;
        public static int fw_dialog_try_again = 2131886297;
        public static int fw_dialog_unplug_to_complete = 2131886298;
        public static int fw_dialog_update_fail = 2131886299;
        public static int fw_dialog_update_success = 2131886300;
        public static int fw_dialog_updating = 2131886301;
        public static int fw_dialog_warning = 2131886302;
        public static int fw_latest_version = 2131886303;
        public static int fw_sn = 2131886304;
        public static int fw_up_to_date = 2131886305;
        public static int fw_update = 2131886306;
        public static int fw_update_available = 2131886307;
        public static int fw_update_now = 2131886308;
        public static int fw_update_replug_message = 2131886309;
        public static int fw_update_replug_ok = 2131886310;
        public static int fw_update_replug_title = 2131886311;
        public static int fw_your_version = 2131886312;
        private string() {
        }
    }

    public static final class style {
        public static int CommonDialog = 2131951900;
        public static int CommonDialog2Message = 2131951901;
        public static int CommonDialog2Title = 2131951902;
        public static int CommonLoadingDialog = 2131951906;
        public static int Theme_Firmware = 2131952210;
        public static int fw_DialogMessage = 2131952780;
        public static int fw_DialogTitle = 2131952781;
        public static int fw_Title2 = 2131952782;
        private style() {
        }
    }

    public static final class styleable {
        public static int SwitchView_switch_left_text;
        public static int[] SwitchView = {2130969659, 2130969660, 2130969661, 2130969662};
        public static int SwitchView_switch_right_text = 1;
        public static int SwitchView_switch_text_size = 2;
        public static int SwitchView_switch_thumb_width = 3;
        public static int[] TitleBar = {2130969788, 2130969803};
        public static int TitleBar_titleBar_title;
        public static int TitleBar_titlebar_title = 1;
        private styleable() {
        }
    }

    private R() {
    }
}
