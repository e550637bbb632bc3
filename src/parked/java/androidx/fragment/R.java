package androidx.fragment;

public final class R {
    public static final class anim {
    }

    public static final class animator {
        public static int res_7f020003 = 2130837507;
        public static int res_7f020004 = 2130837508;
        public static int res_7f020005 = 2130837509;
        public static int res_7f020006 = 2130837510;
        public static int res_7f020007 = 2130837511;
        public static int res_7f020008 = 2130837512;
    }

    public static final class id {
        public static int res_7f0a042b = 2131362859;
        public static int res_7f0a07ff = 2131363839;
        public static int res_7f0a09ed = 2131364333;
    }

    public static final class styleable {
        public static int attrs_01010003_len3_index0 = 0;
        public static int attrs_01010003_len3_index1 = 1;
        public static int attrs_01010003_len3_index2 = 2;
        public static int attrs_01010003_len2_index0 = 0;
        public static int attrs_01010003_len2_index1 = 1;
        public static int[] attrs_01010003_len3 = new int[]{16842755, 16842960, 16842961};
        public static int[] attrs_01010003_len2 = new int[]{16842755, 16842961};
    }
}
