/*
 * Reads a progress indicator's size, thickness, gap, animation and color settings from styled
 * attributes in the constructor and keeps them in public fields. Indicator colors are loaded
 * before the track color, since the track can fall back to the first indicator color. validate,
 * which overrides must call through to, rejects a negative gap.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StyleRes;

/**
 * Base class for holding progress indicator attribute values.
 */
public abstract class IndicatorSpec {
  /**
   * Starts empty and is replaced in the constructor by loadIndicatorColors. Every path through
   * that method that returns normally leaves at least one entry, so indexing [0] afterwards is
   * valid.
   */
  @NonNull
  public int[] indicatorColors = new int[0];
  @Px public int indicatorSize;
  @Px public int trackThickness;
  @ColorInt public int trackColor;
  @Px public int trackGapSize;

  /**
   * Animation type when the progress indicator is shown.
   */
  public int showAnimationBehavior;

  /**
   * Animation type when the progress indicator is hidden.
   */
  public int hideAnimationBehavior;

  /**
   * Order matters here. indicatorSize is read before trackThickness because it caps it, and both
   * color loaders read the TypedArray, so they must run before recycle.
   */
  public IndicatorSpec(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    Resources res = context.getResources();
    int defaultIndicatorSize = res.getDimensionPixelSize(DimenResources.default_indicator_size);

    TypedArray a =
        ThemeAttributes.obtainStyledAttributes(
            context, attrs, ResourceIds2.ProgressIndicator, defStyleAttr, defStyleRes);
    indicatorSize = ResourceUtils.getDimensionPixelSize(
            context, a, ResourceIds2.ProgressIndicator_indicatorSize, defaultIndicatorSize);

    // Thickness is capped at half the indicator size using integer division. For example, a size
    // of 41 px and a requested thickness of 30 px gives min(30, 20) = 20 px, while no thickness
    // attribute yields 0.
    trackThickness =
        Math.min(
            ResourceUtils.getDimensionPixelSize(
                context,
                a,
                ResourceIds2.ProgressIndicator_trackThickness,
                /* defaultDimension= */ 0),
            indicatorSize / 2);

    showAnimationBehavior =
        a.getInt(ResourceIds2.ProgressIndicator_showAnimationBehavior, /* defValue= */ 0);
    hideAnimationBehavior =
        a.getInt(ResourceIds2.ProgressIndicator_hideAnimationBehavior, /* defValue= */ 0);

    // The gap is read as given, so a negative value is stored here and only rejected by validate.
    trackGapSize =
        a.getDimensionPixelSize(ResourceIds2.ProgressIndicator_indicatorTrackGapSize, /* defValue= */ 0);

    loadIndicatorColors(context, a);
    loadTrackColor(context, a);
    a.recycle();
  }

  /**
   * Zero, the value stored when the attribute is absent, means no show animation; the hide check
   * follows the same rule.
   */
  public boolean hasShowAnimationBehavior() {
    return showAnimationBehavior != 0;
  }

  public boolean hasHideAnimationBehavior() {
    return hideAnimationBehavior != 0;
  }

  /**
   * Chooses among three cases. No attribute uses the default indicator color, a direct color value
   * becomes a one-element array, and a resource reference is loaded as an integer array that must
   * not be empty.
   */
  public final void loadIndicatorColors(@NonNull Context context, @NonNull TypedArray attrs) {
    if (!attrs.hasValue(ResourceIds2.ProgressIndicator_indicatorColor)) {
      indicatorColors = new int[] {ColorUtils2.resolveColor(context, ColorResources.default_indicator_color, -1)};
    } else if (attrs.peekValue(ResourceIds2.ProgressIndicator_indicatorColor).type
        != TypedValue.TYPE_REFERENCE) {
      indicatorColors =
          new int[] {
              attrs.getColor(ResourceIds2.ProgressIndicator_indicatorColor, -1)
          };
    } else {
      indicatorColors =
          context
              .getResources()
              .getIntArray(
                  attrs.getResourceId(ResourceIds2.ProgressIndicator_indicatorColor, -1));
      if (indicatorColors.length == 0) {
        throw new IllegalArgumentException("indicatorColors cannot be empty when indicatorColor "
            + "is not used.");
      }
    }
  }

  /**
   * If track color is not specified, uses the first indicator color with the theme's disabled
   * alpha (0.2F by default) as opacity.
   */
  public final void loadTrackColor(
      @NonNull Context context, @NonNull TypedArray attrs) {
    if (attrs.hasValue(ResourceIds2.ProgressIndicator_trackColor)) {
      trackColor = attrs.getColor(ResourceIds2.ProgressIndicator_trackColor, -1);
    } else {
      trackColor = indicatorColors[0];

      TypedArray disabledAlphaAttr =
          context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
      float disabledAlpha = disabledAlphaAttr.getFloat(0, 0.2F);
      disabledAlphaAttr.recycle();
      // With a disabled alpha of 0.2, the alpha becomes (int) (255 * 0.2F) = 51 out of 255.
      trackColor = ColorUtils2.withAlpha(trackColor, (int) (255 * disabledAlpha));
    }
  }

  /**
   * Overrides must call this implementation, since the gap check lives only here.
   */
  @CallSuper
  public void validate() {
    if (trackGapSize < 0) {
      throw new IllegalArgumentException("indicatorTrackGapSize must be >= 0.");
    }
  }
}
