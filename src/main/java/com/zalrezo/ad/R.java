package com.zalrezo.ad;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f050000;
    }
    public static final class drawable {
        public static int adjar_bg_title=0x7f020000;
        public static int adjar_cyjhpay_bg_left=0x7f020001;
        public static int ic_unroot=0x7f020002;
    }
    public static final class id {
        public static int appdownload_layout_webview=0x7f070000;
        public static int img_back=0x7f070002;
        public static int img_unroot=0x7f070001;
        public static int root_course_wv=0x7f070004;
        public static int tv_apprecommend_title=0x7f070003;
    }
    public static final class layout {
        public static int appdownload_layout=0x7f030000;
        public static int root_course_layout=0x7f030001;
    }
    public static final class string {
        public static int onekey_root=0x7f040000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f060000;
    }
}
