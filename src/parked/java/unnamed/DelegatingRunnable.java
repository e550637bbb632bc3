/*
 * When run, calls zza() on the object zzcaw.H returns for the owner, and does nothing when that is
 * null.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcaw;

public final class DelegatingRunnable implements Runnable {
    public final zzcaw owner;

    public DelegatingRunnable(zzcaw owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        zzcaw owner = this.owner;
        if (zzcaw.H(owner) != null) {
            zzcaw.H(owner).zza();
        }
    }
}
