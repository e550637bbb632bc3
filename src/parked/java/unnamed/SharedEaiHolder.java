/*
 * Holds one zzeai, created when the class loads, and shares it with all callers.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzeai;

public final class SharedEaiHolder {

    public static final zzeai INSTANCE = new zzeai();

    public static zzeai getInstance() {
        return INSTANCE;
    }
}
