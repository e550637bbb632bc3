package unnamed

import androidx.annotation.DrawableRes

/**
 * A drawable layer of a lock-style background: tiled over the view when both offsets are 0,
 * otherwise one copy at the offsets (fractions of the view size) scaled by [contour] of the view
 * width. The bottom-right offsets move it with the device's tilt.
 */
data class TextStyle(
    @DrawableRes val icon: Int,
    val tile: Boolean,
    val alpha: Int,
    val contour: Float = 1f,
    val topLeftDx: Float = 0f,
    val topLeftDy: Float = 0f,
    val bottomRightDx: Float = 0f,
    val bottomRightDy: Float = 0f,
) : BaseDefaults() {
    val drawableRes: Int get() = icon
    val scale: Float get() = contour
    val positionX: Float get() = if (tile) 0f else topLeftDx
    val positionY: Float get() = if (tile) 0f else topLeftDy
    val parallaxX: Float get() = bottomRightDx
    val parallaxY: Float get() = bottomRightDy
}
