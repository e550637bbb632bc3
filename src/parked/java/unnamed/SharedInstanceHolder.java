/*
 * Holds a single zzdgt built at class load, and getInstance returns that same object every time.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdgt;

public final class SharedInstanceHolder {
  public static final zzdgt INSTANCE;

  static {
    INSTANCE = new zzdgt();
  }

  public static zzdgt getInstance() {
    return INSTANCE;
  }
}
