/*
 * Draws over a camera preview, either a half-transparent black flash or a focus ring at the last
 * touch point. A touch down records its time and point, reports the point to the listener and
 * starts the ring. onDraw works from wall-clock time and calls invalidate each frame, so animation
 * continues until its time runs out. While a flash is active the ring is not drawn.
 */
package com.galtetor.app.rewrite.redesign.imports.photo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max

class PvCameraOverlay @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var focusColor = Color.argb(255, 255, 255, 255)
    private var focusPoint: PointF? = null
    private val paint: Paint = Paint()
    private var touchTime: Long = 0
    /**
     * Scaled from dp to pixels, so 30 dp at density 3 gives a 90 px radius.
     */
    private var ringRadius: Float = context.resources.displayMetrics.density * 30f
    private var strokeWidth: Float = context.resources.displayMetrics.density * 2f
    private var onFocusTapListener: ((PointF) -> Unit)? = null
    /**
     * Non-null only between showFlash and the frame on which the flash ends.
     */
    private var flashStartTime: Long? = null

    fun setOnFocusTapListener(listener: (PointF) -> Unit) {
        this.onFocusTapListener = listener
    }

    fun showFlash() {
        flashStartTime = System.currentTimeMillis()
        invalidate()
    }

    fun clearFocusIndicator() {
        focusPoint = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (flashStartTime != null) {
            paint.color = Color.argb(128, 0, 0, 0)
            paint.style = Paint.Style.FILL

            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

            // Forces another frame, so the flash is checked again and ends on the first frame at
            // least 100 ms after showFlash.
            invalidate()

            val now = System.currentTimeMillis()
            if (now - (flashStartTime ?: 0) >= 100) {
                flashStartTime = null
            }
        } else {
            val diffMs = System.currentTimeMillis() - this.touchTime
            // After 3300 ms nothing is drawn and no further frame is requested; with touchTime
            // still 0 before any touch, this returns at once.
            if (diffMs > 3300) return

            // The focus ring stays fully visible for 3 s, then fades out over 300 ms
            val fadeMs = 300f
            // Negative before 3000 ms, so it is clamped to 0. For example, diffMs 3150 gives
            // progress 0.5 and alpha 127.
            val progress = max(0f, (diffMs - 3000) / fadeMs)
            // Alpha is 255 up to 3000 ms and reaches 0 at 3300 ms.
            val alpha = ((1f - progress) * 255).toInt()

            focusPoint?.let { point ->
                this.paint.apply {
                    color = focusColor
                    style = Paint.Style.STROKE
                    strokeWidth = this@PvCameraOverlay.strokeWidth
                    setAlpha(alpha)
                }
                canvas.drawCircle(point.x, point.y, ringRadius, paint)
            }

            // Runs even when focusPoint is null, so frames keep being requested until 3300 ms
            // after the last touch.
            invalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true on down keeps the rest of the gesture coming here; all other actions use
        // the default handling.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchTime = System.currentTimeMillis()
            val point = PointF(event.x, event.y)
            // The listener gets view-local coordinates before the ring moves to the new point.
            onFocusTapListener?.invoke(point)
            focusPoint = point
            invalidate()
            return true
        }

        return super.onTouchEvent(event)
    }
}
