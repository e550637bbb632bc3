/*
 * Completes a future-style callback for one key. On failure or success, it builds a value with
 * zzcmw.z(owner).d from the owner's fields, false, the key, and either null or the result cast to
 * String. That value is then passed to zzcmw.r(owner).a.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcmw;
import com.google.android.gms.internal.ads.zzgcd;

public final class CallbackAdapter
    implements zzgcd {

  public final String key;
  public final zzcmw owner;

  public CallbackAdapter(zzcmw owner, String key) {
    this.key = key;
    this.owner = owner;
  }

  @Override
  public final void zza(Throwable th) {
    zzcmw owner = this.owner;
    zzcmw.r(owner).a(zzcmw.z(owner).d(zzcmw.q(owner), zzcmw.b(owner), false, this.key, null, zzcmw.F(owner)));
  }

  @Override
  public final void zzb(Object obj) {
    zzcmw owner = this.owner;
    zzcmw.r(owner).a(zzcmw.z(owner).d(zzcmw.q(owner), zzcmw.b(owner), false, this.key, (String)obj, zzcmw.F(owner)));
  }
}
