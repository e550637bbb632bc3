/*
 * Relays results to an UpdateImpressionUrlsCallback: a list passed to I2 goes to onSuccess, and a
 * string passed to zze goes to onFailure.
 */
package unnamed;

import com.google.android.gms.ads.query.UpdateImpressionUrlsCallback;
import com.google.android.gms.internal.ads.zzbts;
import com.google.android.gms.internal.ads.zzbub;

import java.util.List;

/** Adapts a {@link UpdateImpressionUrlsCallback} to a {@link zzbts}. */
public final class ImpressionCallbackAdapter extends zzbts {
  public final UpdateImpressionUrlsCallback callback;

  /**
   * The zzbub argument is not stored; only the second argument is kept.
   */
  public ImpressionCallbackAdapter(zzbub callback, UpdateImpressionUrlsCallback adapter) {
    this.callback = adapter;
  }

  @Override
  public final void I2(List list) {
    callback.onSuccess(list);
  }

  @Override
  public final void zze(String s) {
    callback.onFailure(s);
  }
}
