package com.dortato.common;

/**
 * 资源文件的统一管理类。
 * <p>
 * 提供对 anim、attr、color、drawable、id、layout、mipmap、style、string 等资源的集中访问入口，
 * 便于代码中方便、安全地引用项目内的资源ID。注意不要去编辑该类，否则可能会出错。
 * </p>
 */
public final class R {


    /**
     * 私有构造，防止外部实例化资源管理类。
     */
    private R() {
    }


    /**
     * Animation 资源 ID 常量集合。
     * <p>
     * 注意：不应在代码中直接修改。
     * </p>
     */
    public static final class anim {
        public static int dialog_slide_in_bottom = 0x7f01001e;
        public static int dialog_slide_out_bottom = 0x7f01001f;
        public static int dialog_scale_in = 0x7f01001c;
        public static int dialog_scale_out = 0x7f01001d;

        private anim() {
        /* 禁止实例化 */
        }
    }

    /**
     * 自定义属性 attr 的 ID 常量集合。
     * <p>
     * 注意：该集合仅作为资源ID常量，勿直接修改。
     * </p>
     */
    public static final class attr {
        public static int dashColor = 0x7f04019f;
        public static int dashGap = 0x7f0401a0;
        public static int dashLength = 0x7f0401a1;
        public static int dashOrientation = 0x7f0401a2;
        public static int dashThickness = 0x7f0401a3;
        public static int drb_drawableBottomHeight = 0x7f0401db;
        public static int drb_drawableBottomWidth = 0x7f0401dc;
        public static int drb_drawableEndHeight = 0x7f0401dd;
        public static int drb_drawableEndWidth = 0x7f0401de;
        public static int drb_drawableHeight = 0x7f0401df;
        public static int drb_drawableStartHeight = 0x7f0401e0;
        public static int drb_drawableStartWidth = 0x7f0401e1;
        public static int drb_drawableTopHeight = 0x7f0401e2;
        public static int drb_drawableTopWidth = 0x7f0401e3;
        public static int drb_drawableWidth = 0x7f0401e4;
        public static int hl_backGravity = 0x7f0402ab;
        public static int hl_backIcon = 0x7f0402ac;
        public static int hl_immersive = 0x7f0402ad;
        public static int hl_showBack = 0x7f0402ae;
        public static int hl_title = 0x7f0402af;
        public static int hl_titleColor = 0x7f0402b0;
        public static int hl_titleSize = 0x7f0402b1;
        public static int ltl_indicatorImage = 0x7f040382;
        public static int ltl_indicatorImgHeight = 0x7f040383;
        public static int ltl_indicatorImgWidth = 0x7f040384;
        public static int ltl_indicatorMarginBottom = 0x7f040385;
        public static int ltl_textSelectSize = 0x7f040386;
        public static int ltl_textUnselectSize = 0x7f040387;
        public static int piv_dotColor = 0x7f040459;
        public static int piv_dotSelectedColor = 0x7f04045a;
        public static int piv_dotSize = 0x7f04045b;
        public static int piv_dotSpacing = 0x7f04045c;
        public static int srv_clipToPadding = 0x7f040548;
        public static int srv_enableLoadMore = 0x7f040549;
        public static int srv_enableRefresh = 0x7f04054a;
        public static int srv_itemSpacing = 0x7f04054b;
        public static int srv_layoutManager = 0x7f04054c;
        public static int srv_listBackground = 0x7f04054d;
        public static int srv_orientation = 0x7f04054e;
        public static int srv_reverseLayout = 0x7f04054f;
        public static int srv_spanCount = 0x7f040550;

        private attr() {
        }
    }

    /**
     * 颜色资源 color 的常量集合。
     * <p>
     * 注意：请勿直接修改本类中的内容，如需调整颜色值，请在资源文件中进行修改。
     * </p>
     */
    public static final class color {
        public static int black = 0x7f060023;
        public static int color_head_title = 0x7f060034;
        public static int color_loading_dialog_bg = 0x7f060035;
        public static int purple_200 = 0x7f0603c6;
        public static int purple_500 = 0x7f0603c7;
        public static int purple_700 = 0x7f0603c8;
        public static int teal_200 = 0x7f0603d8;
        public static int teal_700 = 0x7f0603d9;
        public static int white = 0x7f0603df;

        private color() {
        }
    }

    /**
     * Drawable 资源的 ID 常量类。
     * <p>
     * 注意：此处的资源引用用于在代码中访问对应的 drawable，请勿直接修改删除。
     * </p>
     */
    public static final class drawable {
        public static int bg_loading_dialog = 0x7f08007b;
        public static int ic_head_back = 0x7f0800f8;
        public static int ic_head_back_black = 0x7f0800f9;
        public static int ic_launcher_background = 0x7f0800fd;
        public static int ic_launcher_foreground = 0x7f0800fe;

