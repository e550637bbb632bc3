/*
 * Runnable that, when run, passes its stored target to d on the object that zzv.zzz() returns.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzv;
import com.google.android.gms.internal.ads.zzccw;

public final class AdDisplayTask implements Runnable {

    public final zzccw target;

    public AdDisplayTask(zzccw target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzv.zzz().d(this.target);
    }
}
