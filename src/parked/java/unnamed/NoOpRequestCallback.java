/*
 * Subclass of zzbme whose zze and zzf overrides do nothing; the constructor ignores its owner.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbme;
import com.google.android.gms.internal.ads.zzdmm;

public final class NoOpRequestCallback extends zzbme {
    public NoOpRequestCallback(zzdmm owner) {
    }

    @Override
    public final void zze(int i) {
    }

    @Override
    public final void zzf() {
    }
}
