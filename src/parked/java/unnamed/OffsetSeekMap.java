package unnamed;

import com.google.android.gms.internal.ads.zzaco;
import com.google.android.gms.internal.ads.zzacz;
import com.google.android.gms.internal.ads.zzcw;

/**
 * A {@link zzacz} that subtracts a fixed offset from the values of an underlying {@link
 * zzaco}.
 */
public final class OffsetSeekMap extends zzacz {

  public final long offsetUs;

  public OffsetSeekMap(zzaco seekMap, long timeOffsetUs) {
    super(seekMap);
    // The offset must not be greater than the underlying zzf() value.
    zzcw.d(seekMap.zzf() >= timeOffsetUs);
    offsetUs = timeOffsetUs;
  }

  /**
   * All three values shift by the same offset. For example, an underlying 10000000 with offset
   * 2000000 reports 8000000.
   */
  @Override
  public long zzd() {
    return super.zzd() - offsetUs;
  }

  @Override
  public long zze() {
    return super.zze() - offsetUs;
  }

  /**
   * The constructor check keeps this result at zero or above.
   */
  @Override
  public long zzf() {
    return super.zzf() - offsetUs;
  }
}
