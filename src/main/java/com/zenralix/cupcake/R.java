package com.zenralix.cupcake;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int white_rounded_bg = 0x7f010001;
        public static int background2      = 0x7f010000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher      = 0x7f050000;
    }

    public static final class string {
        private string() {}
        public static int app_name         = 0x7f060000;
        public static int login_title      = 0x7f06000E;
        public static int hint_username    = 0x7f060007;
        public static int hint_password    = 0x7f060005;
        public static int btn_login        = 0x7f060002;
        public static int login_progress   = 0x7f06000D;
        public static int login_error_empty = 0x7f060009;
        public static int login_error_auth = 0x7f060008;
        public static int login_error_network = 0x7f06000A;
        public static int login_error_server = 0x7f06000B;
        public static int login_error_timeout = 0x7f06000C;
        public static int tab_login        = 0x7f060010;
        public static int tab_developer    = 0x7f06000F;
        public static int hint_server_ip   = 0x7f060006;
        public static int hint_dev_username = 0x7f060004;
        public static int btn_launch       = 0x7f060001;
        public static int dev_error_empty  = 0x7f060003;
    }

    public static final class layout {
        private layout() {}
        public static int activity_login   = 0x7f040000;
    }

    public static final class id {
        private id() {}
        public static int edit_username    = 0x7f030005;
        public static int edit_password    = 0x7f030003;
        public static int btn_login        = 0x7f030001;
        public static int progress         = 0x7f030008;
        public static int text_error       = 0x7f03000B;
        public static int tab_login        = 0x7f03000A;
        public static int tab_developer    = 0x7f030009;
        public static int panel_login      = 0x7f030007;
        public static int panel_developer  = 0x7f030006;
        public static int edit_server_ip   = 0x7f030004;
        public static int edit_dev_username = 0x7f030002;
        public static int btn_launch       = 0x7f030000;
    }

    public static final class font {
        private font() {}
        public static int impressbt        = 0x7f020000;
    }
}
