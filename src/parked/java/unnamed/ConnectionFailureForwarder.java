/*
 * Turns any failed client connection into a RuntimeException that is handed to the stored zzcab
 * through zzd.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.ads.zzblm;
import com.google.android.gms.internal.ads.zzcab;

/** Fails the given {@link zzcab} when the connection fails. */
public final class ConnectionFailureForwarder implements BaseGmsClient.BaseOnConnectionFailedListener {

  public final zzcab future;

  /**
   * The zzblm service argument is accepted but not kept; only future is stored.
   */
  public ConnectionFailureForwarder(zzblm service, zzcab future) {
    this.future = future;
  }

  @Override
  public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // The ConnectionResult is dropped, so every failure gives the same message whatever its error
    // code.
    RuntimeException connectionFailed = new RuntimeException("Connection failed.");
    future.zzd(connectionFailed);
  }
}
