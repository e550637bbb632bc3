/*
 * Self-animating drawable that floats accent-coloured particles up from below its bounds. draw
 * paints the live particles and posts a Choreographer frame callback. onFrame drops dead
 * particles, may spawn one, then invalidates on the main thread, which calls draw again, so the
 * loop runs only after the first draw or scheduleFrame call. onFrame and draw share the particles
 * list and the spawn timing.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.Choreographer
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.random.Random

class ParticleDrawable(private val context: Context,
                       private val width: Int,
                       private val height: Int
) : Drawable() {
    private val color by lazy { context.getThemeAttributeValue(R.attr.colorAccent) }

    private val minSize by lazy { context.dpToPx(10f) }
    private val maxSize by lazy { context.dpToPx(30f) }
    private val radius by lazy { context.dpToPx(16f) }

    /**
     * The pool is weighted toward small sizes: 64 at minSize, 8 at maxSize and 40 random values in
     * between (upper bound exclusive), 112 in all. Building it forces the lazy sizes, so the
     * context is read at construction.
     */
    private val sizes = List(64) { minSize } +
            List(8) { maxSize } +
            List(40) { Random.nextInt(minSize.toInt(), maxSize.toInt()).toFloat() }

    private val particles = ArrayList<Particle>()
    private val startTime = SystemClock.uptimeMillis()
    private var lastSpawnTime = 0L

    private fun onFrame(frameTime: Long) {
        // Choreographer frame times are in nanoseconds; dividing by 1,000,000 gives milliseconds
        // on the same uptime clock as startTime.
        val ft = frameTime / 1_000_000
        particles.removeAll { !it.isAlive(ft) }

        // At most one spawn every 160 ms, and none in the first 500 ms after construction.
        if (ft - lastSpawnTime >= 160 && ft - startTime > 500) {
            val size = sizes.random()
            val x = Random.nextInt(0, width - size.toInt()).toFloat()
            val y = height + size
            val dim = RectF(x, y, x + size, y + size)
            // A candidate that overlaps an existing particle is dropped without updating
            // lastSpawnTime, so the next frame tries again.
            if (particles.none { dim.intersects(it.x(), it.y(), it.x() + it.size(), it.y() + it.size()) }) {
                particles += Particle(
                        ft, size, 3000 + 1500 * ((size - minSize) / (maxSize - minSize)),
                        color, x, y, size > radius && isNougat())
                lastSpawnTime = ft
            }
        }

        runOnScheduler(AndroidSchedulers.mainThread()) {
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        particles.forEach { it.draw(canvas) }
        scheduleFrame()
    }

    override fun setAlpha(alpha: Int) { }

    override fun setColorFilter(colorFilter: ColorFilter?) { }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    fun scheduleFrame() {
        Choreographer.getInstance().postFrameCallback { onFrame(it) }
    }

    companion object {
    }
}
