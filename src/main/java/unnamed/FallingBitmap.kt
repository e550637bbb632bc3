/*
 * Animates one bitmap along a straight line across a parent of the given size, falling from above
 * the top or, when rising, climbing from below the bottom. reset picks a random start column,
 * drift, scale, alpha and speed and records the start time. doFrame turns elapsed uptime into a
 * progress fraction, interpolates the position and rebuilds destRect, which draw paints into. draw
 * shows nothing before the first doFrame, since destRect starts empty.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.util.DisplayMetrics
import kotlin.random.Random

internal class FallingBitmap(val bitmap: Bitmap, private val parentWidth: Int,
                             private val parentHeight: Int,
                             private val random: Random,
                             private val rising: Boolean) : FrameDrawable {
    var currentX: Float = 0f
    var currentY: Float = 0f

    private var startX: Float = 0f
    private var startY: Float = 0f

    private var endX: Float = 0f
    private var endY: Float = 0f

    private var durationMillis: Long = 0L
    private var startTimeMillis: Long = 0L

    private var scale = 1f

    private val paint by lazy { Paint() }
    private val sourceRect by lazy { Rect(0, 0, bitmap.width, bitmap.height) }
    var destRect = Rect(0, 0, 0, 0)

    init {
        // The first placement starts at a random height inside the parent instead of off-screen.
        reset(initOffScreen = false)
    }

    override fun doFrame(elapsedUpTimeMillis: Long) {
        val elapsed = elapsedUpTimeMillis - startTimeMillis
        val progress = elapsed.toFloat() / durationMillis

        currentX = startX + ((endX - startX) * progress)
        currentY = startY + ((endY - startY) * progress)

        destRect = Rect(
                currentX.toInt(),
                currentY.toInt(),
                (currentX + (bitmap.width * scale)).toInt(),
                (currentY + (bitmap.height * scale)).toInt()
        )

        // At the end of the path the bitmap restarts off-screen, so it loops forever.
        if (progress >= 1f) {
            reset()
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, sourceRect, destRect, paint)
    }

    private fun dpToPx(dp: Double) = (dp * Resources.getSystem().displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)

    fun reset(initOffScreen: Boolean = true) {
        startX = random.nextInt(parentWidth).toFloat()
        currentX = startX
        // Drift is a whole number of bitmap widths from -4 to 3, as nextInt excludes its upper
        // bound.
        endX = startX + (bitmap.width * random.nextInt(-4, 4))

        val yOffScreen = if (rising) {
            startY = parentHeight + bitmap.height.toFloat()
            endY = -bitmap.height.toFloat()
            startY
        } else {
            startY = -bitmap.height.toFloat()
            endY = parentHeight.toFloat()
            startY
        }

        startY = if (initOffScreen) yOffScreen else random.nextInt(parentHeight).toFloat()
        currentY = startY
        if (!initOffScreen) {
            // A start inside the parent shortens the path, so drift shrinks in proportion:
            // falling, parentHeight 1000 and startY 400 give percent 1 - 600/1000 = 0.4.
            val percent = 1.0f - (Math.abs(endY - startY) / parentHeight)
            endX = startX + (bitmap.width * random.nextInt(-4, 4) * percent)
        }

        scale = random.nextDouble(0.75, 1.2).toFloat()
        paint.alpha = (scale * 255).toInt()

        var speed = dpToPx(random.nextDouble(40.0, 100.0) * scale)
        if (rising) {
            speed *= -1
        }
        // Speed is in px per second: 50 dp at 320 dpi and scale 1 is 100 px, so a fall from -50 to
        // 1000 lasts 1050/100*1000 = 10500 ms; when rising, distance and speed are both negative,
        // keeping the duration positive.
        durationMillis = (((endY - startY) / speed) * 1000).toLong()
        startTimeMillis = SystemClock.uptimeMillis()
    }
}
