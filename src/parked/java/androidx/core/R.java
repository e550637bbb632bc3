package androidx.core;

public final class R {
    public static final class attr {
        public static int res_7f040036 = 2130968630;
        public static int res_7f0402f2 = 2130969330;
        public static int res_7f040410 = 2130969616;
    }

    public static final class color {
        public static int res_7f060062 = 2131099746;
        public static int res_7f060063 = 2131099747;
        public static int res_7f06036c = 2131100524;
    }

    public static final class dimen {
        public static int res_7f070078 = 2131165304;
        public static int res_7f070079 = 2131165305;
        public static int res_7f07039f = 2131166111;
        public static int res_7f0703a2 = 2131166114;
        public static int res_7f0703a5 = 2131166117;
        public static int res_7f0703a7 = 2131166119;
        public static int res_7f0703a8 = 2131166120;
        public static int res_7f0703a9 = 2131166121;
        public static int res_7f0703aa = 2131166122;
        public static int res_7f0703ab = 2131166123;
    }

    public static final class drawable {
        public static int res_7f0801e3 = 2131231203;
        public static int res_7f0801e5 = 2131231205;
        public static int res_7f0801e7 = 2131231207;
        public static int res_7f0802d7 = 2131231447;
    }

    public static final class id {
        public static int res_7f0a002c = 2131361836;
        public static int res_7f0a002d = 2131361837;
        public static int res_7f0a002e = 2131361838;
        public static int res_7f0a002f = 2131361839;
        public static int res_7f0a0030 = 2131361840;
        public static int res_7f0a0031 = 2131361841;
        public static int res_7f0a0032 = 2131361842;
        public static int res_7f0a004d = 2131361869;
        public static int res_7f0a004f = 2131361871;
        public static int res_7f0a0050 = 2131361872;
        public static int res_7f0a0057 = 2131361879;
        public static int res_7f0a0058 = 2131361880;
        public static int res_7f0a0250 = 2131362384;
        public static int res_7f0a04a3 = 2131362979;
        public static int res_7f0a04ed = 2131363053;
        public static int res_7f0a0538 = 2131363128;
        public static int res_7f0a0539 = 2131363129;
        public static int res_7f0a0602 = 2131363330;
        public static int res_7f0a0603 = 2131363331;
        public static int res_7f0a0747 = 2131363655;
        public static int res_7f0a0748 = 2131363656;
        public static int res_7f0a086f = 2131363951;
        public static int res_7f0a0870 = 2131363952;
        public static int res_7f0a0871 = 2131363953;
        public static int res_7f0a0872 = 2131363954;
        public static int res_7f0a0873 = 2131363955;
        public static int res_7f0a0012 = 2131361810;
        public static int res_7f0a0874 = 2131363956;
        public static int res_7f0a0013 = 2131361811;
        public static int res_7f0a0875 = 2131363957;
        public static int res_7f0a0014 = 2131361812;
        public static int res_7f0a0876 = 2131363958;
        public static int res_7f0a0015 = 2131361813;
        public static int res_7f0a0877 = 2131363959;
        public static int res_7f0a0016 = 2131361814;
        public static int res_7f0a0879 = 2131363961;
        public static int res_7f0a0017 = 2131361815;
        public static int res_7f0a087a = 2131363962;
        public static int res_7f0a0018 = 2131361816;
        public static int res_7f0a087b = 2131363963;
        public static int res_7f0a0019 = 2131361817;
        public static int res_7f0a0881 = 2131363969;
        public static int res_7f0a001a = 2131361818;
        public static int res_7f0a0882 = 2131363970;
        public static int res_7f0a001b = 2131361819;
        public static int res_7f0a0924 = 2131364132;
        public static int res_7f0a001c = 2131361820;
        public static int res_7f0a0927 = 2131364135;
        public static int res_7f0a001d = 2131361821;
        public static int res_7f0a001e = 2131361822;
        public static int res_7f0a001f = 2131361823;
        public static int res_7f0a0020 = 2131361824;
        public static int res_7f0a0021 = 2131361825;
        public static int res_7f0a0022 = 2131361826;
        public static int res_7f0a0023 = 2131361827;
        public static int res_7f0a0024 = 2131361828;
        public static int res_7f0a0025 = 2131361829;
        public static int res_7f0a0026 = 2131361830;
        public static int res_7f0a0027 = 2131361831;
        public static int res_7f0a0028 = 2131361832;
        public static int res_7f0a0029 = 2131361833;
        public static int res_7f0a002a = 2131361834;
        public static int res_7f0a002b = 2131361835;
    }

