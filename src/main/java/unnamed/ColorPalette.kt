package unnamed

import android.graphics.Color
import androidx.annotation.ColorInt

object ColorPalette {

  val MATERIAL_COLORS = intArrayOf(
      Color.parseColor("#F44336"), Color.parseColor("#E91E63"),
      Color.parseColor("#9C27B0"), Color.parseColor("#673AB7"),
      Color.parseColor("#3F51B5"), Color.parseColor("#2196F3"),
      Color.parseColor("#03A9F4"), Color.parseColor("#00BCD4"),
      Color.parseColor("#009688"), Color.parseColor("#4CAF50"),
      Color.parseColor("#8BC34A")
  )

  @ColorInt
  fun colorAt(overallIndex: Float, gradient: IntArray): Int {
    // The integer part picks the segment and the fraction the point inside it. For example, 2.25
    // blends 25% of the way from gradient[2] to gradient[3].
    val idx = overallIndex.toInt()
    // At or past the last index there is no next color to blend with, so the last color is
    // returned.
    if (idx >= gradient.lastIndex) return gradient.last()

    val c1 = gradient[idx]
    val c2 = gradient[idx + 1]
    val adjustedPos = overallIndex - idx
    return Color.rgb(
        lerp(adjustedPos, Color.red(c1), Color.red(c2)).toInt(),
        lerp(adjustedPos, Color.green(c1), Color.green(c2)).toInt(),
        lerp(adjustedPos, Color.blue(c1), Color.blue(c2)).toInt())
  }

  /**
   * Returns the color at the gradient position next to the one that [id] maps to.
   */
  @ColorInt
  fun adjacentColorForHash(id: Int, gradient: IntArray): Int {
    // This maps the whole Int range onto [0, size]: Int.MIN_VALUE gives 0 and Int.MAX_VALUE gives
    // size.
    val position = remapToFloat(id, Int.MIN_VALUE, Int.MAX_VALUE, 0, gradient.size)
    // The position steps forward one slot unless that would reach the last index, then it steps
    // back. For example, with 11 colors, 9.4 becomes 8.4.
    val adjacentPosition = if (position.toInt() + 1 >= gradient.lastIndex) position - 1
    else position + 1
    return colorAt(adjacentPosition, gradient)
  }

  @ColorInt
  fun colorForKey(id: String, gradient: IntArray = MATERIAL_COLORS): Int {
    return adjacentColorForHash(id.hashCode(), gradient)
  }

  @ColorInt
  fun colorForHash(id: Int, gradient: IntArray): Int {
    return colorAt(remapToFloat(id, Int.MIN_VALUE, Int.MAX_VALUE, 0, gradient.size), gradient)
  }

  @ColorInt
  fun colorForKeyFromGradient(id: String, gradient: IntArray = MATERIAL_COLORS): Int {
    return colorForHash(id.hashCode(), gradient)
  }

  /**
   * Linear interpolation helper for getting the value for a specific point on a range.
   *
   * [amount] is the position on the range for which to compute interpolation, usually observed
   * as a fraction between the first and final positions of the range.
   */
  fun lerp(amount: Float, start: Int, end: Int): Float {
    // The difference is taken as a Long so extreme ends don't overflow. From Int.MIN_VALUE to
    // Int.MAX_VALUE the span is 4294967295.
    return start + (amount * (end - start.toLong()))
  }

  /**
   * Given a [value] in the range specified by [rangeStart] and [rangeEnd], remap the value
   * given the new range specified by [newRangeStart] and [newRangeEnd]. The return value
   * will be a linear interpolation between [newRangeStart] and [newRangeEnd].
   */
  fun remapToFloat(
      value: Int,
      rangeStart: Int,
      rangeEnd: Int,
      newRangeStart: Int,
      newRangeEnd: Int): Float {
    // longs used to handle integer overflow
    val percent = ((value - rangeStart.toLong()) / (rangeEnd - rangeStart.toLong()).toFloat())
    return lerp(percent, newRangeStart, newRangeEnd)
  }
}
