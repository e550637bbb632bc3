package unnamed;

import com.google.android.gms.internal.ads.zzayo;

/** A shared instance of {@link zzayo}. */
public final class AdsInstanceHolder {

  /**
   * Created once when the class loads; every caller gets this same object.
   */
  public static final zzayo adErrorFactoryInstance = new zzayo();

  /** Returns a shared instance of {@link zzayo}. */
  public static zzayo getInstance() {
    return adErrorFactoryInstance;
  }
}
