package com.dortato.generatedcomics;

public final class R {
    private R() {
    }

    public static final class color {
        public static int app_green = 0x7f06001d;
        public static int bg_page = 0x7f060022;
        public static int black = 0x7f060023;
        public static int color_bp_note_title = 0x7f060033;
        public static int color_media_tag = 0x7f060036;
        public static int color_page_bg = 0x7f060037;
        public static int color_text_main = 0x7f060038;
        public static int gray_text = 0x7f06006e;
        public static int light_green = 0x7f060071;
        public static int line = 0x7f060072;
        public static int purple_200 = 0x7f0603c6;
        public static int purple_500 = 0x7f0603c7;
        public static int purple_700 = 0x7f0603c8;
        public static int red = 0x7f0603c9;
        public static int rf_type_text_selector = 0x7f0603ca;
        public static int teal_200 = 0x7f0603d8;
        public static int teal_700 = 0x7f0603d9;
        public static int trans = 0x7f0603dc;
        public static int white = 0x7f0603df;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_gradient_btn = 0x7f08007a;
        public static int bg_rf_card = 0x7f08007c;
        public static int bg_rf_type_normal = 0x7f08007d;
        public static int bg_rf_type_selected = 0x7f08007e;
        public static int bg_rf_type_selector = 0x7f08007f;
        public static int ic_action_album = 0x7f0800e2;
        public static int ic_action_remake = 0x7f0800e3;
        public static int ic_arrow_right_gray = 0x7f0800e5;
        public static int ic_check_round_off_16 = 0x7f0800ec;
        public static int ic_check_round_on_16 = 0x7f0800ed;
        public static int ic_clear = 0x7f0800ee;
        public static int ic_close_circle = 0x7f0800f1;
        public static int ic_collapse_up = 0x7f0800f2;
        public static int ic_copy = 0x7f0800f3;
        public static int ic_dialog_close = 0x7f0800f4;
        public static int ic_expand_down = 0x7f0800f5;
        public static int ic_home_arrow_down = 0x7f0800fa;
        public static int ic_home_scene = 0x7f0800fb;
        public static int ic_launcher_background = 0x7f0800fd;
        public static int ic_launcher_foreground = 0x7f0800fe;
        public static int ic_like_normal = 0x7f0800ff;
        public static int ic_like_selected = 0x7f080100;
        public static int ic_me_about = 0x7f080104;
        public static int ic_me_cache = 0x7f080105;
        public static int ic_me_collect = 0x7f080106;
        public static int ic_me_points = 0x7f080107;
        public static int ic_me_privacy = 0x7f080108;
        public static int ic_me_service = 0x7f080109;
        public static int ic_me_setting = 0x7f08010a;
        public static int ic_me_update = 0x7f08010b;
        public static int ic_me_works = 0x7f08010c;
        public static int ic_mf_ai_polish = 0x7f08010d;
        public static int ic_mf_arrow_right = 0x7f08010e;
        public static int ic_mf_delete = 0x7f08010f;
        public static int ic_mf_generate_stars = 0x7f080110;
        public static int ic_mf_image = 0x7f080111;
        public static int ic_mf_inspiration = 0x7f080112;
        public static int ic_mf_material = 0x7f080113;
        public static int ic_mf_plus = 0x7f080114;
        public static int ic_mf_settings = 0x7f080115;
        public static int ic_mf_upload = 0x7f080116;
        public static int ic_mf_warning = 0x7f080117;
        public static int ic_music_pause = 0x7f08011d;
        public static int ic_music_play = 0x7f08011e;
        public static int ic_paste = 0x7f08011f;
        public static int ic_play_triangle = 0x7f080120;
        public static int ic_recharge_note = 0x7f080121;
        public static int ic_share_export = 0x7f080123;
        public static int ic_story_name = 0x7f080124;
        public static int ic_story_outline = 0x7f080125;
        public static int ic_tab_create = 0x7f080126;
        public static int ic_tab_home = 0x7f080127;
        public static int ic_tab_hot = 0x7f080128;
        public static int ic_tab_mine = 0x7f080129;
        public static int ic_voice_sound = 0x7f08012a;
        public static int icon_select_music = 0x7f08012b;
        public static int selector_check_round_16 = 0x7f0801ba;
        public static int shape_white_10 = 0x7f0801bb;
        public static int shape_white_10_gray_stroke = 0x7f0801bc;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnSave = 0x7f0a008e;
        public static int btnSubmit = 0x7f0a0090;
        public static int etContact = 0x7f0a00f5;
        public static int etDesc = 0x7f0a00f6;
        public static int head = 0x7f0a014e;
        public static int headLayout = 0x7f0a014f;
        public static int itemCustomerService = 0x7f0a0175;
        public static int itemFeedback = 0x7f0a0176;
        public static int itemTab = 0x7f0a0177;
        public static int itemUnsubscribe = 0x7f0a0178;
        public static int ivArrow = 0x7f0a017a;
        public static int ivKefu = 0x7f0a017c;
        public static int line = 0x7f0a018a;
        public static int logo = 0x7f0a0194;
        public static int rvPhoto = 0x7f0a022f;
        public static int rvType = 0x7f0a0230;
        public static int scrollView = 0x7f0a0239;
        public static int tabLayout = 0x7f0a027f;
        public static int tvContactLabel = 0x7f0a02bb;
        public static int tvDescLabel = 0x7f0a02bc;
        public static int tvIndex = 0x7f0a02bd;
        public static int tvKonw = 0x7f0a02be;
        public static int tvTips = 0x7f0a02c0;
        public static int tvTitle = 0x7f0a02c1;
        public static int tvType = 0x7f0a02c2;
        public static int tvTypeLabel = 0x7f0a02c3;
        public static int tx1 = 0x7f0a02c8;
        public static int viewPager = 0x7f0a02d1;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_customer_service = 0x7f0d001c;
        public static int activity_faq = 0x7f0d001d;
        public static int activity_report_feedback = 0x7f0d001e;
        public static int dialog_xiaofei_quanyi = 0x7f0d0033;
        public static int item_faq = 0x7f0d0040;
        public static int item_report_type = 0x7f0d0041;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int bg_banner_login = 0x7f0f0000;
        public static int bg_banner_no_login = 0x7f0f0001;
        public static int bg_faq = 0x7f0f0002;
        public static int bg_guide = 0x7f0f0003;
        public static int bg_guide_mask = 0x7f0f0004;
        public static int bg_home = 0x7f0f0005;
        public static int bg_me = 0x7f0f0006;
        public static int bg_new_user_discount = 0x7f0f0007;
        public static int bg_splash = 0x7f0f0008;
        public static int bg_user_subscription = 0x7f0f0009;
        public static int bg_vip_discount_price = 0x7f0f000a;
        public static int bg_vip_first_offer_light = 0x7f0f000b;
        public static int bg_vip_intercept_card = 0x7f0f000c;
        public static int bg_vip_intercept_highlight_col = 0x7f0f000d;
        public static int bg_vip_intercept_table = 0x7f0f000e;
        public static int bg_vip_quanyi = 0x7f0f000f;
        public static int bg_vip_quanyi1 = 0x7f0f0010;
        public static int card_create1 = 0x7f0f0011;
        public static int card_create2 = 0x7f0f0012;
        public static int card_create3 = 0x7f0f0013;
        public static int card_create4 = 0x7f0f0014;
        public static int card_create5 = 0x7f0f0015;
        public static int card_create6 = 0x7f0f0016;
        public static int ic_launcher = 0x7f0f0017;
        public static int ic_launcher_round = 0x7f0f0018;
        public static int ic_me_about = 0x7f0f001a;
        public static int ic_me_collect = 0x7f0f001b;
        public static int ic_me_privacy = 0x7f0f001c;
        public static int ic_me_setting = 0x7f0f001d;
        public static int ic_me_update = 0x7f0f001e;
        public static int ic_mf_inspiration = 0x7f0f001f;
        public static int ic_mf_material = 0x7f0f0020;
        public static int ic_mf_pkus_black = 0x7f0f0021;
        public static int ic_mf_plus = 0x7f0f0022;
        public static int ic_mf_settings = 0x7f0f0023;
        public static int ic_paste = 0x7f0f0024;
        public static int ic_story_name = 0x7f0f0025;
        public static int ic_story_outline = 0x7f0f0026;
        public static int ic_work_copy_white = 0x7f0f0027;
        public static int ic_work_img_white = 0x7f0f0028;
        public static int ic_work_share = 0x7f0f0029;
        public static int ic_wx = 0x7f0f002a;
        public static int ic_zfb = 0x7f0f002b;
        public static int icon_add_kefu = 0x7f0f002c;
        public static int icon_app_logo = 0x7f0f002d;
        public static int icon_arrow_right = 0x7f0f002e;
        public static int icon_black_star = 0x7f0f002f;
        public static int icon_changjing = 0x7f0f0030;
        public static int icon_changjing_num = 0x7f0f0031;
        public static int icon_check_select_round = 0x7f0f0032;
        public static int icon_check_unselect_round = 0x7f0f0033;
        public static int icon_clear_cache = 0x7f0f0034;
        public static int icon_clear_text = 0x7f0f0035;
        public static int icon_collect_nodata = 0x7f0f0036;
        public static int icon_delete_img = 0x7f0f0037;
        public static int icon_delete_pop = 0x7f0f0038;
        public static int icon_download = 0x7f0f0039;
        public static int icon_free_count = 0x7f0f003a;
        public static int icon_generating_fail_big = 0x7f0f003b;
        public static int icon_gif_start = 0x7f0f003c;
        public static int icon_guide1_content = 0x7f0f003d;
        public static int icon_guide1_title = 0x7f0f003e;
        public static int icon_guide2_title = 0x7f0f003f;
        public static int icon_guide3_title = 0x7f0f0040;
        public static int icon_guide_create_collection_title1 = 0x7f0f0041;
        public static int icon_guide_create_collection_title2 = 0x7f0f0042;
        public static int icon_guide_create_collection_title3 = 0x7f0f0043;
        public static int icon_guide_create_title = 0x7f0f0044;
        public static int icon_guide_create_title2 = 0x7f0f0045;
        public static int icon_guide_hand = 0x7f0f0046;
        public static int icon_guide_line = 0x7f0f0047;
        public static int icon_guide_line_up = 0x7f0f0048;
        public static int icon_home_jiantou = 0x7f0f0049;
        public static int icon_home_top_img = 0x7f0f004a;
        public static int icon_jbfk = 0x7f0f004b;
        public static int icon_jiantou = 0x7f0f004c;
        public static int icon_jiaochen = 0x7f0f004d;
        public static int icon_kefu_qcode = 0x7f0f004e;
        public static int icon_logo_faq = 0x7f0f004f;
        public static int icon_lxwm = 0x7f0f0050;
        public static int icon_mf_upload = 0x7f0f0051;
        public static int icon_no_work_data = 0x7f0f0052;
        public static int icon_points = 0x7f0f0053;
        public static int icon_qxdy = 0x7f0f0054;
        public static int icon_save_kefu = 0x7f0f0055;
        public static int icon_scan_kefu = 0x7f0f0056;
        public static int icon_select_file_tips = 0x7f0f0057;
        public static int icon_select_music = 0x7f0f0058;
        public static int icon_star = 0x7f0f0059;
        public static int icon_star_blue = 0x7f0f005a;
        public static int icon_star_white = 0x7f0f005b;
        public static int icon_tab1_select = 0x7f0f005c;
        public static int icon_tab2_select = 0x7f0f005d;
        public static int icon_tab2_unselect = 0x7f0f005e;
        public static int icon_tab3_select = 0x7f0f005f;
        public static int icon_tab3_unselect = 0x7f0f0060;
        public static int icon_tab4_select = 0x7f0f0061;
        public static int icon_tab4_unselect = 0x7f0f0062;
        public static int icon_video_guide_tips = 0x7f0f0063;
        public static int icon_video_tag = 0x7f0f0064;
        public static int icon_vip_content = 0x7f0f0065;
        public static int icon_vip_quanyi = 0x7f0f0066;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f120021;
        public static int consumer_rights_content = 0x7f12003c;
        public static int material_create_own_prop = 0x7f1200e6;
        public static int material_create_own_role = 0x7f1200e7;
        public static int material_create_own_scene = 0x7f1200e8;
        public static int material_generate_prop = 0x7f1200e9;
        public static int material_generate_role = 0x7f1200ea;
        public static int material_generate_scene = 0x7f1200eb;
        public static int material_placeholder_prop = 0x7f1200f6;
        public static int material_placeholder_role = 0x7f1200f7;
        public static int material_placeholder_scene = 0x7f1200f8;
        public static int material_prop_banner_tip = 0x7f1200f9;
        public static int material_prop_design_title = 0x7f1200fa;
        public static int material_replace_prop = 0x7f1200fb;
        public static int material_replace_role = 0x7f1200fc;
        public static int material_replace_scene = 0x7f1200fd;
        public static int material_role_design = 0x7f1200fe;
        public static int material_scene_banner_tip = 0x7f1200ff;
        public static int material_scene_design = 0x7f120100;
        public static int material_select_prop_title = 0x7f120101;
        public static int material_select_role_title = 0x7f120102;
        public static int material_select_scene_title = 0x7f120103;
        public static int rf_contact_hint = 0x7f120168;
        public static int rf_contact_label = 0x7f120169;
        public static int rf_desc_hint = 0x7f12016a;
        public static int rf_desc_label = 0x7f12016b;
        public static int rf_progress_query = 0x7f12016c;
        public static int rf_submit = 0x7f12016d;
        public static int rf_title = 0x7f12016e;
        public static int rf_toast_contact_empty = 0x7f12016f;
        public static int rf_toast_desc_empty = 0x7f120170;
        public static int rf_toast_submit_success = 0x7f120171;
        public static int rf_toast_type_empty = 0x7f120172;
        public static int rf_type_account = 0x7f120173;
        public static int rf_type_complaint = 0x7f120174;
        public static int rf_type_function = 0x7f120175;
        public static int rf_type_label = 0x7f120176;
        public static int rf_type_pay = 0x7f120177;
        public static int rf_type_star = 0x7f120178;
        public static int rf_type_suggestion = 0x7f120179;
        public static int rf_type_violation = 0x7f12017a;
        public static int rf_upload = 0x7f12017b;
        public static int usr_agreement = 0x7f1201a1;
        public static int vip_agreement = 0x7f1201a2;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AIGeneratedComics = 0x7f1302c0;
        public static int Theme_Splash = 0x7f130381;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;

        private xml() {
        }
    }
}
