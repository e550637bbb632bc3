/*
 * Holds immutable video dimensions (width, height, rotation and pixel ratio) that round-trip
 * through a Bundle. toBundle writes each field under a key from MediaUtil.intToKey, and CREATOR
 * reads them back with defaults 0, 0, 0 and 1. A bundle missing a field therefore yields that
 * default.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Bundleable;

@Deprecated
public final class VideoSize2 implements Bundleable {
  /**
   * Keys come from indices 0 to 3, which toBundle and CREATOR must share.
   */
  public static final String KEY_WIDTH = MediaUtil.intToKey(0);
  public static final String KEY_HEIGHT = MediaUtil.intToKey(1);
  public static final String KEY_UNAPPLIED_ROTATION = MediaUtil.intToKey(2);
  public static final String KEY_PIXEL_RATIO = MediaUtil.intToKey(3);

  /**
   * Zero by zero, with rotation 0 and pixel ratio 1 from the two-argument constructor.
   */
  public static final VideoSize2 EMPTY = new VideoSize2(0, 0);

  @IntRange(from = 0)
  public final int width;

  @IntRange(from = 0)
  public final int height;

  @IntRange(from = 0)
  public final int rotationDegrees;

  @FloatRange(from = 0)
  public final float pixelRatio;

  /**
   * Defaults to no rotation and square pixels (ratio 1). The range annotations are only hints and
   * are not checked at runtime.
   */
  public VideoSize2(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
    this(width, height, /* unappliedRotationDegrees= */ 0, /* pixelRatio= */ 1);
  }

  public VideoSize2(
      @IntRange(from = 0) int width,
      @IntRange(from = 0) int height,
      @IntRange(from = 0) int unappliedRotationDegrees,
      @FloatRange(from = 0) float pixelRatio) {
    this.width = width;
    this.height = height;
    // The unapplied rotation is stored in rotationDegrees and written under
    // KEY_UNAPPLIED_ROTATION.
    this.rotationDegrees = unappliedRotationDegrees;
    this.pixelRatio = pixelRatio;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof VideoSize2)) {
      return false;
    }
    VideoSize2 other = (VideoSize2) obj;
    return width == other.width
        && height == other.height
        && rotationDegrees == other.rotationDegrees
        && pixelRatio == other.pixelRatio;
  }

  @Override
  public int hashCode() {
    // Folds the fields with multiplier 31, hashing the float by its raw bits. For EMPTY: 7, 217,
    // 6727, 208537, then 31*208537 + 1065353216 (the bits of 1.0f) = 1071817863.
    int result = 7;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + rotationDegrees;
    result = 31 * result + Float.floatToRawIntBits(pixelRatio);
    return result;
  }

  @Override
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_WIDTH, width);
    bundle.putInt(KEY_HEIGHT, height);
    bundle.putInt(KEY_UNAPPLIED_ROTATION, rotationDegrees);
    bundle.putFloat(KEY_PIXEL_RATIO, pixelRatio);
    return bundle;
  }

  public static final Bundleable.Creator<VideoSize2> CREATOR =
          bundle -> new VideoSize2(
                  bundle.getInt(KEY_WIDTH, 0),
                  bundle.getInt(KEY_HEIGHT, 0),
                  bundle.getInt(KEY_UNAPPLIED_ROTATION, 0),
                  bundle.getFloat(KEY_PIXEL_RATIO, 1)
          );

}
