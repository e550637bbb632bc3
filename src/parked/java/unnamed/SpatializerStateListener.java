/*
 * Spatializer state listener that handles availability changes and enabled changes the same way,
 * calling zzxt.q with owner and not passing on the new boolean value.
 */
package unnamed;

import android.media.Spatializer;

import com.google.android.gms.internal.ads.zzxt;

public final class SpatializerStateListener implements Spatializer.OnSpatializerStateChangedListener {
    public final zzxt owner;

    public SpatializerStateListener(SpatializerMonitor monitor, zzxt owner) {
        this.owner = owner;
    }

    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        zzxt.q(owner);
    }

    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        zzxt.q(owner);
    }
}
