/*
 * Ad listener that reacts only to load failures, calling zzdvs.a5 with the zzdvs instance it was
 * built with, the result of zzdvs.Z4 for the error, and the stored ad unit id; other callbacks
 * keep AdListener's behaviour.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.zzdvs;

public final class AdFailureListener extends AdListener {
    public final zzdvs adLoader;
    public final String adUnitId;

    public AdFailureListener(zzdvs zzdvsVar, String str) {
        super();
        this.adUnitId = str;
        this.adLoader = zzdvsVar;
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        zzdvs.a5(this.adLoader, zzdvs.Z4(loadAdError), this.adUnitId);
    }
}
