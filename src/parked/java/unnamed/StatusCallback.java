/*
 * Writes -1 when zza receives a throwable and 1 when zzb receives a result, into the value that
 * zzcai.b returns for the holder.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzcai;
import com.google.android.gms.internal.ads.zzgcd;

public final class StatusCallback implements zzgcd {
  public final zzcai holder;

  public StatusCallback(zzcai holder) {
    this.holder = holder;
  }

  @Override
  public final void zza(Throwable th) {
    zzcai.b(holder).set(-1);
  }

  @Override
  public final void zzb(@Nullable Object obj) {
    zzcai.b(holder).set(1);
  }
}
