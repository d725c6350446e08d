package com.galmevik.mestrenova;

public final class R {
    public static final class array {
        public static final int bundled_in_assets = 2131165188;
        public static final int bundled_in_lib = 2131165187;
        public static final int bundled_libs = 2131165185;
        public static final int qt_libs = 2131165186;
        public static final int qt_sources = 2131165184;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int actionBarBackground = 2131099691;
        public static final int actionBarHighlight = 2131099690;
        public static final int actionModeBackground = 2131099693;
        public static final int actionModeHighlight = 2131099692;
        public static final int album_list_cover_image_frame = 2131099717;
        public static final int barDark = 2131099719;
        public static final int barDarkBorder = 2131099720;
        public static final int barLight = 2131099721;
        public static final int barLightBorder = 2131099722;
        public static final int blackBackground = 2131099695;
        public static final int blue = 2131099650;
        public static final int blueBackground = 2131099652;
        public static final int buttonHighlight = 2131099654;
        public static final int darkBlueText = 2131099679;
        public static final int darkButtonText = 2131099676;
        public static final int darkGrayText = 2131099681;
        public static final int dialogBoxTitleBackground = 2131099653;
        public static final int errorText = 2131099688;
        public static final int feature_popover_bg = 2131099698;
        public static final int feature_popover_border = 2131099697;
        public static final int fileListMediumGrayText = 2131099659;
        public static final int filelistBackground = 2131099656;
        public static final int filelistItemFocused = 2131099657;
        public static final int filelistItemPressed = 2131099658;
        public static final int folderTitleBackground = 2131099700;
        public static final int folderTitleBackgroundBorder = 2131099701;
        public static final int galleryChromeBackground = 2131099662;
        public static final int galleryChromeTransparencyBackgroundDark = 2131099664;
        public static final int galleryChromeTransparencyBackgroundLight = 2131099663;
        public static final int galleryItemSelectedOverlay = 2131099661;
        public static final int grayBlueishText = 2131099670;
        public static final int grayButtonText = 2131099675;
        public static final int green = 2131099649;
        public static final int greenButtonText = 2131099673;
        public static final int lightBlueBackground = 2131099677;
        public static final int lightBlueBackground2 = 2131099678;
        public static final int listEmptyText = 2131099660;
        public static final int localFilelistBackground = 2131099665;
        public static final int localListEmptyText = 2131099666;
        public static final int loginButtonText = 2131099672;
        public static final int loginText = 2131099669;
        public static final int mediumGrayText = 2131099680;
        public static final int passcodeBackgroundOverride = 2131099689;
        public static final int passwordStrength1 = 2131099710;
        public static final int passwordStrength2 = 2131099711;
        public static final int passwordStrength3 = 2131099712;
        public static final int passwordStrength4 = 2131099713;
        public static final int passwordStrengthMeterLit = 2131099708;
        public static final int passwordStrengthMeterUnlit = 2131099707;
        public static final int passwordStrengthText = 2131099706;
        public static final int passwordStrengthUnlitPhone = 2131099709;
        public static final int photoTabBackground = 2131099694;
        public static final int red = 2131099648;
        public static final int redButtonText = 2131099674;
        public static final int ssLoginText = 2131099671;
        public static final int ss_passwordStrengthMeterLit = 2131099716;
        public static final int ss_passwordStrengthMeterUnlit = 2131099715;
        public static final int ss_passwordStrengthText = 2131099714;
        public static final int statusBarSeparator = 2131099699;
        public static final int text = 2131099668;
        public static final int textFieldStroke = 2131099655;
        public static final int textHighlight = 2131099667;
        public static final int titleBarText = 2131099686;
        public static final int titleBarTextWhite = 2131099687;
        public static final int tourBoxText = 2131099685;
        public static final int tourGrayBorder = 2131099684;
        public static final int tourText = 2131099682;
        public static final int tourTitleText = 2131099683;
        public static final int translucentBlackBackground = 2131099703;
        public static final int translucentFileListMediumGrayText = 2131099705;
        public static final int translucentWhiteBackground = 2131099702;
        public static final int translucentWhiteText = 2131099704;
        public static final int videoIconDetailsBackground = 2131099718;
        public static final int whiteBackground = 2131099651;
        public static final int whiteText = 2131099696;
    }

