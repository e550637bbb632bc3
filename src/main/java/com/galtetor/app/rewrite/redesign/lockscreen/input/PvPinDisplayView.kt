/*
 * Draws a row of PIN entry dots centred in the view, with at most ten visible, and animates them
 * as digits are typed, deleted or cleared. addDot and removeDot change the count and record the
 * time of the change. onDraw uses the time since that change to slide the row and grow or shrink
 * the edge dot over 150 ms, and keeps invalidating itself while isAnimating reports an active
 * window. startAnimation copies the visible dots into a DotAnimation that fades them downward with
 * shuffled delays, then resets the count so the static row disappears beneath it.
 */
package com.galtetor.app.rewrite.redesign.lockscreen.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import kotlin.random.Random
import unnamed.DeviceUtils
import unnamed.RandomSourceFactory
import unnamed.StyleableAttrs

class PvPinDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * When false, the add and remove times stay at Long.MAX_VALUE, so onDraw always takes the
     * static branch and startAnimation only resets.
     */
    private val animationsEnabled = !DeviceUtils.isEspressoPresent()

    private val dotPaint = Paint()

    private var dotCount = 0
    private var dotAnimation: DotAnimation? = null
    private var lastDrawTime = 0L
    /**
     * Long.MAX_VALUE means no pending change: now minus it is negative, which fails both the
     * 0..150 window in isAnimating and the progress > 0 test in onDraw.
     */
    private var lastAddTime = Long.MAX_VALUE
    private var lastRemoveTime = Long.MAX_VALUE

    private var dotSpacing = 50f
    private var dotRadius = 30f
    var dotColor = Color.BLUE
    /**
     * Colour of the falling dots in the clear animation, while dotColor paints the regular row.
     */
    private var currentColor = dotColor

    // The holding animation when a password is 'shrinking' or 'growing' always uses these interpolators
    private val accelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()
    private val accelerateInterpolator = AccelerateInterpolator()
    private val shrinkInterpolator = AccelerateInterpolator()

    // The fading out animation uses this interpolator
    private val alphaInterpolator = AccelerateInterpolator()

    private val random: Random = RandomSourceFactory.getSource(System.currentTimeMillis())

    init {
        // Attribute values override the defaults above, currentColor is synced to the possibly
        // themed dotColor, and the typed array is recycled once read.
        context.obtainStyledAttributes(attrs, StyleableAttrs.PvPinDisplayView, defStyleAttr, 0).apply {
            dotSpacing = getDimension(StyleableAttrs.PvPinDisplayView_pv_dotSpacing, dotSpacing)
            dotRadius = getDimension(StyleableAttrs.PvPinDisplayView_pv_dotRadius, dotRadius)
            dotColor = getColor(StyleableAttrs.PvPinDisplayView_pv_dotColor, dotColor)

            currentColor = dotColor

            recycle()
        }

    }


    fun addDot() {
        dotCount++
        if (animationsEnabled) {
            lastAddTime = System.currentTimeMillis()
        }
        invalidate()
    }

    fun reset() {
        dotCount = 0
        lastAddTime = Long.MAX_VALUE
        lastRemoveTime = Long.MAX_VALUE
        invalidate()
    }

    fun isAnimating(): Boolean {
        val now = System.currentTimeMillis()
        // Both windows match the 150 ms length onDraw uses for its slide, so the redraw chain
        // lasts exactly as long as a transition or the clear animation.
        val isAdd = (now - lastAddTime) in 0..150
        val isRemove = (now - lastRemoveTime) in 0..150
        return isAdd || isRemove || dotAnimation != null
    }

    fun removeDot() {
        if (dotCount > 0) {
            dotCount--
            if (animationsEnabled) {
                lastRemoveTime = System.currentTimeMillis()
            }
        }
        invalidate()
    }

    fun setCurrentColor(color: Int, instant: Boolean) {
        currentColor = color
        // With instant set, a running animation switches colour too; otherwise only the next
        // animation uses the new colour, because onDraw prefers the animation's own colour.
        if (instant) dotAnimation?.let { it.color = color }
    }

    fun startAnimation(duration: Long) {
        if (!animationsEnabled) {
            reset()
            return
        }
        // Show at most 10 dots
        val dots = Math.min(10, dotCount)
        val allDelays = ArrayList<Long>()
        val halfDuration = duration / 2

        // Example: duration 1000 with 4 dots gives halfDuration 500 and staggeredPortion 125, so
        // dot i waits i*125 plus a random 0..49 ms, since the bound is max(50, 500-500); the floor
        // of 50 also keeps the nextLong bound positive.
        val staggeredPortion = if (dots == 0) 0L else duration / dots / 2
        for (i in 0 until dots) {
            allDelays.add(i * staggeredPortion + random.nextLong(Math.max(50L, halfDuration - staggeredPortion * dots)))
        }
        // randomize the order of the delays
        val delays = LongArray(dots)
        for (i in 0 until dots) {
            delays[i] = allDelays.removeAt(random.nextInt(allDelays.size))
        }

        // The animation captures the visible dot count before reset clears it, and reset's
        // invalidate starts the redraw loop.
        dotAnimation = DotAnimation(dots, System.currentTimeMillis(), duration, delays)
        reset()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        lastDrawTime = System.currentTimeMillis()
        dotPaint.style = Paint.Style.FILL

        val centerY = height / 2f

        // Because we have a reusable dot animation we need to color the paint properly before use

        dotAnimation?.let { animation ->
            dotPaint.color = animation.color ?: currentColor

            val now = System.currentTimeMillis()
            // Each dot's own clock is the shared elapsed time minus its delay; until the delay
            // runs out, decimalPos clamps to 0 and the dot stays in place, fully opaque.
            val animPosition = now - animation.start
            val centerY = height / 2f
            val startX = width / 2f - dotSpacing * (animation.count - 1) / 2f

            for (i in 0 until animation.count) {
                val dotPosition = animPosition - animation.delays[i]

                val decimalPos = Math.max(0f, dotPosition / animation.duration.toFloat())
                val dotFactor = alphaInterpolator.getInterpolation(decimalPos)
                // The interpolated factor can pass 1 once a dot's duration is over, so alpha is
                // clamped at 0; the same factor drops the dot from the centre line by up to half
                // the height.
                dotPaint.alpha = Math.max(0, (255 * (1f - dotFactor)).toInt())
                canvas.drawCircle(startX + dotSpacing * i, centerY + centerY * dotFactor, dotRadius / 2f, dotPaint)
            }
            // The animation is dropped only after the slowest dot has finished, so every dot gets
            // its full duration.
            if (animPosition > animation.duration + (animation.delays.maxOrNull()
                            ?: 0L)) {
                dotAnimation = null
            }
        }

        dotPaint.color = dotColor

        val now = System.currentTimeMillis()

        val addProgress = (now - lastAddTime) / 150f
        val removeProgress = (now - lastRemoveTime) / 150f

        // If both an add and a remove happened within the last 150 ms, the add branch wins.
        if (addProgress > 0 && addProgress <= 1) {
            // Over ten dots the row is already full: nine dots slide left by a whole spacing, a
            // new dot grows in the rightmost slot and the leftmost shrinks away.
            if (dotCount > 10) {
                val startX = width / 2f - (9) * dotSpacing / 2
                val factor = accelerateDecelerateInterpolator.getInterpolation(addProgress) * dotSpacing
                val growingDotX = startX + dotSpacing * 9
                for (i in 1 until 10) {
                    canvas.drawCircle(startX + dotSpacing * i - factor, centerY, dotRadius / 2, dotPaint)
                }
                canvas.drawCircle(growingDotX, centerY, dotRadius / 2 * accelerateInterpolator.getInterpolation(addProgress), dotPaint)
                canvas.drawCircle(startX, centerY, dotRadius / 2 * shrinkInterpolator.getInterpolation(1 - addProgress), dotPaint)
            } else {
                // The row is centred for the previous dotCount - 1 dots and slides left by half a
                // spacing while the new dot grows at the next slot; with dotCount 3 the dots end
                // at centre - spacing, centre and centre + spacing.
                val startX = width / 2f - (dotCount - 2) * dotSpacing / 2
                val factor = accelerateDecelerateInterpolator.getInterpolation(addProgress) * dotSpacing / 2
                val growingDotX = startX + (dotCount - 2) * dotSpacing + dotSpacing / 2
                for (i in 0 until dotCount - 1) {
                    canvas.drawCircle(startX + dotSpacing * i - factor, centerY, dotRadius / 2, dotPaint)
                }
                canvas.drawCircle(growingDotX, centerY, dotRadius / 2 * accelerateInterpolator.getInterpolation(addProgress), dotPaint)
            }
        } else if (removeProgress > 0 && removeProgress <= 1) {
            // A count above nine after removal means the row was full, so nine dots slide right by
            // a spacing, a dot grows in at the left slot and the rightmost shrinks out.
            if (dotCount > 9) {
                val startX = width / 2f - (9) * dotSpacing / 2
                val factor = accelerateDecelerateInterpolator.getInterpolation(removeProgress) * dotSpacing
                val shrinkingDotX = startX + dotSpacing * 9
                for (i in 0 until 9) {
                    canvas.drawCircle(startX + dotSpacing * i + factor, centerY, dotRadius / 2, dotPaint)
                }
                canvas.drawCircle(startX, centerY, dotRadius / 2 * accelerateInterpolator.getInterpolation(removeProgress), dotPaint)
                canvas.drawCircle(shrinkingDotX, centerY, dotRadius / 2f * shrinkInterpolator.getInterpolation(1 - removeProgress), dotPaint)
            } else {
                // The row is centred for the previous dotCount + 1 dots; the remaining dots slide
                // right by half a spacing while the former last dot, at index dotCount, shrinks to
                // nothing.
                val startX = width / 2f - dotCount * dotSpacing / 2
                val factor = accelerateDecelerateInterpolator.getInterpolation(removeProgress) * dotSpacing / 2
                val shrinkingDotX = startX + dotCount * dotSpacing
                for (i in 0 until dotCount) {
                    canvas.drawCircle(startX + dotSpacing * i + factor, centerY, dotRadius / 2, dotPaint)
                }
                canvas.drawCircle(shrinkingDotX, centerY, dotRadius / 2f * shrinkInterpolator.getInterpolation(1 - removeProgress), dotPaint)
            }
        } else {
            val dots = Math.min(10, dotCount)
            val startX = width / 2f - (dots - 1) * dotSpacing / 2
            for (i in 0 until dots) {
                canvas.drawCircle(startX + dotSpacing * i, centerY, dotRadius / 2, dotPaint)
            }
        }

        // Self-invalidation keeps frames coming until both 150 ms windows have passed and the
        // clear animation has ended.
        if (isAnimating()) invalidate()
    }

    /**
     * color stays null unless setCurrentColor is called with instant, and in that case it
     * overrides currentColor for this run.
     */
    private inner class DotAnimation(val count: Int, val start: Long, val duration: Long, val delays: LongArray, var color: Int? = null)

    companion object

}
