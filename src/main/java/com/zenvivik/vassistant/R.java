package com.zenvivik.vassistant;

/**
 * Global reference for resource IDs access.
 */
public final class R {

    // ===============================================
    // Private Constructor
    // ===============================================
    private R() {
        // Prevent instantiation
    }

    // ===============================================
    // Resource Classes
    // ===============================================

    /**
     * Animator resources.
     */
    public static final class animator {
        public static int indicator_animator = 2130837513;

        public static int indicator_animator_reverse = 2130837514;

        public static int indicator_no_animator = 2130837515;

        public static int ob_indicator_animator = 2130837541;

        public static int ob_indicator_animator_reverse = 2130837542;

        private animator() {}
    }

    /**
     * Array resources.
     */
    public static final class array {
        public static int gradient_colors = 2130903041;

        private array() {}
    }

    /**
     * Attribute resources.
     */
    public static final class attr {
        public static int gradientColors = 2130969116;

        public static int gradientDirection = 2130969117;

        private attr() {}
    }

    /**
     * Color resources.
     */
    public static final class color {
        /**
         * Background color of pressed menu item.
         */
        public static int bg_menu_item_press = 2131099685;

        public static int bg_menu_item_stroke = 2131099686;

        /**
         * Color of the welcome dialog link.
         */
        public static int splash_welcome_link = 2131100450;

        public static int switch_track_tint = 2131100457;

        /**
         * Color of the first gradient color of the title text.
         */
        public static int title_gradient_1 = 2131100458;

        /**
         * Color of the second gradient color of the title text.
         */
        public static int title_gradient_2 = 2131100459;

        /**
         * Color of the third gradient color of the title text.
         */
        public static int title_gradient_3 = 2131100460;

        /**
         * Color of the fourth gradient color of the title text.
         */
        public static int title_gradient_4 = 2131100461;

        private color() {}
    }

    /**
     * Dimension resources.
     */
    public static final class dimen {
        /**
         * Gap of between help menu items.
         */
        public static int help_menu_gap = 2131165487;

        /**
         * Height of help menu item.
         */
        public static int help_menu_height = 2131165488;

        /**
         * Margin end of help menu item hint.
         */
        public static int help_menu_hint_margin_end = 2131165489;

        /**
         * Margin top of help menu item hint.
         */
        public static int help_menu_hint_margin_top = 2131165490;

        /**
         * Horizontal margin of help menu item title.
         */
        public static int help_menu_title_margin_hor = 2131165491;

        /**
         * Margin top of help menu item title.
         */
        public static int help_menu_title_margin_top = 2131165492;

        /**
         * Width of help menu item.
         */
        public static int help_menu_width = 2131165493;

        /**
         * Menu item background corner radius.
         */
        public static int menu_item_bg_radius = 2131165903;

        /**
         * Menu item background stroke width.
         */
        public static int menu_item_bg_stroke = 2131165904;

        /**
         * Offset of menu item background stroke width.
         */
        public static int menu_item_bg_stroke_offset = 2131165905;

        /**
         * Menu item horizontal margin.
         */
        public static int menu_item_margin_hor = 2131165906;

        public static int ob_ci_margin_bottom = 2131166118;

        public static int ob_vh_content_margin_bottom = 2131166119;

        /**
         * Side length of QR view.
         */
        public static int qr_view_side = 2131166120;

        private dimen() {}
    }

    /**
     * Drawable resources.
     */
    public static final class drawable {
        public static int bg_academy = 2131230842;

        public static int bg_app_version = 2131230843;

        public static int bg_feedback = 2131230844;

        public static int bg_get_start = 2131230845;

        /**
         * Background of the bottom menu item.
         */
        public static int bg_menu_item_bottom = 2131230846;

        /**
         * Normal background of the bottom menu item.
         */
        public static int bg_menu_item_bottom_normal = 2131230847;

        /**
         * Pressed background of the bottom menu item.
         */
        public static int bg_menu_item_bottom_press = 2131230848;

        /**
         * Background of the middle menu item.
         */
        public static int bg_menu_item_mid = 2131230849;

        /**
         * Normal background of the middle menu item.
         */
        public static int bg_menu_item_mid_normal = 2131230850;

        /**
         * Pressed background of the middle menu item.
         */
        public static int bg_menu_item_mid_press = 2131230851;

        /**
         * Background of the single menu item.
         */
        public static int bg_menu_item_single = 2131230852;

        /**
         * Normal background of the single menu item.
         */
        public static int bg_menu_item_single_normal = 2131230853;

        /**
         * Pressed background of the single menu item.
         */
        public static int bg_menu_item_single_press = 2131230854;

        /**
         * Background of the top menu item.
         */
        public static int bg_menu_item_top = 2131230855;