    public static final class integer {
        public static int res_7f0b004b = 2131427403;
    }

    public static final class layout {
        public static int res_7f0d0110 = 2131558672;
        public static int res_7f0d0111 = 2131558673;
        public static int res_7f0d0118 = 2131558680;
    }

    public static final class string {
        public static int res_7f1300ef = 2131951855;
        public static int res_7f1300f0 = 2131951856;
        public static int res_7f1300f1 = 2131951857;
        public static int res_7f1300f2 = 2131951858;
        public static int res_7f1300f3 = 2131951859;
        public static int res_7f1300f4 = 2131951860;
        public static int res_7f1300f5 = 2131951861;
        public static int res_7f1307ac = 2131953580;
    }

    public static final class style {
    }

    public static final class styleable {
        public static int attrs_0101019d_len12_index0 = 0;
        public static int attrs_0101019d_len12_index1 = 1;
        public static int attrs_0101019d_len12_index2 = 2;
        public static int attrs_0101019d_len12_index3 = 3;
        public static int attrs_0101019d_len12_index4 = 4;
        public static int attrs_0101019d_len12_index5 = 5;
        public static int attrs_0101019d_len12_index6 = 6;
        public static int attrs_0101019d_len12_index7 = 7;
        public static int attrs_0101019d_len12_index8 = 8;
        public static int attrs_0101019d_len12_index9 = 9;
        public static int attrs_0101019d_len12_index10 = 10;
        public static int attrs_0101019d_len12_index11 = 11;
        public static int attrs_010101a5_len2_index0 = 0;
        public static int attrs_010101a5_len2_index1 = 1;
        public static int attrs_010101a5_len5_index0 = 0;
        public static int attrs_010101a5_len5_index1 = 1;
        public static int attrs_010101a5_len5_index2 = 2;
        public static int attrs_010101a5_len5_index3 = 3;
        public static int attrs_010101a5_len5_index4 = 4;
        public static int attrs_7f040238_len7_index0 = 0;
        public static int attrs_7f040238_len7_index1 = 1;
        public static int attrs_7f040238_len7_index2 = 2;
        public static int attrs_7f040238_len7_index3 = 3;
        public static int attrs_7f040238_len7_index4 = 4;
        public static int attrs_7f040238_len7_index5 = 5;
        public static int attrs_7f040238_len7_index6 = 6;
        public static int attrs_01010532_len10_index0 = 0;
        public static int attrs_01010532_len10_index1 = 1;
        public static int attrs_01010532_len10_index2 = 2;
        public static int attrs_01010532_len10_index3 = 3;
        public static int attrs_01010532_len10_index4 = 4;
        public static int attrs_01010532_len10_index5 = 5;
        public static int attrs_01010532_len10_index6 = 6;
        public static int attrs_01010532_len10_index7 = 7;
        public static int attrs_01010532_len10_index8 = 8;
        public static int attrs_01010532_len10_index9 = 9;
        public static int[] attrs_7f04045b_len2 = new int[]{2130969691, 2130969757};
        public static int[] attrs_010101a5_len5 = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969330};
        public static int[] attrs_7f040238_len7 = new int[]{2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150};
        public static int[] attrs_01010532_len10 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969142, 2130969151, 2130969152, 2130969153, 2130970060};
        public static int[] attrs_0101019d_len12 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] attrs_010101a5_len2 = new int[]{16843173, 16844052};
    }
}
