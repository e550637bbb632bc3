/*
 * Offers a static snapshot helper that ignores the processor, quality and rotation arguments and
 * returns the future that Futures.p builds from null.
 */
package unnamed;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.processing.SurfaceProcessorInternal;

public final class SurfaceProcessorUtil {
  // Default snapshot implementation: completes immediately without a result.
  @NonNull
  public static ResultFuture snapshot(SurfaceProcessorInternal processor, @IntRange int quality, @IntRange int rotationDegrees) {
    return Futures.p(null);
  }
}
