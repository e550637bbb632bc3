/*
 * Produces a PendingFuture from a zzbvk request.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbvk;

public interface ResponseFactory {
    PendingFuture create(zzbvk request);
}
