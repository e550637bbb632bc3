/*
 * Draws a touch ripple: a white radial gradient centred on the touch point, scaled up, and clipped
 * to a mask path. begin records the start time, mask bounds and centre, and finish schedules the
 * release. draw is called once per frame and returns whether another frame is needed. While
 * pressed, the radius grows linearly; after release, it jumps to a larger radius and fades out.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader

class RippleEffect {
    private var startTime = 0L
    private var endTime = 0L
    private val bounds = RectF()

    var x = 0f
    var y = 0f
    var path: Path? = null
    var finished = false

    private val paint = Paint().also {
        it.style = Paint.Style.FILL
        // The gradient radius is 100, so draw scales the canvas by radius/100; white fades to
        // transparent over the outer 20%.
        it.shader = RadialGradient(0f, 0f, 100f,
            intArrayOf(Color.argb(80, 255, 255, 255), Color.TRANSPARENT),
            floatArrayOf(0.8f, 1.0f),
            Shader.TileMode.CLAMP)
    }

    fun begin(mask: Path, x: Float, y: Float) {
        startTime = System.currentTimeMillis()
        mask.computeBounds(bounds, false)
        this.x = x
        this.y = y
        path = mask
        finished = false
    }

    fun finish() {
        // Release waits until at least ANIMATION_FINISH_DURATION after the start, so a quick tap
        // still shows the growth phase.
        endTime = Math.max(System.currentTimeMillis(), startTime + ANIMATION_FINISH_DURATION)
        finished = true
    }

    fun draw(canvas: Canvas): Boolean {
        if (startTime == 0L) {
            return false
        }

        val path = this.path ?: return false
        val now = System.currentTimeMillis()
        val progress: Float
        var endRadius = 1000f

        if (finished && now >= endTime) {
            // Example: 120 ms after endTime, progress is 0.3 and alpha is (1-0.5)*255 = 127. The
            // ripple is fully transparent at 240 ms and done at 400 ms.
            progress = (now - endTime).toFloat() / ANIMATION_DURATION
            endRadius = 2000f
            paint.alpha = (Math.max(1f - progress / ANIMATION_FADE_PORTION, 0f) * 255).toInt()
        } else {
            progress = (now - startTime).toFloat() / ANIMATION_DURATION
            endRadius *= progress
            paint.alpha = 255
        }

        val checkpoint = canvas.save()
        try {
            canvas.clipPathOrRect(path, bounds)
            canvas.translate(x, y)
            canvas.scale(endRadius / 100, endRadius / 100)
            canvas.drawCircle(0f, 0f, 100f, paint)
        } finally {
            canvas.restoreToCount(checkpoint)
        }

        return progress < 1f
    }

    companion object {
        const val ANIMATION_DURATION = 400L
        const val ANIMATION_FINISH_DURATION = ANIMATION_DURATION

        private const val ANIMATION_FADE_PORTION = 0.6f
    }
}
