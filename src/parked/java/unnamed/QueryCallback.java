/*
 * Completion callback for one zzfbo request belonging to a zzega owner. On failure the throwable
 * goes to b, and on success the zzegr result goes to c, both on zzega.a(owner). It then fetches
 * the next request with a() and passes it to zzega.c. After a failure of a request with v0 set, it
 * keeps fetching and passing requests until a() returns null; in every other case at most one is
 * passed on. Both paths hold the owner's lock, so reporting and fetching happen together.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzega;
import com.google.android.gms.internal.ads.zzegr;
import com.google.android.gms.internal.ads.zzfbo;
import com.google.android.gms.internal.ads.zzgcd;

public final class QueryCallback implements zzgcd {
    public final zzfbo request;

    public QueryCallback(zzega zzegaVar, zzfbo zzfboVar) {
        this.request = zzfboVar;
        this.owner = zzegaVar;
    }

    @Override // com.google.android.gms.internal.ads.zzgcd
    public final void zza(Throwable th) {
        zzega zzegaVar = this.owner;
        synchronized (zzegaVar) {
            zzega.a(zzegaVar).b(th, this.request);
            zzfbo next = zzega.a(zzegaVar).a();
            if (this.request.v0) {
                while (next != null) {
                    zzega.c(zzegaVar, next);
                    next = zzega.a(zzegaVar).a();
                }
            } else if (next != null) {
                zzega.c(zzegaVar, next);
            }
        }
    }

    @Override // com.google.android.gms.internal.ads.zzgcd
    public final void zzb(Object obj) {
        zzega zzegaVar = this.owner;
        synchronized (zzegaVar) {
            zzega.a(zzegaVar).c((zzegr) obj, this.request);
            zzfbo next = zzega.a(zzegaVar).a();
            if (next != null) {
                zzega.c(zzegaVar, next);
            }
        }
    }

    public final zzega owner;
}
