/*
 * Computes a value through the service's a field and stores it in a shared AtomicReference, then
 * wakes one thread waiting on that reference's monitor.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzgi;
import com.google.android.gms.measurement.internal.zzlw;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultSetter implements Runnable {
  public final AtomicReference result;
  public final zzlw service;

  public ResultSetter(zzlw service, AtomicReference atomicReference) {
    this.result = atomicReference;
    this.service = service;
  }

  @Override
  public final void run() {
    AtomicReference atomicReference = this.result;
    synchronized (atomicReference) {
      try {
        this.result.set(this.service.a.B().z(this.service.a.D().t(), zzgi.d0));
      } finally {
        // Runs in finally, so the waiter wakes even when computing throws; in that case the
        // reference keeps its earlier value.
        this.result.notify();
      }
    }
  }
}