        private drawable() {
        }
    }

    /**
     * 资源 ID 常量类
     * <p>
     * 注意：该类中的常量禁止在代码中修改或覆盖。
     * </p>
     */
    public static final class id {
        public static int btnSend = 0x7f0a008f;
        public static int end = 0x7f0a00ee;
        public static int grid = 0x7f0a0149;
        public static int head = 0x7f0a014e;
        public static int hlFlRight = 0x7f0a0156;
        public static int hlIvBack = 0x7f0a0157;
        public static int hlTvTitle = 0x7f0a0158;
        public static int horizontal = 0x7f0a015c;
        public static int ivCover = 0x7f0a017b;
        public static int iv_loading_icon = 0x7f0a017d;
        public static int linear = 0x7f0a018d;
        public static int loading = 0x7f0a0191;
        public static int srvRecyclerView = 0x7f0a026b;
        public static int srvRefreshLayout = 0x7f0a026c;
        public static int staggered = 0x7f0a026d;
        public static int start = 0x7f0a026f;
        public static int surface_container = 0x7f0a027c;
        public static int tag_last_click_time = 0x7f0a0286;
        public static int tv_loading_message = 0x7f0a02c6;
        public static int vertical = 0x7f0a02ce;
        public static int webView = 0x7f0a02dd;

        private id() {
        }
    }

    /**
     * 布局资源 layout 的常量集合。
     * <p>
     * 注意：此类中的常量对应于项目 res/layout 下的资源 ID，请不要在代码中修改这些值。
     * </p>
     */
    public static final class layout {
        public static int activity_test = 0x7f0d001f;
        public static int activity_web_view = 0x7f0d0020;
        public static int dialog_loading_styled = 0x7f0d0032;
        public static int view_head_layout = 0x7f0d00a3;
        public static int view_silent_video = 0x7f0d00a4;
        public static int view_smart_recycler = 0x7f0d00a5;

        private layout() {
        }
    }

    /**
     * 管理应用的 mipmap 资源 ID 的常量类。
     * <p>
     * 该类提供对 mipmap 中图标资源的访问（例如应用图标、圆角图标等）。
     * 为了维护资源的统一性，请不要在代码中直接修改资源 ID 或通过此类间接修改资源文件。
     * </p>
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0017;
        public static int ic_launcher_round = 0x7f0f0018;
        public static int ic_loading_request = 0x7f0f0019;

        private mipmap() {
        }
    }

    /**
     * 应用程序的字符串资源 ID 常量。
     * <p>
     * 该类集中管理项目中用到的字符串资源常量，便于在代码中通过统一的接口访问。
     * </p>
     */
    public static final class string {
        public static int app_name = 0x7f120021;
        public static int loading_default_text = 0x7f12008e;

        private string() {
        }
    }

    /**
     * 样式资源 style 的常量集合。
     * <p>
     * 注意：本类中的常量对应的是资源文件中的 style 资源。
     * 请不要直接修改此处的常量值，否则可能导致资源引用错误。
     * </p>
     */
    public static final class style {
        public static int BaseDialogAnim_Bottom = 0x7f13012b;
        public static int BaseDialogAnim_Center = 0x7f13012c;
        public static int BaseDialogTheme = 0x7f13012d;
        public static int Theme_Common = 0x7f1302d7;

        private style() {
        }
    }

