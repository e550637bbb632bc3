/*
 * Callback whose failure path calls future.e with the throwable, then future.y(false), then
 * owner.a with the future, in that order; the success path does nothing.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzfgw;
import com.google.android.gms.internal.ads.zzfhh;
import com.google.android.gms.internal.ads.zzgcd;

public final class FutureFailureCallback implements zzgcd {

    public final zzfgw future;
    public final zzfhh owner;

    public FutureFailureCallback(zzfhh owner, zzfgw future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public final void zza(Throwable throwable) {
        future.e(throwable);
        future.y(false);
        owner.a(future);
    }

    @Override
    public final void zzb(Object o) {
    }
}