    public static final class dimen {
        public static final int appStoreInterstitialMargin = 2130968591;
        public static final int buttonTextSize = 2130968590;
        public static final int dbx_action_bar_default_height = 2130968576;
        public static final int dbx_action_bar_icon_vertical_padding = 2130968577;
        public static final int dbx_action_bar_subtitle_bottom_margin = 2130968581;
        public static final int dbx_action_bar_subtitle_text_size = 2130968579;
        public static final int dbx_action_bar_subtitle_top_margin = 2130968580;
        public static final int dbx_action_bar_title_text_size = 2130968578;
        public static final int dbx_action_button_min_width = 2130968582;
        public static final int dbx_dialog_min_width_major = 2130968588;
        public static final int dbx_dialog_min_width_minor = 2130968589;
        public static final int dbx_dropdownitem_icon_width = 2130968585;
        public static final int dbx_dropdownitem_text_padding_left = 2130968583;
        public static final int dbx_dropdownitem_text_padding_right = 2130968584;
        public static final int dbx_search_view_preferred_width = 2130968587;
        public static final int dbx_search_view_text_min_width = 2130968586;
        public static final int fileChooserButtonLeft = 2130968593;
        public static final int fileChooserButtonRight = 2130968594;
        public static final int fileChooserButtonsPadding = 2130968592;
        public static final int fileChooserPaddingBottom = 2130968598;
        public static final int fileChooserPaddingLeft = 2130968596;
        public static final int fileChooserPaddingRight = 2130968595;
        public static final int fileChooserPaddingTop = 2130968597;
        public static final int fileChooserTitleText = 2130968599;
    }

    public static final class drawable {
        public static final int arrow_right_angle_right_top_fill_acute_md = 2130837504;
        public static final int cloud_transfer_download_md = 2130837505;
        public static final int common_bar_light_gray_bottom = 2130837506;
        public static final int common_btn_green_disabled = 2130837507;
        public static final int common_btn_green_focused = 2130837508;
        public static final int common_btn_green_normal = 2130837509;
        public static final int common_btn_green_pressed = 2130837510;
        public static final int common_btn_light_gray_disabled = 2130837511;
        public static final int common_btn_light_gray_focused = 2130837512;
        public static final int common_btn_light_gray_normal = 2130837513;
        public static final int common_btn_light_gray_pressed = 2130837514;
        public static final int common_button_green = 2130837515;
        public static final int common_button_light_gray = 2130837516;
        public static final int file_css_md = 2130837517;
        public static final int file_css_sm = 2130837518;
        public static final int folder_md = 2130837519;
        public static final int ic_launcher = 2130837520;
        public static final int icon = 2130837521;
        public static final int icon_new = 2130837522;
        public static final int splash = 2130837523;
        public static final int tab_dropbox = 2130837524;
        public static final int tab_dropbox_inactive = 2130837525;
    }

    public static final class id {
        public static final int dbx_bottom_bar = 2131361802;
        public static final int dbx_bottom_bar_cancel_button = 2131361803;
        public static final int dbx_bottom_bar_ok_button = 2131361804;
        public static final int dbx_bottom_space = 2131361801;
        public static final int dbx_button_bar = 2131361793;
        public static final int dbx_button_container = 2131361792;
        public static final int dbx_icon = 2131361798;
        public static final int dbx_install_main = 2131361799;
        public static final int dbx_install_sub = 2131361800;
        public static final int dbx_install_title = 2131361795;
        public static final int dbx_main_container = 2131361794;
        public static final int dbx_separator = 2131361796;
        public static final int dbx_top_space = 2131361797;
    }

    public static final class integer {
        public static final int dbx_max_action_buttons = 2131034112;
    }

    public static final class layout {
        public static final int app_store_interstitial = 2130903040;
        public static final int bottom_bar_light = 2130903041;
        public static final int bottom_buttons_light = 2130903042;
        public static final int splash = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int browser_activity = 2131230733;
        public static final int dbx_install = 2131230726;
        public static final int dbx_install_button_cancel = 2131230728;
        public static final int dbx_install_button_ok = 2131230727;
        public static final int dbx_install_main = 2131230724;
        public static final int dbx_install_sub = 2131230725;
        public static final int dbx_update = 2131230731;
        public static final int dbx_update_button_ok = 2131230732;
        public static final int dbx_update_main = 2131230729;
        public static final int dbx_update_sub = 2131230730;
        public static final int dropbox_color_de_fondo = 2131230737;
        public static final int dropbox_color_de_fondo_items = 2131230744;
        public static final int dropbox_color_de_titulo = 2131230738;
        public static final int dropbox_descarga = 2131230740;
        public static final int dropbox_descargar_directorio = 2131230741;
        public static final int dropbox_directorio = 2131230746;
        public static final int dropbox_guardar_aqui = 2131230742;
        public static final int dropbox_subir_fichero = 2131230743;
        public static final int dropbox_titulo = 2131230739;
        public static final int fatal_error_msg = 2131230723;
        public static final int files_activity = 2131230736;
        public static final int login_activity = 2131230734;
        public static final int ministro_needed_msg = 2131230722;
        public static final int ministro_not_found_msg = 2131230721;
        public static final int mn_share_string = 2131230748;
        public static final int mn_share_title = 2131230749;
        public static final int send_to = 2131230747;
        public static final int separador_listas = 2131230745;
        public static final int upload_activity = 2131230735;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int BottomBar = 2131296258;
        public static final int BottomBarContainer = 2131296259;
        public static final int CommonButtonGreen = 2131296261;
        public static final int CommonButtonLightGray = 2131296262;
        public static final int _CommonButtonBase = 2131296260;
    }
}
