/*
 * Computes the rectangle a StaticLayout's text occupies, using the platform bounding box when
 * isVanillaIceCream holds.
 */
package unnamed

import android.graphics.RectF
import android.text.StaticLayout

fun textBounds(layout: StaticLayout): RectF = layout.computeTextBounds()

fun StaticLayout.computeTextBounds(): RectF =
    when {
        isVanillaIceCream() ->
            computeDrawingBoundingBox()

        lineCount == 0 ->
            RectF()

        else -> {
            var left = Float.POSITIVE_INFINITY
            var right = Float.NEGATIVE_INFINITY

            repeat(lineCount) { lineIndex ->
                left = minOf(left, getLineLeft(lineIndex))
                right = maxOf(right, getLineRight(lineIndex))
            }
            // Horizontal extent is the widest span across all lines; vertical extent always runs
            // from zero to the layout height.
            RectF(left, 0f, right, height.toFloat())
        }
    }
