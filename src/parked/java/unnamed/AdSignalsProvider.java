/*
 * Interface with two getters: one returns a zzbq, the other an untyped payload Object.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbq;

public interface AdSignalsProvider {
    zzbq getAdSignals();
    Object getPayload();
}
