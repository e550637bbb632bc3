/*
 * Checks Google Play services availability when message code 1 arrives, using the application
 * context captured at construction. If the returned status is one the user can resolve, it posts
 * the library's error notification; any other message code is only logged as a warning.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.base.zau;

@SuppressLint("HandlerLeak")
public final class AvailabilityHandler extends zau {
  public final GoogleApiAvailability availability;
  public final Context context;

  public AvailabilityHandler(GoogleApiAvailability availability, Context context) {
    // Falls back to the main looper when the current thread has none.
    super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    this.availability = availability;
    // Keeps the application context instead of the one passed in, so a pending message does not
    // hold on to a shorter-lived context such as an activity.
    this.context = context.getApplicationContext();
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what != 1) {
      Log.w(
          "GoogleApiAvailability",
          "Don't know how to handle this message: " + msg.what);
    } else {
      int connectionStatusCode = availability.isGooglePlayServicesAvailable(this.context);
      if (availability.isUserResolvableError(connectionStatusCode)) {
        availability.showErrorNotification(this.context, connectionStatusCode);
      }
    }
  }
}
