/*
 * Applies a frame rate to a Surface, choosing default compatibility for 0 and fixed-source
 * compatibility otherwise; an IllegalStateException from setFrameRate is passed to zzdo.d instead
 * of propagating.
 */
package unnamed;

import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.google.android.gms.internal.ads.zzdo;

@RequiresApi
public final class SurfaceFrameRateHelper {
  public static void setSurfaceFrameRate(Surface surface, float frameRate) {
    int compatibility = frameRate == 0.0f
        ? Surface.FRAME_RATE_COMPATIBILITY_DEFAULT
        : Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE;
    try {
      surface.setFrameRate(frameRate, compatibility);
    } catch (IllegalStateException e) {
      zzdo.d("VideoFrameReleaseHelper", "Failed to call Surface.setFrameRate", e);
    }
  }
}
