package com.ixmelor.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        
        // 品牌色 / 主色调
        public static int primary = 0x7F0502FE;
        public static int primary_dark = 0x7F0502FF;
        public static int primary_light = 0x7F050302;
        
        // 强调色 / 辅助色
        public static int accent = 0x7F050019;
        
        // 功能图标渐变背景
        public static int icon_bg_1 = 0x7F05006B;
        public static int icon_bg_2 = 0x7F05006C;
        public static int icon_bg_3 = 0x7F05006D;
        
        // 徽章颜色
        public static int badge_hot = 0x7F050023;
        public static int badge_new = 0x7F050024;
        public static int badge_vip = 0x7F050025;
        
        // 底部导航选中/非选中颜色
        public static int nav_unselected = 0x7F0502FB;
        public static int nav_selected = 0x7F0502FA;
        
        // 背景和卡片
        public static int white = 0x7F05031F;
        public static int black = 0x7F050026;
        
        // 边框和分隔线
        public static int card_background = 0x7F050032;
        public static int border = 0x7F050027;
        public static int divider = 0x7F050061;
        
        // 渐变色
        public static int gradient_start = 0x7F050068;
        public static int gradient_end = 0x7F050067;
        
        public static int text_primary = 0x7F05031A;
        public static int text_secondary = 0x7F05031B;
        public static int text_hint = 0x7F050319;
        public static int text_disabled = 0x7F050318;
        public static int background = 0x7F05001E;
        public static int surface = 0x7F050311;
        
        public static int error = 0x7F050062;
        
        public static int success = 0x7F050310;
        public static int warning = 0x7F05031E;
        public static int info = 0x7F05006E;
        public static int status_bar = 0x7F05030F;
    }

    public static final class drawable {
        private drawable() {}
        
        // 底部导航图标
        public static int ic_chat = 0x7F0700AC;
        public static int ic_material = 0x7F0700BC;
        public static int ic_navigation = 0x7F0700C1;
        public static int ic_person = 0x7F0700C3;
        
        // 功能图标
        public static int ic_feature_ai = 0x7F0700B1;
        public static int ic_feature_material = 0x7F0700B2;
        public static int ic_feature_task = 0x7F0700B3;
        
        // 其他图标
        public static int ic_user_welcome = 0x7F0700C8;
        
        // 背景drawable
        public static int btn_primary = 0x7F07008B;
        public static int badge_hot = 0x7F07007C;
        public static int badge_new = 0x7F07007D;
        public static int bg_surface = 0x7F070083;
        public static int card_background = 0x7F070090;
        public static int gradient_header = 0x7F0700A1;
        public static int bg_chat_input = 0x7F070081;
        
        public static int ic_arrow_right = 0x7F0700A4;
        public static int ic_back = 0x7F0700A5;
        public static int circle_background = 0x7F070095;
        public static int avatar_bg = 0x7F070077;
            public static int copy_btn_bg = 0x7F070096;
            public static int bg_user_avatar = 0x7F070084;
            public static int bg_ai_avatar = 0x7F07007E;

        public static int back_btn_bg = 0x7F07007A;
        public static int back_btn_ripple = 0x7F07007B;
        public static int bg_ai_bubble = 0x7F07007F;
        public static int bg_assistant_message = 0x7F070080;
        public static int bg_send_button = 0x7F070082;
        public static int bg_user_bubble = 0x7F070085;
        public static int bg_user_message = 0x7F070086;
        public static int card_bg = 0x7F070091;
        public static int card_premium = 0x7F070092;
        public static int chip_normal = 0x7F070093;
        public static int chip_selected = 0x7F070094;
        public static int device_id_bg = 0x7F07009C;
        public static int edit_text_bg = 0x7F07009D;
        public static int feature_icon_bg_1 = 0x7F07009E;
        public static int feature_icon_bg_2 = 0x7F07009F;
        public static int feature_icon_bg_3 = 0x7F0700A0;
        public static int gradient_premium = 0x7F0700A2;
        public static int ic_check = 0x7F0700AD;
        public static int ic_close = 0x7F0700B0;
        public static int ic_gift = 0x7F0700B4;
        public static int ic_image = 0x7F0700B5;
        public static int ic_link = 0x7F0700B7;
        public static int ic_lock = 0x7F0700B8;
        public static int ic_paste = 0x7F0700C2;
        public static int ic_qr_code = 0x7F0700C4;
        public static int ic_scissors = 0x7F0700C5;
        public static int ic_team = 0x7F0700C7;
        public static int ic_video = 0x7F0700C9;
        public static int icon_bg_1 = 0x7F0700CA;
        public static int icon_bg_2 = 0x7F0700CB;
        public static int icon_bg_3 = 0x7F0700CC;
        public static int icon_bg_4 = 0x7F0700CD;
        public static int icon_bg_5 = 0x7F0700CE;
        public static int icon_bg_blue = 0x7F0700CF;
        public static int icon_bg_green = 0x7F0700D0;
        public static int icon_bg_purple = 0x7F0700D1;
        public static int icon_biling = 0x7F0700D2;
        public static int icon_canva = 0x7F0700D3;
        public static int icon_coding = 0x7F0700D4;
        public static int icon_dalle = 0x7F0700D5;
        public static int icon_deepseek = 0x7F0700D6;
        public static int icon_doubao = 0x7F0700D7;
        public static int icon_gamma = 0x7F0700D8;
        public static int icon_kimi = 0x7F0700D9;
        public static int icon_mita = 0x7F0700DA;
        public static int icon_ppt = 0x7F0700DB;
        public static int icon_suno = 0x7F0700DC;
        public static int icon_tongyi = 0x7F0700DD;
        public static int login_btn_bg = 0x7F0700DE;
        public static int login_button_bg = 0x7F0700DF;
        public static int login_glow_bg = 0x7F0700E0;
        public static int login_icon_bg = 0x7F0700E1;
        public static int login_icon_container = 0x7F0700E2;
        public static int points_badge_bg = 0x7F07012B;
        public static int points_btn_bg = 0x7F07012C;
        public static int search_bg = 0x7F07012D;
        public static int tool_icon_bg = 0x7F07012F;
    }

    public static final class id {
        private id() {}
        
        // 底部导航相关ID
        public static int bottom_navigation = 0x7F080060;
        public static int nav_ai_nav = 0x7F08017A;
        public static int nav_material = 0x7F08017B;
        public static int nav_tasks = 0x7F08017D;
        public static int nav_watermark = 0x7F08017E;
        public static int nav_profile = 0x7F08017C;
        
        // Activity相关ID
        public static int btn_back = 0x7F080066;
        public static int content_layout = 0x7F080099;
        public static int recycler_chat = 0x7F0801C3;
        public static int input_message = 0x7F08010F;
        public static int btn_send = 0x7F080073;
        public static int content_view = 0x7F08009A;
        public static int empty_view = 0x7F0800D0;
        public static int empty_text = 0x7F0800CF;
        public static int loading_view = 0x7F080127;
        public static int progress_bar = 0x7F0801BB;
        public static int progress_loading = 0x7F0801BE;
        
        public static int ad_count_text = 0x7F080047;
        public static int chat_container = 0x7F080086;
        public static int fragment_container = 0x7F0800ED;
        public static int image_view = 0x7F08010A;
        public static int input_prompt = 0x7F080110;
        public static int btn_generate = 0x7F080069;
        public static int join_date_text = 0x7F080116;
        public static int login_btn = 0x7F080128;
        public static int stats_card = 0x7F080209;
        public static int user_avatar = 0x7F080266;
        public static int webview = 0x7F080274;
        public static int version_text = 0x7F080268;
        
        public static int header = 0x7F0800FA;
        public static int icon_container = 0x7F080104;
        
        public static int chip_text = 0x7F08008A;
        public static int btn_close = 0x7F080067;
        public static int card_image = 0x7F080079;
        public static int card_link = 0x7F08007A;
        public static int et_link = 0x7F0800D6;
        public static int btn_paste = 0x7F08006C;
        public static int btn_parse = 0x7F08006B;
        public static int btn_process = 0x7F08006D;
        public static int et_topic = 0x7F0800DA;

        public static int account_management_section = 0x7F080030;
        public static int btn_action = 0x7F080065;
        public static int btn_download = 0x7F080068;
        public static int btn_login = 0x7F08006A;
        public static int btn_register = 0x7F08006E;
        public static int btn_remove = 0x7F08006F;
        public static int btn_remove_page = 0x7F080070;
        public static int btn_save = 0x7F080071;
        public static int btn_select = 0x7F080072;
        public static int btn_upload_bg = 0x7F080074;
        public static int card_video = 0x7F08007B;
        public static int category_container = 0x7F08007D;
        public static int check_update_btn = 0x7F080087;
        public static int copy_device_id_btn = 0x7F08009E;
        public static int copy_referral_code = 0x7F08009F;
        public static int dark_mode_status = 0x7F0800A7;
        public static int device_id_text = 0x7F0800B4;
        public static int et_account = 0x7F0800D5;
        public static int et_page_content = 0x7F0800D7;
        public static int et_page_title = 0x7F0800D8;
        public static int et_password = 0x7F0800D9;
        public static int exit_app_btn = 0x7F0800DC;
        public static int hot_badge = 0x7F080102;
        public static int iv_bg_preview = 0x7F080115;
        public static int last_active_text = 0x7F08011A;
        public static int layout_ai_message = 0x7F08011C;
        public static int layout_user_message = 0x7F08011D;
        public static int link_container = 0x7F080124;
        public static int login_prompt = 0x7F080129;
        public static int material_count = 0x7F080137;
        public static int material_icon = 0x7F08013A;
        public static int material_name = 0x7F08013E;
        public static int materials_recycler = 0x7F080146;
        public static int menu_change_nickname = 0x7F080148;
        public static int menu_change_password = 0x7F080149;
        public static int menu_clear_cache = 0x7F08014A;
        public static int menu_customer_service = 0x7F08014B;
        public static int menu_dark_mode = 0x7F08014C;
        public static int menu_download_path = 0x7F08014D;
        public static int menu_favorites = 0x7F08014E;
        public static int menu_feedback = 0x7F08014F;
        public static int menu_history = 0x7F080150;
        public static int menu_logout = 0x7F080151;
        public static int menu_my_team = 0x7F080152;
        public static int menu_notification = 0x7F080153;
        public static int menu_privacy = 0x7F080154;
        public static int menu_referral_qr = 0x7F080155;
        public static int menu_user_agreement = 0x7F080156;
        public static int menu_version = 0x7F080157;
        public static int new_badge = 0x7F080189;
        public static int nickname_text = 0x7F08018A;
        public static int notification_switch = 0x7F080193;
        public static int points_card = 0x7F0801B4;
        public static int points_hint = 0x7F0801B5;
        public static int points_record_btn = 0x7F0801B6;
        public static int points_value = 0x7F0801B7;
        public static int qr_image = 0x7F0801BF;
        public static int referral_code = 0x7F0801C4;
        public static int refresh_btn = 0x7F0801C5;
        public static int save_qr_code = 0x7F0801D0;
        public static int scroll_chat = 0x7F0801D8;
        public static int sp_pages = 0x7F0801F6;
        public static int tab_ad = 0x7F080210;
        public static int tab_daily = 0x7F080211;
        public static int tab_download = 0x7F080212;
        public static int tab_finance = 0x7F080213;
        public static int tab_layout = 0x7F080214;
        public static int tab_recommend = 0x7F080215;
        public static int task_action_btn = 0x7F080223;
        public static int task_desc = 0x7F080224;
        public static int task_emoji = 0x7F080225;
        public static int task_icon = 0x7F080226;
        public static int task_list = 0x7F080227;
        public static int task_reward = 0x7F080228;
        public static int task_title = 0x7F080229;
        public static int team_list = 0x7F08022A;
        public static int tool_action_btn = 0x7F080240;
        public static int tool_desc = 0x7F080241;
        public static int tool_emoji = 0x7F080242;
        public static int tool_icon = 0x7F080243;
        public static int tool_name = 0x7F080244;
        public static int tools_recycler = 0x7F080245;
        public static int total_earnings_text = 0x7F080248;
        public static int total_invited_text = 0x7F080249;
        public static int tv_ai_message = 0x7F080253;
        public static int tv_content = 0x7F080254;
        public static int tv_desc = 0x7F080255;
        public static int tv_hint = 0x7F080256;
        public static int tv_invited_count = 0x7F080257;
        public static int tv_label = 0x7F080258;
        public static int tv_loading = 0x7F080259;
        public static int tv_max_points = 0x7F08025A;
        public static int tv_page_num = 0x7F08025B;
        public static int tv_progress = 0x7F08025C;
        public static int tv_status = 0x7F08025D;
        public static int tv_title = 0x7F08025E;
        public static int tv_total_points = 0x7F08025F;
        public static int tv_user_message = 0x7F080260;
        public static int user_nickname = 0x7F080267;
        public static int video_container = 0x7F08026A;
        public static int video_view = 0x7F08026B;
    }

    public static final class string {
        private string() {}
        
        public static int app_name = 0x7F10001C;
        public static int nav_ai = 0x7F10009B;
        public static int nav_material = 0x7F10009C;
        public static int nav_profile = 0x7F10009D;
        public static int nav_tasks = 0x7F10009E;
        public static int nav_watermark = 0x7F10009F;
    }

    public static final class layout {
        private layout() {}
        
        public static int activity_main = 0x7F0B001F;
        public static int activity_video_watermark = 0x7F0B0023;
        public static int activity_image_watermark = 0x7F0B001D;
        public static int activity_link_watermark = 0x7F0B001E;
        public static int activity_watermark_tool = 0x7F0B0024;
        public static int activity_agreement = 0x7F0B001C;
        public static int activity_team = 0x7F0B0022;
        public static int activity_picwish = 0x7F0B0020;
        public static int activity_ppt = 0x7F0B0021;
        public static int fragment_ai_nav = 0x7F0B0039;
        public static int fragment_ai_chat = 0x7F0B0037;
        public static int fragment_ai_image = 0x7F0B0038;
        public static int fragment_task = 0x7F0B003D;
        public static int fragment_team = 0x7F0B003E;
        public static int fragment_watermark = 0x7F0B003F;
        public static int dialog_login = 0x7F0B0035;
        public static int item_ai_tool = 0x7F0B0043;
        public static int item_chat_assistant = 0x7F0B0045;
        public static int item_chat_message = 0x7F0B0046;
        public static int item_chat_user = 0x7F0B0047;
        public static int item_page_preview = 0x7F0B0049;
        public static int item_ppt_page = 0x7F0B004A;
        public static int item_task_card = 0x7F0B004C;
        public static int item_team_member = 0x7F0B004D;
        public static int view_login_prompt = 0x7F0B008C;
        public static int item_watermark_tool = 0x7F0B004E;
        public static int dialog_referral_qr = 0x7F0B0036;
        public static int fragment_material = 0x7F0B003A;
        public static int fragment_material_detail = 0x7F0B003B;
        public static int fragment_profile = 0x7F0B003C;
        public static int fragment_webview = 0x7F0B0040;
        public static int item_category_chip = 0x7F0B0044;
        public static int item_material = 0x7F0B0048;
        public static int item_task = 0x7F0B004B;
    }

    public static final class menu {
        private menu() {}
        
        public static int bottom_nav_menu = 0x7F0D0000;
    }

    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 0x7F0E0000;
        public static int ic_launcher_round = 0x7F0E0001;
    }

    public static final class xml {
        private xml() {}
        
        public static int file_paths = 0x7F130000;
    }

    public static final class style {
        private style() {}
        
        public static int Theme_AIToolsApp = 0x7F11020C;
        public static int Widget_AIToolsApp_BottomNavigation = 0x7F1102E5;
        public static int Widget_AIToolsApp_BottomNavigation_ActiveIndicator = 0x7F1102E6;
        public static int Widget_AIToolsApp_Button = 0x7F1102E7;
        public static int Widget_AIToolsApp_Card = 0x7F1102E8;
        public static int TextAppearance_ListItem = 0x7F1101D3;
    }
}
