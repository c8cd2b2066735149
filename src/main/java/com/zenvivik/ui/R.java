package com.zenvivik.ui;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_in_right = 2130772010;
        public static int slide_out_left = 2130772011;

        private anim() {
        }
    }

    public static final class attr {
        public static int duration = 2130968997;
        public static int highLight = 2130969134;
        public static int item_hint = 2130969204;
        public static int item_title = 2130969205;
        public static int maxHeight = 2130969368;
        public static int segmentColor = 2130969549;
        public static int segmentCount = 2130969550;
        public static int segmentHeight = 2130969551;
        public static int segmentWidth = 2130969552;
        public static int style = 2130969638;
        public static int switch_left_text = 2130969659;
        public static int switch_right_text = 2130969660;
        public static int switch_text_size = 2130969661;
        public static int switch_thumb_width = 2130969662;
        public static int titlebar_title = 2130969803;

        private attr() {
        }
    }

    public static final class color {
        public static int common_bg = 2131099712;
        public static int common_bg_page = 2131099713;
        public static int common_bg_page_stroke = 2131099714;
        public static int common_black = 2131099715;
        public static int common_btn = 2131099716;
        public static int common_btn_bg_disable = 2131099717;
        public static int common_btn_bg_focus = 2131099718;
        public static int common_btn_bg_normal = 2131099719;
        public static int common_btn_stroke = 2131099720;
        public static int common_dialog_bg = 2131099721;
        public static int common_dialog_message = 2131099722;
        public static int common_dialog_stroke = 2131099723;
        public static int common_main_blue = 2131099735;
        public static int common_preference_hint = 2131099736;
        public static int common_preference_normal = 2131099737;
        public static int common_preference_press = 2131099738;
        public static int common_preference_title = 2131099739;
        public static int common_switch_text_selected = 2131099740;
        public static int common_switch_text_unselected = 2131099741;
        public static int common_title = 2131099742;
        public static int common_title_bar_text = 2131099743;
        public static int common_title_disable = 2131099744;
        public static int common_transparent = 2131099745;
        public static int common_white = 2131099746;

        private color() {
        }
    }

    public static final class dimen {
        public static int common_btn_radius = 2131165310;
        public static int common_btn_stroke_width = 2131165311;
        public static int common_dialog_btn_height = 2131165312;
        public static int common_dialog_btn_margin_top = 2131165313;
        public static int common_dialog_btn_text_letter_spacing = 2131165314;
        public static int common_dialog_btn_text_size = 2131165315;
        public static int common_dialog_btn_width = 2131165316;
        public static int common_dialog_content_height = 2131165317;
        public static int common_dialog_content_margin_top = 2131165318;
        public static int common_dialog_content_text1_margin_top = 2131165319;
        public static int common_dialog_content_text2_margin_top = 2131165320;
        public static int common_dialog_fragment_margin_bottom = 2131165321;
        public static int common_dialog_fragment_margin_hor = 2131165322;
        public static int common_dialog_fragment_margin_top = 2131165323;
        public static int common_dialog_logo_side = 2131165324;
        public static int common_dialog_max_height = 2131165325;
        public static int common_dialog_max_width = 2131165326;
        public static int common_dialog_message_content_text_size = 2131165327;
        public static int common_dialog_message_height = 2131165328;
        public static int common_dialog_message_letter_spacing = 2131165329;
        public static int common_dialog_message_margin_top = 2131165330;
        public static int common_dialog_message_size = 2131165331;
        public static int common_dialog_progress_height = 2131165332;
        public static int common_dialog_progress_letter_spacing = 2131165333;
        public static int common_dialog_progress_margin_hor = 2131165334;
        public static int common_dialog_progress_margin_top = 2131165335;
        public static int common_dialog_progress_text_margin_top = 2131165336;
        public static int common_dialog_radius = 2131165337;
        public static int common_dialog_stroke_width = 2131165338;
        public static int common_dialog_title_height = 2131165339;
        public static int common_dialog_title_letter_spacing = 2131165340;
        public static int common_dialog_title_size = 2131165341;
        public static int common_dialog_title_successful_margin_hor = 2131165342;
        public static int common_mode_switch_margin_hor = 2131165343;
        public static int common_page_height = 2131165344;
        public static int common_page_radius = 2131165345;
        public static int common_page_stroke_width = 2131165346;
        public static int common_page_width = 2131165347;
        public static int common_preference_item_height = 2131165348;
        public static int common_preference_item_icon_height = 2131165349;
        public static int common_preference_item_icon_margin_end = 2131165350;
        public static int common_preference_item_icon_width = 2131165351;
        public static int common_preference_item_margin_hor = 2131165352;
        public static int common_preference_item_radius = 2131165353;
        public static int common_preference_item_title_margin_end = 2131165354;
        public static int common_preference_item_title_margin_start = 2131165355;
        public static int common_progress_radius = 2131165356;
        public static int common_switch_text_size = 2131165357;
        public static int common_title_bar_height = 2131165358;
        public static int common_title_bar_margin_top = 2131165359;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int common_bg_btn_dark = 2131230936;
        public static int common_bg_btn_disable = 2131230937;
        public static int common_bg_btn_light = 2131230938;
        public static int common_bg_btn_oval_normal = 2131230939;
        public static int common_bg_btn_oval_small = 2131230940;
        public static int common_bg_btn_press_dark = 2131230941;
        public static int common_bg_btn_press_light = 2131230942;
        public static int common_bg_dialog = 2131230943;
        public static int common_bg_loading = 2131230944;
        public static int common_bg_page = 2131230945;
        public static int common_bg_preference_item = 2131230946;
        public static int common_bg_preference_item_normal = 2131230947;
        public static int common_bg_preference_item_press = 2131230948;
        public static int common_bg_switch = 2131230949;
        public static int common_bg_switch_thumb = 2131230950;
        public static int common_dialog_logo = 2131230951;
        public static int common_fg_btn = 2131230952;
        public static int common_fg_btn_focus = 2131230953;
        public static int common_ic_arrow = 2131230973;
        public static int common_ic_back = 2131230974;
        public static int common_ic_loading = 2131230975;
        public static int common_ic_progress_indicator = 2131230976;
        public static int common_progress = 2131230977;
        public static int common_progress_bar = 2131230978;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_back = 2131361904;
        public static int btn_negative = 2131361913;
        public static int btn_positive = 2131361916;
        public static int btn_retry = 2131361918;
        public static int container = 2131361954;
        public static int iv_bg = 2131362132;
        public static int iv_logo = 2131362140;
        public static int iv_start = 2131362147;
        public static int ovalNormal = 2131362265;
        public static int ovalSmall = 2131362266;
        public static int progressBar = 2131362286;
        public static int rectangle = 2131362293;
        public static int refreshLayout = 2131362296;
        public static int space_logo = 2131362364;
        public static int title_bar = 2131362428;
        public static int tv_error_desc = 2131362450;

        public static int tv_error_title = 2131362451;
        public static int tv_loading = 2131362459;

        public static int tv_message = 2131362462;
        public static int tv_title = 2131362476;
        public static int webView = 2131362500;
        public static int web_error_root = 2131362501;

        private id() {
        }
    }

    public static final class layout {
        public static int ui_activity_web = 2131558582;
        public static int ui_dialog = 2131558583;
        public static int ui_dialog2 = 2131558584;
        public static int ui_fragment_twk_web = 2131558585;
        public static int ui_loading_dialog = 2131558586;
        public static int ui_title_bar = 2131558587;
        public static int ui_view_web_error = 2131558588;

        private layout() {
        }
    }

    public static final class string {
        public static int common_cancel = 2131886201;
        public static int common_not_now = 2131886217;
        public static int common_ok = 2131886218;
        public static int common_permission_tips = 2131886220;
        public static int common_to_settings = 2131886223;
        public static int common_turn_ble_on = 2131886224;
        public static int common_turn_location_on = 2131886225;

        private string() {
        }
    }

    public static final class style {
        public static int CommonDialog = 2131951900;
        public static int CommonDialog2Message = 2131951901;
        public static int CommonDialog2Title = 2131951902;
        public static int CommonDialogButton = 2131951903;
        public static int CommonDialogMessage = 2131951904;
        public static int CommonDialogTitle = 2131951905;
        public static int CommonLoadingDialog = 2131951906;
        public static int CommonPreferenceItemHint = 2131951907;
        public static int CommonPreferenceItemTitle = 2131951908;
        public static int CommonSwitchText = 2131951909;
        public static int PageButton = 2131951964;
        public static int Theme_Base = 2131952203;
        public static int VButtonOvalNormal = 2131952398;
        public static int VButtonOvalSmall = 2131952399;

        private style() {
        }
    }

    public static final class styleable {
        public static int PreferenceItem_item_hint = 0;
        public static int PreferenceItem_item_title = 1;
        public static int SwitchView_switch_left_text = 0;
        public static int SwitchView_switch_right_text = 1;
        public static int SwitchView_switch_text_size = 2;
        public static int SwitchView_switch_thumb_width = 3;
        public static int TitleBar_titleBar_title = 0;
        public static int TitleBar_titlebar_title = 1;
        public static int UIActivityIndicatorView_duration = 0;
        public static int UIActivityIndicatorView_segmentColor = 1;
        public static int UIActivityIndicatorView_segmentCount = 2;
        public static int UIActivityIndicatorView_segmentHeight = 3;
        public static int UIActivityIndicatorView_segmentWidth = 4;
        public static int VButton2_highLight = 0;
        public static int VButton2_style = 1;
        public static int VScrollView_maxHeight = 0;
        public static int[] PreferenceItem = {2130969204, 2130969205};
        public static int[] SwitchView = {2130969659, 2130969660, 2130969661, 2130969662};
        public static int[] TitleBar = {2130969788, 2130969803};
        public static int[] UIActivityIndicatorView = {2130968997, 2130969549, 2130969550, 2130969551, 2130969552};
        public static int[] VButton2 = {2130969134, 2130969638};
        public static int[] VScrollView = {2130969368};

        private styleable() {
        }
    }
}
