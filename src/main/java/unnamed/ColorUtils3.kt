/*
 * Scales an ARGB color's alpha channel by a factor clamped to 0..1, leaving RGB untouched.
 */
package unnamed

import androidx.annotation.ColorInt

object ColorUtils3 {

    @ColorInt
    fun applyAlpha(@ColorInt argb: Int, alpha: Double): Int {
        val alphaOffset = argb ushr 24
        // Example: alpha 0xFF with factor 0.5 gives 127, because the product is truncated.
        val alphaMod = (alphaOffset * clamp(alpha, 0.0, 1.0)).toInt()
        return argb and 0x00ffffff or (alphaMod shl 24)
    }

    fun clamp(value: Double, min: Double, max: Double): Double {
        return Math.max(Math.min(value, max), min)
    }
}
