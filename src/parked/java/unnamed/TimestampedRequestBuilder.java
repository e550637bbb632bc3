/*
 * Builder that takes a timestamp through a and a request id through zza. zzc then creates a
 * TimestampedRequest from those two values and the dependencies fixed at construction. The
 * component passed to the constructor is not kept.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcjm;
import com.google.android.gms.internal.ads.zzdsy;
import com.google.android.gms.internal.ads.zzdsz;
import com.google.android.gms.internal.ads.zzhez;

public final class TimestampedRequestBuilder implements zzdsy {

    public final AppContext appContext;

    public final RequestDeps requestDeps;

    public Long timestamp;

    public String requestId;

    public TimestampedRequestBuilder(AppContext appContext, RequestDeps requestDeps, zzcjm component) {
        this.appContext = appContext;
        this.requestDeps = requestDeps;
    }

    @Override // com.google.android.gms.internal.ads.zzdsy
    public final zzdsy a(long j) {
        this.timestamp = Long.valueOf(j);
        return this;
    }

    @Override // com.google.android.gms.internal.ads.zzdsy
    public final zzdsy zza(String str) {
        // Calling getClass makes a null id fail here with NullPointerException.
        str.getClass();
        this.requestId = str;
        return this;
    }

    @Override // com.google.android.gms.internal.ads.zzdsy
    public final zzdsz zzc() {
        // Both values are passed to zzhez.c with their expected classes before the request is
        // built.
        zzhez.c(this.timestamp, Long.class);
        zzhez.c(this.requestId, String.class);
        return new TimestampedRequest(this.appContext, this.requestDeps, this.timestamp, this.requestId, null);
    }
}
