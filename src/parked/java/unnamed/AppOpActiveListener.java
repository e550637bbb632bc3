/*
 * Forwards app-op activity changes to static methods of its owner: activation passes the current
 * time to zzawm.g and true to zzawm.f. Deactivation passes false to zzawm.f and, when
 * zzawm.a(owner) is positive and not later than now, the elapsed difference to zzawm.e.
 */
package unnamed;

import android.app.AppOpsManager;

import com.google.android.gms.internal.ads.zzawm;

public final class AppOpActiveListener implements AppOpsManager.OnOpActiveChangedListener {
    public final zzawm owner;

    public AppOpActiveListener(zzawm owner) {
        this.owner = owner;
    }

    @Override
    public final void onOpActiveChanged(String op, int uid, String packageName, boolean active) {
        if (active) {
            zzawm.g(owner, System.currentTimeMillis());
            zzawm.f(owner, true);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // E.g. a value of 1000 with now at 1600 passes 600; zero or a future value passes
            // nothing.
            if (zzawm.a(owner) > 0 && currentTimeMillis >= zzawm.a(owner)) {
                zzawm.e(owner, currentTimeMillis - zzawm.a(owner));
            }
            zzawm.f(owner, false);
        }
    }
}
