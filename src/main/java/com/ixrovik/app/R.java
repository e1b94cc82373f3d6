package com.ixrovik.app;

public final class R {
    public static final class color {
        public static final int coral = 0x7f010000;
        public static final int ink = 0x7f010001;
        public static final int paper = 0x7f010002;
    }
    public static final class drawable {
        public static final int ic_lockup = 0x7f020006;
        public static final int ic_mark = 0x7f020007;
        public static final int ic_mark_mono = 0x7f020008;
        public static final int ic_splash = 0x7f020009;
        public static final int launch = 0x7f02000a;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030001;
    }
    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int downloading = 0x7f040001;
        public static final int later = 0x7f040002;
        public static final int no_app = 0x7f040003;
        public static final int offline_body = 0x7f040004;
        public static final int offline_title = 0x7f040005;
        public static final int open = 0x7f040006;
        public static final int retry = 0x7f040007;
        public static final int save_failed = 0x7f040008;
        public static final int saved = 0x7f040009;
        public static final int update_body = 0x7f04000a;
        public static final int update_now = 0x7f04000b;
        public static final int update_title = 0x7f04000c;
    }
    public static final class style {
        public static final int Ixrovik = 0x7f050000;
    }
}
