/*
 * Holds one zzdfx, created when the class loads, and returns it to every caller.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdfx;

public final class SharedDfxHolder {

    public static final zzdfx INSTANCE = new zzdfx();

    public static zzdfx getInstance() {
        return INSTANCE;
    }
}
