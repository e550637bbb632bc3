package androidx.browser;

public final class R {
    public static final class color {
    }

    public static final class dimen {
        public static int res_7f070067 = 2131165287;
        public static int res_7f070068 = 2131165288;
    }

    public static final class id {
        public static int res_7f0a0148 = 2131362120;
        public static int res_7f0a0149 = 2131362121;
    }

    public static final class layout {
        public static int res_7f0d0042 = 2131558466;
    }

    public static final class string {
        public static int res_7f130132 = 2131951922;
    }

    public static final class xml {
    }
}
