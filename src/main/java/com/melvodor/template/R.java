package com.melvodor.template;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static int BarColor=0x7f040000;
        public static int BgBarColor=0x7f040001;
    }
    public static final class dimen {
        public static int BarHeight=0x7f050002;
        public static int LeftRight=0x7f050001;
        public static int TopBottomMargin=0x7f050000;
    }
    public static final class drawable {
        public static int ic_action_search=0x7f020000;
        public static int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static int progressBar1=0x7f080000;
    }
    public static final class layout {
        public static int main=0x7f030000;
    }
    public static final class string {
        public static int TopBottom=0x7f060000;
        public static int app_name=0x7f060001;
        public static int quit_content=0x7f060003;
        public static int quit_no=0x7f060005;
        public static int quit_title=0x7f060002;
        public static int quit_yes=0x7f060004;
    }
    public static final class style {
        public static int AppTheme=0x7f070000;
    }
}
