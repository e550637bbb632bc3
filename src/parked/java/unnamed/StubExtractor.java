/*
 * Extractor2 that does no work: the constructor drops its wrapper, seekTo ignores the position,
 * and readPosition always returns -1.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzaco;
import com.google.android.gms.internal.ads.zzadl;
import com.google.android.gms.internal.ads.zzadm;
import com.google.android.gms.internal.ads.zzajs;

public final class StubExtractor implements Extractor2 {
  public StubExtractor(zzajs outputWrapper) {}

  @Override
  public final long readPosition(zzaco extractorInput) {
    return -1;
  }

  @Override
  public final void seekTo(long j) {}

  @Override
  public final zzadm getSeekMap() {
    // A new zzadl is built on every call.
    return new zzadl(-9223372036854775807L, 0L);
  }
}
