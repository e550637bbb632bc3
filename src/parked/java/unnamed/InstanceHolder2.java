/*
 * Creates one zzchx eagerly at class load, and getInstance always returns it.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzchx;

public final class InstanceHolder2 {
  public static final zzchx INSTANCE;

  static {
    INSTANCE = new zzchx();
  }

  public static zzchx getInstance() {
    return INSTANCE;
  }
}