        /**
         * Normal background of the top menu item.
         */
        public static int bg_menu_item_top_normal = 2131230856;

        /**
         * Pressed background of the top menu item.
         */
        public static int bg_menu_item_top_press = 2131230857;

        /**
         * Background for the onboarding indicator.
         */
        public static int bg_ob_indicator = 2131230858;

        public static int bg_pair = 2131230859;

        public static int bg_pair_dialog = 2131230860;

        public static int bg_request_permission = 2131230861;

        /**
         * Background of splash page.
         */
        public static int bg_splash = 2131230862;

        /**
         * Background of the tutorial page.
         */
        public static int bg_tutorial = 2131230863;

        /**
         * Background of the welcome dialog.
         */
        public static int bg_welcome_dialog = 2131230864;

        public static int ic_back = 2131231075;

        /**
         * Beta icon.
         */
        public static int ic_beta = 2131231076;

        /**
         * Bluetooth icon.
         */
        public static int ic_ble = 2131231077;

        /**
         * Click guesture icon.
         */
        public static int ic_guesture_click = 2131231086;

        /**
         * Hover guesture icon.
         */
        public static int ic_guesture_hover = 2131231087;

        /**
         * Scroll guesture icon.
         */
        public static int ic_guesture_scroll = 2131231088;

        /**
         * Indicator.
         */
        public static int ic_indicator = 2131231089;

        /**
         * Logo icon.
         */
        public static int ic_logo = 2131231091;

        public static int ic_menu_arrow = 2131231095;

        public static int ic_menu_close = 2131231096;

        public static int ic_menu_dev_mode = 2131231097;

        public static int ic_menu_fw = 2131231098;

        public static int ic_menu_help = 2131231099;

        public static int ic_menu_neckband_guides = 2131231100;

        public static int ic_menu_open = 2131231101;

        public static int ic_menu_privacy_policy = 2131231102;

        public static int ic_menu_settings = 2131231103;

        public static int ic_menu_terms_of_service = 2131231104;

        public static int ic_menu_version = 2131231105;

        /**
         * Selected indicator image for onboarding.
         */
        public static int ic_ob_indicator = 2131231110;

        /**
         * Unselected indicator image for onboarding.
         */
        public static int ic_ob_indicator_unselected = 2131231111;

        public static int ic_pair_close = 2131231112;

        /**
         * QR icon.
         */
        public static int ic_qr = 2131231113;

        /**
         * Loading icon of QR code.
         */
        public static int ic_qr_loading = 2131231114;

        /**
         * Pair failed image.
         */
        public static int img_pair_failed = 2131231116;

        /**
         * Image of splash page.
         */
        public static int img_splash = 2131231117;

        public static int line_permission = 2131231118;

        public static int round_permission = 2131231191;

        private drawable() {}
    }

    /**
     * ID resources.
     */
    public static final class id {
        public static int bottomToTop = 2131361897;

        /**
         * Agree button.
         */
        public static int btn_agree = 2131361903;

        /**
         * Close button.
         */
        public static int btn_close = 2131361906;

        /**
         * Disagree button.
         */
        public static int btn_disagree = 2131361907;

        public static int btn_done = 2131361908;

        public static int btn_explore = 2131361909;

        /**
         * Later button.
         */
        public static int btn_later = 2131361911;

        public static int btn_next = 2131361914;

        /**
         * Start button.
         */
        public static int btn_start = 2131361921;

        /**
         * Update button.
         */
        public static int btn_update = 2131361922;

        public static int button = 2131361923;

        public static int ci = 2131361941;

        public static int container = 2131361954;

        public static int item_debug_log = 2131362126;

        public static int item_root = 2131362127;

        public static int item_test_api = 2131362128;

        public static int iv_beta = 2131362131;

        public static int iv_ble = 2131362133;

        public static int iv_gesture = 2131362135;

        public static int iv_icon = 2131362137;

        public static int iv_image = 2131362138;

        public static int iv_logo = 2131362140;

        public static int iv_menu = 2131362141;

        public static int iv_pair = 2131362142;

        public static int iv_right = 2131362144;

        public static int iv_round_1 = 2131362145;

        public static int iv_round_2 = 2131362146;

        public static int layout_version = 2131362152;

        public static int leftToRight = 2131362154;

        public static int line = 2131362157;

        public static int main = 2131362174;

        public static int menu_academy = 2131362204;

        public static int menu_feedback = 2131362205;

        public static int menu_tutorial = 2131362206;

        public static int player_view = 2131362281;

        public static int position = 2131362283;

        public static int progress_bar = 2131362287;

        public static int qr_view = 2131362290;

        public static int recycler_view = 2131362295;

        public static int rightToLeft = 2131362300;

        public static int switch_debug_log = 2131362392;

