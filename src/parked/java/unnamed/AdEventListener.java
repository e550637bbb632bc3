/*
 * Receives ad events as zzm objects, plus two further callbacks that take no arguments.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzm;

public interface AdEventListener {

    void onAdEvent(zzm event);

    void zza();

    void zzc();
}
