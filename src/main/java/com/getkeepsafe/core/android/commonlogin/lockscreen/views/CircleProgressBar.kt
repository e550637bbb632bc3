package com.getkeepsafe.core.android.commonlogin.lockscreen.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation

/**
 * A ring that empties as a lockout runs out. The listener hears the countdown's start and end.
 */
class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Share of the lockout still to run, 1 when it starts and 0 when it is over. */
    private var remaining = 0f
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4 * context.resources.displayMetrics.density
    }

    /**
     * Counts down from now to [end] (milliseconds since the epoch); the ring starts at the share of
     * [start]..[end] that is left, and ends empty. An end that has passed ends at once.
     */
    fun startCountdown(start: Long, end: Long, listener: Animation.AnimationListener?) {
        val now = System.currentTimeMillis()
        val startShare = if (end > start) ((end - now).toFloat() / (end - start)).coerceIn(0f, 1f) else 0f
        remaining = startShare
        val countdown = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                remaining = startShare * (1 - interpolatedTime)
                invalidate()
            }
        }
        countdown.duration = (end - now).coerceAtLeast(0)
        countdown.interpolator = LinearInterpolator()
        countdown.setAnimationListener(listener)
        startAnimation(countdown)
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        bounds.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        paint.alpha = 64
        canvas.drawOval(bounds, paint)
        paint.alpha = 255
        canvas.drawArc(bounds, -90f, 360 * remaining, false, paint)
    }
}
