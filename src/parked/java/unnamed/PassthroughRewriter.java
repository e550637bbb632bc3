/*
 * Overrides a to ignore the first, nullable string and return the second unchanged.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzbcw;

public final class PassthroughRewriter extends zzbcw {
  @Override
  public final String a(@Nullable String str, String str2) {
    return str2;
  }
}
