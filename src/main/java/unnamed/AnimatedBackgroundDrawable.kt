/*
 * An endless animator moves phase from 0 to 1 and back over 2.4 s each way. Each update
 * invalidates the drawable, so draw rebuilds the glow from the new phase. The host runs it through
 * startAnimation and stopAnimation.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.max

/**
 * The backdrop behind a marketing feature's preview: a soft glow in the theme's accent colour
 * that slowly breathes (grows and fades) while the animation runs.
 */
class AnimatedBackgroundDrawable(context: Context) : Drawable() {

    private val color = context.getThemeAttributeValue(R.attr.colorAccent)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var phase = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2400
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidateSelf()
        }
    }

    fun startAnimation() {
        // Checking isStarted keeps a repeated call from restarting the cycle at phase 0.
        if (!animator.isStarted) animator.start()
    }

    fun stopAnimation() {
        animator.cancel()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        if (bounds.isEmpty) return
        // For 400×200 bounds, the radius is 400 × 0.45 = 180 at phase 0 and 400 × 0.60 = 240 at
        // phase 1.
        val radius = max(bounds.width(), bounds.height()) * (0.45f + 0.15f * phase)
        // The centre alpha runs from 96 at phase 0 to 192 at phase 1, and the gradient fades to
        // transparent at the radius.
        val centerColor = Color.argb((96 + 96 * phase).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        // A new shader is built each frame because the radius and colour follow phase.
        paint.shader = RadialGradient(
            bounds.exactCenterX(), bounds.exactCenterY(), radius,
            intArrayOf(centerColor, Color.TRANSPARENT), null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
