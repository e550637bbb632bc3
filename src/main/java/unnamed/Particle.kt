package unnamed

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint

/**
 * One sparkle of ParticleDrawable: it rises from its start point to above the top edge over its
 * lifetime (in ms) and fades out on the way. Its position follows the last frame time given to
 * isAlive.
 */
class Particle(
    private val startTime: Long,
    private val size: Float,
    private val lifetime: Float,
    color: Int,
    private val startX: Float,
    private val startY: Float,
    blurred: Boolean
) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        if (blurred) maskFilter = BlurMaskFilter(size / 4, BlurMaskFilter.Blur.NORMAL)
    }
    private var progress = 0f

    fun isAlive(frameTime: Long): Boolean {
        progress = (frameTime - startTime) / lifetime
        return progress < 1f
    }

    fun x(): Float = startX

    fun y(): Float = startY - progress * (startY + size)

    fun size(): Float = size

    fun draw(canvas: Canvas) {
        paint.alpha = ((1f - progress) * 255).toInt().coerceIn(0, 255)
        canvas.drawCircle(x() + size / 2, y() + size / 2, size / 2, paint)
    }
}
