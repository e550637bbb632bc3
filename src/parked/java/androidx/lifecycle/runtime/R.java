package androidx.lifecycle.runtime;

public final class R {
    public static final class id {
        public static int res_7f0a09e1 = 2131364321;
    }
}
