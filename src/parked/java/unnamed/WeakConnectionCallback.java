/*
 * Callback that holds its zabe owner only through a weak reference, so it does not keep the owner
 * reachable. a calls zabe.s with the owner while it still exists and does nothing once it has been
 * collected.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.api.internal.zabw;

import java.lang.ref.WeakReference;

public final class WeakConnectionCallback extends zabw {
    public final WeakReference ownerRef;

    public WeakConnectionCallback(zabe owner) {
        this.ownerRef = new WeakReference(owner);
    }

    @Override
    public final void a() {
        zabe owner = (zabe) this.ownerRef.get();
        if (owner != null) {
            zabe.s(owner);
        }
    }
}
