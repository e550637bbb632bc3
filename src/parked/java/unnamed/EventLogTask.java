/*
 * Captures a measurement service, a callback and two strings so that a later run() can forward
 * them; it holds no other state.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzcy;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class EventLogTask implements Runnable {
  public final AppMeasurementDynamiteService service;
  public final zzcy callback;
  public final String origin;
  public final String name;

  public EventLogTask(AppMeasurementDynamiteService appMeasurementDynamiteService, zzcy callback, String origin, String name) {
    this.service = appMeasurementDynamiteService;
    this.callback = callback;
    this.origin = origin;
    this.name = name;
  }

  @Override
  public final void run() {
    // Passes the callback, origin and name, in that order, to t() on the object reached through
    // the service's a field.
    this.service.a.O().t(this.callback, this.origin, this.name);
  }
}