        public static int switch_test_api = 2131362393;

        public static int title_bar = 2131362428;

        public static int topToBottom = 2131362433;

        public static int tv_connect = 2131362446;

        public static int tv_content = 2131362447;

        public static int tv_control = 2131362448;

        public static int tv_gesture = 2131362452;

        public static int tv_hint = 2131362454;

        public static int tv_hint_academy = 2131362455;

        public static int tv_hint_feedback = 2131362456;

        public static int tv_hint_tutorial = 2131362457;

        public static int tv_notes = 2131362465;

        public static int tv_notes_title = 2131362466;

        public static int tv_progress = 2131362468;

        public static int tv_skip = 2131362471;

        public static int tv_title = 2131362476;

        public static int tv_title_academy = 2131362477;

        public static int tv_title_feedback = 2131362478;

        public static int tv_title_tutorial = 2131362479;

        public static int tv_version = 2131362480;

        public static int viewpager = 2131362497;

        private id() {}
    }

    /**
     * Layout resources.
     */
    public static final class layout {
        /**
         * Activity for developer option page.
         */
        public static int activity_dev_mode = 2131558428;

        /**
         * Activity for help page.
         */
        public static int activity_help = 2131558429;

        public static int activity_main = 2131558430;

        public static int activity_menus = 2131558431;

        public static int activity_onboarding = 2131558432;

        /**
         * Activity for splash page.
         */
        public static int activity_splash = 2131558433;

        /**
         * Activity for tutorial page.
         */
        public static int activity_tutorial = 2131558434;

        public static int activity_version = 2131558435;

        public static int dialog_app_download = 2131558478;

        /**
         * Dialog used to update app.
         */
        public static int dialog_app_update = 2131558479;

        public static int dialog_pair = 2131558480;

        public static int dialog_permission_request = 2131558481;

        public static int dialog_splash_continue = 2131558482;

        public static int dialog_splash_welcome = 2131558483;

        public static int fragment_get_started = 2131558494;

        public static int fragment_pair = 2131558495;

        public static int menu_item = 2131558525;

        public static int page_ob_content = 2131558573;

        public static int page_ob_end = 2131558574;

        public static int page_ob_image = 2131558575;

        public static int page_ob_video = 2131558576;

        public static int page_tutorial = 2131558577;

        private layout() {}
    }

    /**
     * Mipmap resources.
     */
    public static final class mipmap {
        /**
         * App icon.
         */
        public static int ic_launcher = 2131689472;

        private mipmap() {}
    }

    /**
     * String resources.
     */
    public static final class string {
        public static int academy_web_title = 2131886107;

        /**
         * App's name.
         */
        public static int app_name = 2131886136;

        public static int dev_debug_log = 2131886226;

        public static int dev_mode_on = 2131886227;

        public static int dev_test_api = 2131886228;

        public static int dialog_progress = 2131886229;

        public static int feedback_web_title = 2131886288;

        public static int gcm_defaultSenderId = 2131886313;

        public static int google_api_key = 2131886314;

        public static int google_app_id = 2131886315;

        public static int google_crash_reporting_api_key = 2131886316;

        public static int google_storage_bucket = 2131886317;

        /**
         * Title of academy item in help menu.
         */
        public static int help_menu_academy = 2131886318;

        /**
         * Hint of academy item in help menu.
         */
        public static int help_menu_academy_hint = 2131886319;

        /**
         * Title of feedback item in help menu.
         */
        public static int help_menu_feedback = 2131886320;

        /**
         * Hint of feedback item in help menu.
         */
        public static int help_menu_feedback_hint = 2131886321;

        /**
         * Title of tutorial item in help menu.
         */
        public static int help_menu_tutorial = 2131886322;

        /**
         * Hint of tutorial item in help menu.
         */
        public static int help_menu_tutorial_hint = 2131886323;

        /**
         * Title of help page.
         */
        public static int help_title = 2131886324;

        public static int menu_dev_mode = 2131886365;

        public static int menu_fw = 2131886366;

        public static int menu_help = 2131886367;

        public static int menu_neckband_guides = 2131886368;

        public static int menu_privacy_policy = 2131886369;

        public static int menu_settings = 2131886370;

        public static int menu_terms_of_service = 2131886371;

        public static int menu_version = 2131886372;

        public static int ob_btn_explore = 2131886435;

        /**
         * Content of android page in onboarding.
         */
        public static int ob_content_android = 2131886436;

        /**
         * Content of app control page in onboarding.
         */
        public static int ob_content_app_control = 2131886437;

        /**
         * Content of branded controller page in onboarding.
         */
        public static int ob_content_branded_controller = 2131886438;

        /**
         * Content of buttons page in onboarding.
         */
        public static int ob_content_buttons = 2131886439;

