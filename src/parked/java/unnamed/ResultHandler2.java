/*
 * When zza receives a failure, passes false to z on the object that zzcsd.b returns for its
 * target. When zzb receives any result, passes true instead, whatever the result value.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcsd;
import com.google.android.gms.internal.ads.zzgcd;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class ResultHandler2 implements zzgcd {

    public final zzcsd target;

    public ResultHandler2(zzcsd target) {
        this.target = target;
    }

    @Override
    public final void zza(Throwable th) {
        zzcsd.b(this.target).z(false);
    }

    @Override
    public final void zzb(@NullableDecl Object obj) {
        zzcsd.b(this.target).z(true);
    }
}
