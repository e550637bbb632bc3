/*
 * Draws an inner shadow for a shape path. transformPath must run first: it builds a frame, which
 * is the bounds rectangle minus the shape. drawPath then clips to the shape and fills that frame,
 * shifted by the shadow offset, with an INNER blur, so only the frame's blurred edge inside the
 * shape shows.
 */
package unnamed

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

class InnerShadow(
    val color: Int,
    val shadowDx: Float,
    val shadowDy: Float,
    val blurRadius: Float
) : PathRenderer {
    private val path = Path()
    private val bounds = RectF()
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        color = this@InnerShadow.color
        maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER)
    }

    override fun transformPath(path: Path, width: Float, height: Float, dx: Float, dy: Float) {
        // Width 100 with dx 10 spans -10 to 90.
        bounds.set(-dx, -dy, width - dx, height - dy)
        this.path.reset()
        this.path.addRect(bounds, Path.Direction.CCW)
        this.path.fillType = Path.FillType.WINDING
        this.path.op(path, Path.Op.DIFFERENCE)
    }

    override fun drawPath(path: Path, canvas: Canvas) {
        val state = canvas.save()
        canvas.clipPath(path)
        try {
            canvas.translate(shadowDx, shadowDy)
            canvas.drawPath(this.path, paint)
        } finally {
            canvas.restoreToCount(state)
        }
    }
}
