/*
 * All three overrides have empty bodies and ignore their arguments, so passing this where a zzabe
 * is required causes no side effects.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzabe;
import com.google.android.gms.internal.ads.zzabh;
import com.google.android.gms.internal.ads.zzcd;

/**
 * Callbacks of {@link zzabe} that do nothing.
 */
public final class NoOpAdListener implements zzabe {
  @Override
  public final void a(zzabh cinematicAdEvent, zzcd event) {}

  @Override
  public final void b(zzabh cinematicAdEvent) {}

  @Override
  public final void c(zzabh cinematicAdEvent) {}
}
