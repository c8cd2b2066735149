package com.zenvivik.bleclient;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int blec_input_method_btn_normal = 2131099688;
        public static int blec_input_method_btn_press = 2131099689;
        public static int blec_item_decoration = 2131099690;
        public static int blec_item_decoration_margin = 2131099691;
        public static int blec_menu_title = 2131099692;
        public static int blec_mode_btn_text = 2131099693;
        public static int blec_mode_item_text = 2131099694;
        public static int blec_mode_item_text_focus = 2131099695;
        public static int blec_mode_item_text_normal = 2131099696;
        public static int blec_settings_line = 2131099697;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int blec_ble_toast_y_offset = 2131165266;
        public static int blec_btn_key_height = 2131165267;
        public static int blec_btn_key_icon_side = 2131165268;
        public static int blec_btn_key_margin_side = 2131165269;
        public static int blec_btn_key_padding_top = 2131165270;
        public static int blec_btn_key_width_2 = 2131165271;
        public static int blec_btn_key_width_3 = 2131165272;
        public static int blec_connect_view_height = 2131165273;
        public static int blec_connect_view_padding_hor = 2131165274;
        public static int blec_device_list_title_margin_top = 2131165275;
        public static int blec_dpad_center_side = 2131165276;
        public static int blec_dpad_side = 2131165277;
        public static int blec_et_input_method_margin = 2131165278;
        public static int blec_et_input_method_radius = 2131165279;
        public static int blec_item_margin_hor = 2131165280;
        public static int blec_item_space = 2131165281;
        public static int blec_item_space_margin_hor = 2131165282;
        public static int blec_item_stroke_del = 2131165283;
        public static int blec_item_stroke_width = 2131165284;
        public static int blec_key_img_padding = 2131165285;
        public static int blec_list_margin_title = 2131165286;
        public static int blec_menu_title = 2131165287;
        public static int blec_mode_btn_iv_margin_end = 2131165288;
        public static int blec_mode_btn_iv_side = 2131165289;
        public static int blec_mode_btn_text = 2131165290;
        public static int blec_mode_btn_tv_margin_start = 2131165291;
        public static int blec_mode_item_margin_hor = 2131165292;
        public static int blec_mode_menu_offset_y = 2131165293;
        public static int blec_mode_menu_padding_ver = 2131165294;
        public static int blec_mode_menu_width = 2131165295;
        public static int blec_mode_switch_thumb_width = 2131165296;
        public static int blec_page_margin_hor = 2131165297;
        public static int blec_qr_logo_side = 2131165298;
        public static int blec_qr_side = 2131165299;
        public static int blec_scroll_panel_width = 2131165300;
        public static int blec_settings_margin_hor = 2131165301;
        public static int blec_settings_switch_height = 2131165302;
        public static int blec_settings_switch_width = 2131165303;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int blec_bg_ble_toast = 2131230865;
        public static int blec_bg_btn_key = 2131230866;
        public static int blec_bg_btn_key_focus = 2131230867;
        public static int blec_bg_btn_key_normal = 2131230868;
        public static int blec_bg_connect_view = 2131230869;
        public static int blec_bg_connect_view_connected = 2131230870;
        public static int blec_bg_connect_view_disconnected = 2131230871;
        public static int blec_bg_item_bottom = 2131230872;
        public static int blec_bg_item_bottom_normal = 2131230873;
        public static int blec_bg_item_bottom_press = 2131230874;
        public static int blec_bg_item_mid = 2131230875;
        public static int blec_bg_item_mid_normal = 2131230876;
        public static int blec_bg_item_mid_press = 2131230877;
        public static int blec_bg_item_single = 2131230878;
        public static int blec_bg_item_single_normal = 2131230879;
        public static int blec_bg_item_single_press = 2131230880;
        public static int blec_bg_item_top = 2131230881;
        public static int blec_bg_item_top_normal = 2131230882;
        public static int blec_bg_item_top_press = 2131230883;
        public static int blec_bg_mode_btn = 2131230884;
        public static int blec_bg_mode_btn_focus = 2131230885;
        public static int blec_bg_mode_item = 2131230886;
        public static int blec_bg_mode_item_focus = 2131230887;
        public static int blec_bg_mode_menu = 2131230888;
        public static int blec_bg_pad = 2131230889;
        public static int blec_bg_pad_normal = 2131230890;
        public static int blec_bg_pad_selected = 2131230891;
        public static int blec_bg_qr = 2131230892;
        public static int blec_bg_speed_panel = 2131230893;
        public static int blec_bg_speed_seekbar = 2131230894;
        public static int blec_btn_input_method = 2131230895;
        public static int blec_btn_input_method_normal = 2131230896;
        public static int blec_btn_input_method_press = 2131230897;
        public static int blec_dpad = 2131230898;
        public static int blec_dpad_center = 2131230899;
        public static int blec_dpad_down = 2131230900;
        public static int blec_dpad_left = 2131230901;
        public static int blec_dpad_normal = 2131230902;
        public static int blec_dpad_right = 2131230903;
        public static int blec_dpad_up = 2131230904;
        public static int blec_et_bg_input_method = 2131230905;
        public static int blec_et_cursor_input_method = 2131230906;
        public static int blec_et_input_method = 2131230907;
        public static int blec_ic_back_key = 2131230908;
        public static int blec_ic_ble_dot_connected = 2131230909;
        public static int blec_ic_ble_dot_disconnected = 2131230910;
        public static int blec_ic_close = 2131230911;
        public static int blec_ic_connect_failed = 2131230912;
        public static int blec_ic_connect_success = 2131230913;
        public static int blec_ic_connect_warning = 2131230914;
        public static int blec_ic_cursor_speed_thumb = 2131230915;
        public static int blec_ic_home_key = 2131230916;
        public static int blec_ic_launcher = 2131230917;
        public static int blec_ic_mode_btn_arrow = 2131230918;
        public static int blec_ic_reset_key = 2131230919;
        public static int blec_scroll_panel_left = 2131230920;
        public static int blec_scroll_panel_left_connected = 2131230921;
        public static int blec_scroll_panel_left_disconnected = 2131230922;
        public static int blec_scroll_panel_right = 2131230923;
        public static int blec_scroll_panel_right_connected = 2131230924;
        public static int blec_scroll_panel_right_disconnected = 2131230925;
    }

    public static final class id {
        private id() {
        }

        public static int airmouse_layout = 2131361871;
        public static int airmouse_speed_menu = 2131361872;
        public static int bottom_key_layout = 2131361898;
        public static int btn_back_key = 2131361905;
        public static int btn_close = 2131361906;
        public static int btn_home_key = 2131361910;
        public static int btn_mode = 2131361912;
        public static int btn_reset_key = 2131361917;
        public static int btn_save = 2131361919;
        public static int btn_send = 2131361920;
        public static int connect_light = 2131361951;
        public static int connect_view = 2131361952;
        public static int cursor_speed_menu = 2131361964;
        public static int dpad_layout = 2131361993;
        public static int dpad_view = 2131361994;
        public static int et_input = 2131362019;
        public static int input_layout = 2131362121;
        public static int item_root = 2131362127;
        public static int iv_dpad = 2131362134;
        public static int iv_icon = 2131362137;
        public static int iv_qr = 2131362143;
        public static int line_high = 2131362160;
        public static int line_medium = 2131362161;
        public static int line_slow = 2131362162;
        public static int loading_view = 2131362172;
        public static int pad_container = 2131362269;
        public static int recycler_view = 2131362295;
        public static int scroll_bar_position_menu = 2131362317;
        public static int scroll_bar_switch = 2131362318;
        public static int scroll_speed_menu = 2131362319;
        public static int seekBar = 2131362345;
        public static int speed_menu = 2131362367;
        public static int title_bar = 2131362428;
        public static int top_line = 2131362434;
        public static int touch_pad_layout = 2131362436;
        public static int tv_connect = 2131362446;
        public static int tv_high = 2131362453;
        public static int tv_medium = 2131362460;
        public static int tv_menu_title = 2131362461;
        public static int tv_message = 2131362462;
        public static int tv_my_devices = 2131362463;
        public static int tv_other_devices = 2131362467;
        public static int tv_save = 2131362470;
        public static int tv_slow = 2131362472;
        public static int tv_state = 2131362475;
        public static int tv_title = 2131362476;
    }

    public static final class layout {
        private layout() {
        }

        public static int blec_activity_device_list = 2131558437;
        public static int blec_activity_settings = 2131558438;
        public static int blec_airmouse_fragment = 2131558439;
        public static int blec_ble_item = 2131558440;
        public static int blec_ble_toast = 2131558441;
        public static int blec_bottom_key_layout_2 = 2131558442;
        public static int blec_bottom_key_layout_3 = 2131558443;
        public static int blec_connect_view = 2131558444;
        public static int blec_dpad_layout = 2131558445;
        public static int blec_fragment_dpad = 2131558446;
        public static int blec_fragment_main = 2131558447;
        public static int blec_fragment_touchpad = 2131558448;
        public static int blec_im_dialog = 2131558449;
        public static int blec_item_mode = 2131558450;
        public static int blec_layout_mode = 2131558451;
        public static int blec_layout_speed_menu = 2131558452;
        public static int blec_layout_speed_menu_view = 2131558453;
        public static int blec_layout_switch_menu = 2131558454;
        public static int blec_my_devices = 2131558455;
        public static int blec_other_devices_header = 2131558456;
        public static int blec_qr_dialog = 2131558457;
    }

    public static final class string {
        private string() {
        }

        public static int blec_airmouse_speed = 2131886138;
        public static int blec_bluetooth_deny_message = 2131886139;
        public static int blec_bluetooth_deny_title = 2131886140;
        public static int blec_connected = 2131886141;
        public static int blec_connected_uppercase = 2131886142;
        public static int blec_connecting = 2131886143;
        public static int blec_connecting_uppercase = 2131886144;
        public static int blec_cursor_speed = 2131886145;
        public static int blec_cursor_speed_high = 2131886146;
        public static int blec_cursor_speed_medium = 2131886147;
        public static int blec_cursor_speed_slow = 2131886148;
        public static int blec_device_list = 2131886149;
        public static int blec_input_send = 2131886150;
        public static int blec_item_connected = 2131886151;
        public static int blec_item_connecting = 2131886152;
        public static int blec_location_deny_message = 2131886153;
        public static int blec_location_deny_title = 2131886154;
        public static int blec_menu_scroll_bar_position = 2131886155;
        public static int blec_mode_airmouse = 2131886156;
        public static int blec_mode_dpad = 2131886157;
        public static int blec_mode_touch = 2131886158;
        public static int blec_my_devices = 2131886159;
        public static int blec_not_connected = 2131886160;
        public static int blec_not_connected_uppercase = 2131886161;
        public static int blec_open_settings = 2131886162;
        public static int blec_other_devices = 2131886163;
        public static int blec_permission_deny = 2131886164;
        public static int blec_qr_deny_message = 2131886165;
        public static int blec_qr_deny_title = 2131886166;
        public static int blec_qr_no_qr = 2131886167;
        public static int blec_qr_save = 2131886168;
        public static int blec_qr_save_screenshot = 2131886169;
        public static int blec_qr_saved = 2131886170;
        public static int blec_qr_scan_failed = 2131886171;
        public static int blec_scroll_speed = 2131886172;
        public static int blec_searching_uppercase = 2131886173;
        public static int blec_settings = 2131886174;
        public static int blec_switch_left = 2131886175;
        public static int blec_switch_right = 2131886176;
        public static int blec_toast_connect_failed = 2131886177;
        public static int blec_toast_connect_success = 2131886178;
        public static int blec_toast_device_not_found = 2131886179;
    }

    public static final class style {
        private style() {
        }

        public static int blec_CursorSpeedText = 2131952776;
        public static int blec_InputMethodDialog = 2131952777;
        public static int blec_MenuTitle = 2131952778;
        public static int blec_list_title = 2131952779;
    }
}
