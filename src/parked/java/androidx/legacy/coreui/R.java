package androidx.legacy.coreui;

public final class R {
    public static final class attr {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class styleable {
        public static int[] attrs_010101a5_len5 = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969330};
        public static int[] attrs_7f0402c0_len2 = new int[]{2130969280, 2130969845};
        public static int[] attrs_010100b3_len9 = new int[]{16842931, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969397, 2130969407, 2130969408};
        public static int[] attrs_7f040238_len7 = new int[]{2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150};
        public static int[] attrs_01010532_len10 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969142, 2130969151, 2130969152, 2130969153, 2130970060};
        public static int[] attrs_0101019d_len12 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] attrs_010101a5_len2 = new int[]{16843173, 16844052};
    }
}
