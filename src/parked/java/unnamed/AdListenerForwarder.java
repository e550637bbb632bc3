/*
 * Relays two zzn callbacks to the object that zzdow.b returns for the stored owner: zzde goes to
 * its zzb and zzdf to its zzc. The lookup is repeated on every call, so each callback uses
 * whatever zzdow.b returns at that moment.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzn;
import com.google.android.gms.internal.ads.zzdow;

public final class AdListenerForwarder implements zzn {
    public final zzdow owner;

    public AdListenerForwarder(zzdow owner) {
        this.owner = owner;
    }

    @Override
    public final void zzde() {
        zzdow.b(this.owner).zzb();
    }

    @Override
    public final void zzdf() {
        zzdow.b(this.owner).zzc();
    }
}