        /**
         * Content of gestures page in onboarding.
         */
        public static int ob_content_gestures = 2131886440;

        /**
         * Content of multiscreen page in onboarding.
         */
        public static int ob_content_multiscreen = 2131886441;

        /**
         * Content of vizard page in onboarding.
         */
        public static int ob_content_vizard = 2131886442;

        public static int ob_get_start = 2131886443;

        public static int ob_get_start_title = 2131886444;

        public static int ob_pair_connect = 2131886445;

        public static int ob_pair_connect_failed = 2131886446;

        public static int ob_pair_connecting = 2131886447;

        public static int ob_pair_content = 2131886448;

        public static int ob_pair_done = 2131886449;

        public static int ob_pair_search_failed = 2131886450;

        public static int ob_pair_searching = 2131886451;

        public static int ob_pair_title = 2131886452;

        public static int ob_pair_to_connect = 2131886453;

        public static int ob_pair_try_again = 2131886454;

        public static int ob_permission_connect = 2131886455;

        public static int ob_permission_content = 2131886456;

        public static int ob_permission_control = 2131886457;

        public static int ob_permission_next = 2131886458;

        public static int ob_permission_title = 2131886459;

        /**
         * Title of android page in onboarding.
         */
        public static int ob_title_android = 2131886460;

        /**
         * Title of app control page in onboarding.
         */
        public static int ob_title_app_control = 2131886461;

        /**
         * Title of branded controller page in onboarding.
         */
        public static int ob_title_branded_controller = 2131886462;

        /**
         * Title of buttons page in onboarding.
         */
        public static int ob_title_buttons = 2131886463;

        /**
         * Title of end page in onboarding.
         */
        public static int ob_title_end = 2131886464;

        /**
         * Title of gestures page in onboarding.
         */
        public static int ob_title_gestures = 2131886465;

        /**
         * Title of multiscreen page in onboarding.
         */
        public static int ob_title_multiscreen = 2131886466;

        /**
         * Title of vizard page in onboarding.
         */
        public static int ob_title_vizard = 2131886467;

        public static int project_id = 2131886477;

        public static int splash_agree = 2131886484;

        public static int splash_continue_content = 2131886485;

        public static int splash_continue_title = 2131886486;

        public static int splash_disagree = 2131886487;

        public static int splash_not_now = 2131886488;

        public static int splash_privacy_policy = 2131886489;

        public static int splash_user_agreement = 2131886490;

        /**
         * Content of welcome dialog.
         */
        public static int splash_welcome_content = 2131886491;

        /**
         * Title of welcome dialog.
         */
        public static int splash_welcome_title = 2131886492;

        public static int tutorial_gesture_click = 2131886494;

        public static int tutorial_gesture_hover = 2131886495;

        public static int tutorial_gesture_scroll = 2131886496;

        /**
         * Hint text of tutorial page.
         */
        public static int tutorial_hint = 2131886497;

        /**
         * Text of skip action in tutorial page.
         */
        public static int tutorial_skip = 2131886498;

        /**
         * Title of tutorial page.
         */
        public static int tutorial_title = 2131886499;

        public static int version_app_name = 2131886500;

        public static int version_btn_later = 2131886501;

        public static int version_btn_update = 2131886502;

        public static int version_check_updates = 2131886503;

        public static int version_checking = 2131886504;

        public static int version_downloading = 2131886505;

        public static int version_new_update = 2131886506;

        public static int version_no_update = 2131886507;

        public static int version_title = 2131886508;

        public static int version_update_notes_title = 2131886509;

        public static int version_update_version_title = 2131886510;

        public static int ixnoria = 2131886511;

        private string() {}
    }

    /**
     * Style resources.
     */
    public static final class style {
        /**
         * Hint text appearance of menu item.
         */
        public static int HelpMenuHint = 2131951942;

        /**
         * Title text appearance of menu item.
         */
        public static int HelpMenuTitle = 2131951943;

        /**
         * Global app theme.
         */
        public static int Theme_App = 2131952180;

        /**
         * Theme of splash page.
         */
        public static int Theme_Splash = 2131952285;

        private style() {}
    }

    /**
     * Styleable resources.
     */
    public static final class styleable {
        public static int[] GradientTextView = {2130969116, 2130969117};

        public static int GradientTextView_gradientColors = 0x00;

        public static int GradientTextView_gradientDirection = 0x01;

        private styleable() {}
    }

    /**
     * XML resources.
     */
    public static final class xml {
        /**
         * Backup rules
         */
        public static int backup_rules = 2132082688;

        /**
         * Data extraction rules
         */
        public static int data_extraction_rules = 2132082690;

        public static int provider_path = 2132082691;

        private xml() {}
    }
}
