/*
 * Draws an inner shadow for a path. transformPath must run first: it stores a clip region equal to
 * the drawing area minus the path. drawPath then draws the path, offset by the shadow offset, with
 * an INNER blur, and clips the result to that region.
 */
package unnamed

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.annotation.ColorInt

class InnerShadowEffect(
    @ColorInt val color: Int,
    val shadowDx: Float,
    val shadowDy: Float,
    val blurRadius: Float
) : PathRenderer {
    private val shadowPath = Path()
    private val bounds = RectF()
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        color = this@InnerShadowEffect.color
        maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER)
    }

    override fun transformPath(
        path: Path,
        width: Float,
        height: Float,
        dx: Float,
        dy: Float
    ) {
        // Puts the width × height area into the path's offset coordinates. For example, dx = 10
        // and width = 100 give left -10 and right 90.
        bounds.set(-dx, -dy, width - dx, height - dy)

        shadowPath.apply {
            reset()
            addRect(bounds, Path.Direction.CCW)
            fillType = Path.FillType.WINDING
            op(path, Path.Op.DIFFERENCE)
        }
    }

    override fun drawPath(path: Path, canvas: Canvas) {
        val checkpoint = canvas.save()
        canvas.clipPath(shadowPath)
        try {
            canvas.translate(shadowDx, shadowDy)
            canvas.drawPath(path, paint)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }
}
