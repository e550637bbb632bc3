package unnamed

import android.graphics.Rect
import android.graphics.RectF

/**
 * Example: left -50, top -25, width 200, height 100 gives (0.25, 0.25, 0.255, 0.26).
 */
fun RectF.normalize() = RectF(
    -left / width(),
    -top / height(),
    -left / width() + 1 / width(),
    -top / height() + 1 / height()
)

/**
 * Converts an absolute [Rect] to a relative (0.0-1.0) [RectF], given the [width] and [height] of
 * the base coordinate space.
 */
fun Rect.toRelativeRect(width: Int, height: Int) =
        RectF(left / width.toFloat(),
                top / height.toFloat(),
                right / width.toFloat(),
                bottom / height.toFloat())

fun Int.normalizeAngle(): Int {
    // Kotlin's % keeps the sign of the dividend, so -90 becomes 270 through the loop. The result
    // is always in 0..359.
    var angle = this % 360
    while (angle < 0) {
        angle += 360
    }
    return angle
}
