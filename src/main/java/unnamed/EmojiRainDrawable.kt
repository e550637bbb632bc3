/*
 * Draws a full-screen rain of emoji particles. setConfigs builds 60 falling or rising bitmaps
 * sized to the display. When EmojiCompat.init returns an instance, building waits for its init
 * callback, and until then draw paints nothing. Each draw posts a Choreographer frame callback
 * that advances every particle by frame time and then invalidates on the main thread, so the
 * drawing keeps animating itself.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.Choreographer
import androidx.emoji2.text.EmojiCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.random.Random

class EmojiRainDrawable(private val context: Context) : Drawable() {
    private var configs: Array<out ParticleConfig>? = null
    private var particles: Array<FrameDrawable>? = null
    /**
     * Alpha and color filter are ignored.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    override fun setAlpha(alpha: Int) = Unit
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit
    /** Builds the particles from [configs]; when EmojiCompat is available this waits for it to finish loading. */
    fun setConfigs(vararg configs: ParticleConfig) {
        this.configs = configs

        // Particles cycle through configs, which must not be empty: with 3 configs, particle 4
        // uses config 4 % 3 = 1, so each config gets 20 particles.
        val particleCount = 60
        val displayWidth: Int = Resources.getSystem().displayMetrics.widthPixels
        val displayHeight: Int = Resources.getSystem().displayMetrics.heightPixels
        val random: Random = RandomSourceFactory.default(System.currentTimeMillis())
        val emojiCompat: EmojiCompat? = EmojiCompat.init(context)
        val init: () -> Unit = {
            this.particles = Array<FrameDrawable>(particleCount) { i ->
                val map = configs[i % configs.size]
                FallingBitmap(map.render(context, emojiCompat), displayWidth, displayHeight, random,
                    rising = map.style == ParticleConfig.ParticleStyle.RISING)
            }
        }
        if (emojiCompat == null) {
            init()
        } else {
            emojiCompat.registerInitCallback(EmojiInitListener(init))
        }
    }
    override fun draw(canvas: Canvas) {
        particles?.forEach { it.draw(canvas) }
        scheduleFrame()
    }
    private fun scheduleFrame() {
        Choreographer.getInstance().postFrameCallback { frameTimeNanos ->
            val frameTimeMillis: Long = frameTimeNanos / 1000000
            particles?.forEach { it.doFrame(frameTimeMillis) }
            AndroidSchedulers.mainThread().scheduleDirect { invalidateSelf() }
        }
    }

    private class EmojiInitListener : EmojiCompat.InitCallback {
        private val function: () -> Unit
        constructor(function: () -> Unit) {
            this.function = function
        }
        /**
         * A failure still runs the builder, so particles appear even when emoji loading fails.
         */
        override fun onFailed(throwable: Throwable?) {
            ErrorLogger.error(throwable, "Failed to initialize EmojiCompat")
            function()
        }
        override fun onInitialized() = function()
    }
}