    /**
     * 自定义控件属性资源ID常量类。
     * <p>
     * 该类中的每个常量用于获取项目中自定义View的属性资源。
     * </p>
     */
    public static final class styleable {
        public static int[] DashedLineView = {
                0x7f04019f,
                0x7f0401a0,
                0x7f0401a1,
                0x7f0401a2,
                0x7f0401a3
        };
        public static int DashedLineView_dashColor = 0;
        public static int DashedLineView_dashGap = 0x1;
        public static int DashedLineView_dashLength = 0x2;
        public static int DashedLineView_dashOrientation = 0x3;
        public static int DashedLineView_dashThickness = 0x4;
        public static int[] DrawableRadioButton = {
                0x7f0401db,
                0x7f0401dc,
                0x7f0401dd,
                0x7f0401de,
                0x7f0401df,
                0x7f0401e0,
                0x7f0401e1,
                0x7f0401e2,
                0x7f0401e3,
                0x7f0401e4
        };
        public static int DrawableRadioButton_drb_drawableBottomHeight = 0;
        public static int DrawableRadioButton_drb_drawableBottomWidth = 0x1;
        public static int DrawableRadioButton_drb_drawableEndHeight = 0x2;
        public static int DrawableRadioButton_drb_drawableEndWidth = 0x3;
        public static int DrawableRadioButton_drb_drawableHeight = 0x4;
        public static int DrawableRadioButton_drb_drawableStartHeight = 0x5;
        public static int DrawableRadioButton_drb_drawableStartWidth = 0x6;
        public static int DrawableRadioButton_drb_drawableTopHeight = 0x7;
        public static int DrawableRadioButton_drb_drawableTopWidth = 0x8;
        public static int DrawableRadioButton_drb_drawableWidth = 0x9;
        public static int[] DrawableTextView = {
                0x7f0401db,
                0x7f0401dc,
                0x7f0401dd,
                0x7f0401de,
                0x7f0401df,
                0x7f0401e0,
                0x7f0401e1,
                0x7f0401e2,
                0x7f0401e3,
                0x7f0401e4
        };
        public static int DrawableTextView_drb_drawableBottomHeight = 0;
        public static int DrawableTextView_drb_drawableBottomWidth = 0x1;
        public static int DrawableTextView_drb_drawableEndHeight = 0x2;
        public static int DrawableTextView_drb_drawableEndWidth = 0x3;
        public static int DrawableTextView_drb_drawableHeight = 0x4;
        public static int DrawableTextView_drb_drawableStartHeight = 0x5;
        public static int DrawableTextView_drb_drawableStartWidth = 0x6;
        public static int DrawableTextView_drb_drawableTopHeight = 0x7;
        public static int DrawableTextView_drb_drawableTopWidth = 0x8;
        public static int DrawableTextView_drb_drawableWidth = 0x9;
        /* 标题栏 */
        public static int[] HeadLayout = {
                0x7f0402ab,
                0x7f0402ac,
                0x7f0402ad,
                0x7f0402ae,
                0x7f0402af,
                0x7f0402b0,
                0x7f0402b1
        };
        public static int HeadLayout_hl_backGravity = 0;
        public static int HeadLayout_hl_backIcon = 0x1;
        public static int HeadLayout_hl_immersive = 0x2;
        public static int HeadLayout_hl_showBack = 0x3;
        public static int HeadLayout_hl_title = 0x4;
        public static int HeadLayout_hl_titleColor = 0x5;
        public static int HeadLayout_hl_titleSize = 0x6;
        public static int[] LineTabLayout = {
                0x7f040382,
                0x7f040383,
                0x7f040384,
                0x7f040385,
                0x7f040386,
                0x7f040387
        };
        public static int LineTabLayout_ltl_indicatorImage = 0;
        public static int LineTabLayout_ltl_indicatorImgHeight = 0x1;
        public static int LineTabLayout_ltl_indicatorImgWidth = 0x2;
        public static int LineTabLayout_ltl_indicatorMarginBottom = 0x3;
        public static int LineTabLayout_ltl_textSelectSize = 0x4;
        public static int LineTabLayout_ltl_textUnselectSize = 0x5;
        public static int[] PageIndicatorView = {
                0x7f040459,
                0x7f04045a,
                0x7f04045b,
                0x7f04045c
        };
        public static int PageIndicatorView_piv_dotColor = 0;
        public static int PageIndicatorView_piv_dotSelectedColor = 0x1;
        public static int PageIndicatorView_piv_dotSize = 0x2;
        public static int PageIndicatorView_piv_dotSpacing = 0x3;
        public static int[] SmartRecyclerView = {
                0x7f040548,
                0x7f040549,
                0x7f04054a,
                0x7f04054b,
                0x7f04054c,
                0x7f04054d,
                0x7f04054e,
                0x7f04054f,
                0x7f040550
        };
        public static int SmartRecyclerView_srv_clipToPadding = 0;
        public static int SmartRecyclerView_srv_enableLoadMore = 0x1;
        public static int SmartRecyclerView_srv_enableRefresh = 0x2;
        public static int SmartRecyclerView_srv_itemSpacing = 0x3;
        public static int SmartRecyclerView_srv_layoutManager = 0x4;
        public static int SmartRecyclerView_srv_listBackground = 0x5;
        public static int SmartRecyclerView_srv_orientation = 0x6;
        public static int SmartRecyclerView_srv_reverseLayout = 0x7;
        public static int SmartRecyclerView_srv_spanCount = 0x8;

        private styleable() {
        }
    }

    /**
     * R.xml 资源ID常量类。
     * <p>
     * 静态常量集合，表示项目 res/xml 下的资源 ID，请勿直接修改此处的整型常量值。
     * </p>
     */
    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;

        private xml() {
        }
    }
}
