/*
 * zzbfk listener in which only zzc does work: it passes the fixed tag "_videoMediaView" to n on
 * whatever zzdmt.Z4 returns for the owner, and does nothing when that is null. The motion callback
 * is empty, and both JSON getters return null.
 */
package unnamed;

import android.view.MotionEvent;

import com.google.android.gms.internal.ads.zzbfk;
import com.google.android.gms.internal.ads.zzdmt;

import org.json.JSONObject;

public final class MediaViewListener implements zzbfk {
    public final String mediaViewTag = "_videoMediaView";
    public final zzdmt owner;

    public MediaViewListener(zzdmt zzdmtVar, String str) {
        this.owner = zzdmtVar;
    }

    @Override // com.google.android.gms.internal.ads.zzbfk
    public final JSONObject zza() {
        return null;
    }

    @Override // com.google.android.gms.internal.ads.zzbfk
    public final void a(MotionEvent motionEvent) {
    }

    @Override // com.google.android.gms.internal.ads.zzbfk
    public final void zzc() {
        if (zzdmt.Z4(this.owner) != null) {
            zzdmt.Z4(this.owner).n(this.mediaViewTag);
        }
    }

    @Override // com.google.android.gms.internal.ads.zzbfk
    public final JSONObject zzb() {
        return null;
    }
}
