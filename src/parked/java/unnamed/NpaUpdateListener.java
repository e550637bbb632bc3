/*
 * Turns a JSON update into an npa code and a timestamp and passes both to the stored zzbxz.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbxz;
import com.google.android.gms.internal.ads.zzclb;

import org.json.JSONObject;

public final class NpaUpdateListener implements zzclb {
  public final zzbxz store;

  public NpaUpdateListener(zzbxz sharedPreferences) {
    this.store = sharedPreferences;
  }

  @Override
  public final void a(JSONObject jSONObject) {
    long optLong = jSONObject.optLong("timestamp");
    // npa_reset wins and gives -1; otherwise a true npa gives 1, and an absent or false npa gives
    // 0.
    int i2 = jSONObject.optBoolean("npa_reset") ? -1 : jSONObject.optBoolean("npa") ? 1 : 0;
    this.store.b(i2, optLong);
  }
}
