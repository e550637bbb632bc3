package unnamed;

import com.google.android.gms.internal.ads.zzcic;

/** A shared instance of {@link zzcic}. */
public final class SharedInstanceHolder2 {

  /**
   * Created once when the class loads; every caller gets this same object.
   */
  public static final zzcic instance = new zzcic();

  /** Returns a shared instance of {@link zzcic}. */
  public static zzcic getInstance() {
    return instance;
  }
}
