package unnamed;

import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

/**
 * A {@link CornerSize} implementation that takes in a relative percentage, which works out to a
 * percentage of the shorter edge of the bounds.
 */
public final class RelativeCornerSize implements CornerSize {

  public final float percent;

  /**
   * @param percent Percentage of the short edge.
   */
  public RelativeCornerSize(@FloatRange float percent) {
    this.percent = percent;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    // percent is a fraction, not 0 to 100. For example, 0.5 on 200x100 bounds gives 0.5 * 100 =
    // 50.
    return percent * shorterSide(bounds);
  }

  public static float shorterSide(@NonNull RectF bounds) {
    return Math.min(bounds.width(), bounds.height());
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof RelativeCornerSize)) {
      return false;
    }
    RelativeCornerSize other = (RelativeCornerSize) object;
    // Exact float comparison. hashCode boxes the same field, so equal instances hash equally.
    return this.percent == other.percent;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{this.percent});
  }
}
