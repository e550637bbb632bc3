/*
 * Paints a colour fill, a top-down shine gradient, a radial overlay glow and light beams whose
 * positions come from one ItemAnimator shared by all instances through companion state. startShine
 * makes the calling instance the owner and starts the animator if none is running. Each animator
 * callback then invalidates the most recent owner. scheduleDismiss stops the animator after one
 * second, but only if no other instance has taken ownership in the meantime. The gradients are
 * sized in onBoundsChange, so draw relies on bounds having been set.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable

import androidx.annotation.ColorInt

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Colour drawable that paints a gradient shine over its colour, plus light beams
 * supplied by the shared animator.
 */
class ShineDrawable(val context: Context, @ColorInt color: Int) : ColorDrawable(color) {
    private val shineLayer by lazy { createShineGradient() }
    private val overlayPaint by lazy { createOverlayPaint() }
    private val screenPaint by lazy { createScreenPaint() }

    /**
     * Unique per instance; compared with ownerId to tell whether this drawable still owns the
     * shared animator.
     */
    val instanceId = instanceCount++

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        shineLayer.draw(canvas)
        canvas.drawRect(bounds, overlayPaint)

        activeController?.items?.forEach { (start, width) ->
            val center = start + width / 2
            // The factor is 1 at the horizontal centre and 0 at the edges. With centre 100 and a
            // beam centred at 50: 1-0.5=0.5, giving alpha 17. A beam centred at 250 also gives
            // 0.5, because the outer abs turns -0.5 positive.
            val distanceFactor = abs(1 - abs((bounds.exactCenterX() - center) / bounds.exactCenterX()))
            screenPaint.alpha = (35 * distanceFactor).toInt()

            // Beam is a parallelogram whose sides lean at 120 degrees
            val angle = 120.0
            val path = Path()
            val height = bounds.height().toDouble()
            with(path) {
                moveTo(start.toFloat(), 0f)
                lineTo(start.toFloat() + width, 0f)
                // The bottom edge shifts by height·cos120/sin120, about -0.577·height; for height
                // 300 it sits roughly 173 px left of the top edge.
                lineTo(start.toFloat() + width + (height / sin(Math.toRadians(angle)) * cos(Math.toRadians(angle))).toFloat(), height.toFloat())
                lineTo(start.toFloat() + (height / sin(Math.toRadians(angle)) * cos(Math.toRadians(angle))).toFloat(), height.toFloat())
                lineTo(start.toFloat(), 0f)
            }
            canvas.drawPath(path, screenPaint)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        shineLayer.bounds = bounds
        // Glow is centred on the top edge, with a radius of half the width, fading from white to
        // transparent.
        overlayPaint.shader = RadialGradient(
                bounds.exactCenterX(), 0F,
                bounds.width() / 2f, intArrayOf(Color.WHITE, 0x00000000), null, Shader.TileMode.CLAMP)
        // Beam gradient reaches full transparency at three quarters of the bottom coordinate.
        screenPaint.shader = LinearGradient(0f, 0f, 0f, bounds.bottom * 0.75f, intArrayOf(Color.WHITE, 0x00000000), null, Shader.TileMode.CLAMP)
    }

    fun startShine() {
        // Returns early when isEspressoPresent is true, so neither ownership nor the animator
        // changes.
        if (DeviceUtils.isEspressoPresent()) return
        ownerId = instanceId
        showFrom(context) { invalidateSelf() }
    }

    fun scheduleDismiss() {
        runDelayed(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
            // A later startShine from another instance changes ownerId, which cancels this
            // dismissal.
            if (ownerId == instanceId) {
                dismissFrom()
            }
        }
    }

    companion object {
        private fun createShineGradient(): GradientDrawable {
            return GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0x40FFFFFF, 0x1AFFFFFF, 0x00000000)
            )
        }

        private fun createScreenPaint(): Paint {
            return Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
            }
        }

        private fun createOverlayPaint(): Paint {
            return Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
            }
        }

        private var instanceCount = 0
        private var pendingCallback: (() -> Unit)? = null
        private var ownerId = -1
        private var activeController: ItemAnimator? = null

        private fun showFrom(context: Context, callback: () -> Unit) {
            pendingCallback = callback
            // When an animator already runs, only the callback is swapped, so a second start does
            // not restart it.
            if (activeController == null) {
                activeController = ItemAnimator(context)
                activeController?.start {
                    pendingCallback?.invoke()
                }
            }
        }

        private fun dismissFrom() {
            activeController?.stop()
            activeController = null
            pendingCallback = null
        }
    }
}
