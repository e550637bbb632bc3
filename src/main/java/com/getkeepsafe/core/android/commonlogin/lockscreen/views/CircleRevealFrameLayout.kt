/*
 * Clips a FrameLayout's drawing to a circle whose radius is driven by a ValueAnimator. startReveal
 * builds the animator and stores it in revealAnimator, but does not start it. Each animation frame
 * sets radius and invalidates the view, and onDraw clips to the circle once the animator is
 * running or has ended. onMeasure caches the size that computeMaxRadius, and through it startHide,
 * relies on.
 */
package com.getkeepsafe.core.android.commonlogin.lockscreen.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

class CircleRevealFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private val clipPath = Path()

    private var width = 0f
    private var height = 0f

    var centerX = 0f
    var centerY = 0f
    var radius = 1.0F
    var revealDone = false
    var revealAnimator: Animator? = null

    var onAttachToWindow: (() -> Unit)? = null

    /**
     * The returned animator is unstarted, and the caller must start it; a previous revealAnimator
     * is replaced without being cancelled.
     */
    fun startReveal(centerX: Int, centerY: Int, fromRadius: Float, toRadius: Float): Animator {
        revealDone = false
        this.centerX = centerX.toFloat()
        this.centerY = centerY.toFloat()

        val animator = ValueAnimator.ofFloat(fromRadius, toRadius).apply {
            addUpdateListener {
                onRevealAnimationUpdate(it)
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    revealDone = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Keeps clipping at the final radius after the animation stops; Android also
                    // calls this on cancel.
                    revealDone = true
                }
            })
        }

        revealAnimator = animator

        return animator
    }

    /**
     * Shrinks the revealed circle at the given center from the computed maximum radius down to zero
     */
    fun startHide(centerX: Int, centerY: Int): Animator {
        // Example: width 100, height 200, center (30, 50) gives max(30, 70, 50, 150) = 150.
        val radius = computeMaxRadius(centerX, centerY)

        return startReveal(
                centerX = centerX,
                centerY = centerY,
                fromRadius = radius,
                toRadius = 0f
        )
    }

    fun computeMaxRadius(centerX: Int, centerY: Int): Float {
        // Takes the largest distance from the center to any edge, using sizes from the last
        // onMeasure, which are 0 before the first measure.
        return maxValue(centerX.toFloat(), width - centerX, centerY.toFloat(), height - centerY)
    }

    fun maxValue(vararg values: Float): Float {
        // Needs at least one value; an empty call would fail indexing values[0].
        var result = values[0]
        for (index in 1 until values.size) {
            result = Math.max(result, values[index])
        }
        return result
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Invoked after super so the view is already attached when the callback runs.
        onAttachToWindow?.invoke()
    }

    override fun onDraw(canvas: Canvas) {
        // we don't draw anything until we have an animator to do it with
        val animator = revealAnimator ?: return

        // Before the animator starts, drawing is left unclipped.
        val isAnimatorStartedOrDone = animator.isRunning || revealDone

        if (isAnimatorStartedOrDone) {
            // Rewinding clears the previous circle so the clip reflects only the current radius.
            clipPath.rewind()
            clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }

        super.onDraw(canvas)
    }

    private fun onRevealAnimationUpdate(it: ValueAnimator) {
        radius = it.animatedValue as Float

        // Triggers onDraw, which clips with the new radius.
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Cached for computeMaxRadius.
        height = measuredHeight.toFloat()
        width = measuredWidth.toFloat()
    }
}
