/*
 * Draws progress as a stroked arc that runs clockwise from the top, replacing the stock
 * ProgressBar drawing, since super.onDraw is not called. Style attributes set the stroke width,
 * color, animated flag and speed. Each onDraw takes the target angle from progress and max. When
 * animated, it moves currentAngle toward that target by speed multiplied by elapsed time and
 * invalidates until the target is reached. setProgress stamps the time so the first step is
 * measured from the change.
 */
package com.galtetor.app.rewrite.redesign.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar
import kotlin.math.abs
import unnamed.StyleableAttrs

class PvCircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ProgressBar(context, attrs, defStyle) {
    private var strokeWidth = 2f
    private var color = 0xff0000ff.toInt()
    private val paint = Paint()
    /**
     * In canvas angles, -90 points straight up, so the arc starts at twelve o'clock.
     */
    private val startAngle = -90f
    private var animationSpeed = 180f
    /** If true, updates use animation when progress changes via setProgress(int) (default false) */
    private var animated: Boolean = false
    /**
     * This is seeded from the initial progress by updateAngle, so the first animated frame starts
     * from it.
     */
    private var currentAngle: Float = 0.toFloat()
    private var lastUpdateTime: Long = 0

    init {
        context.obtainStyledAttributes(attrs, StyleableAttrs.PvCircularProgressBar, defStyle, 0).apply {
            strokeWidth = getDimension(StyleableAttrs.PvCircularProgressBar_strokeWidth, strokeWidth)
            color = getColor(StyleableAttrs.PvCircularProgressBar_color, color)
            animated = getBoolean(StyleableAttrs.PvCircularProgressBar_animated, animated)
            animationSpeed = getFloat(StyleableAttrs.PvCircularProgressBar_animationSpeed, animationSpeed)

            recycle()
        }
        updateAngle()
    }

    private fun updateAngle() {
        // For example, progress 25 with max 100 gives 90 degrees; with max 0 the float division
        // gives a non-finite value.
        currentAngle = (progress * 360f) / max
    }

    override fun onDraw(canvas: Canvas) {
        // Each edge is inset by half the stroke so that the stroke stays inside the view.
        val left = strokeWidth / 2
        val right = left
        val top = left
        val bottom = top
        val width = width - right
        val height = this.height - bottom

        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@PvCircularProgressBar.strokeWidth
            color = this@PvCircularProgressBar.color
        }
        val targetAngle = (progress * 360f) / max
        val newAngle = when {
            // Before any stamped time exists, and in the layout editor, the arc jumps straight to
            // the target.
            animated && lastUpdateTime > 0 && !isInEditMode -> {
                val currentTimeMillis = System.currentTimeMillis()
                val elapsedTime = (currentTimeMillis - lastUpdateTime).toFloat()
                // For example, a speed of 180 degrees per second and 16 ms elapsed give a step of
                // 2.88 degrees.
                val increment = animationSpeed * (elapsedTime / 1000)
                when {
                    // When the remaining gap fits within one step, the angle snaps to the target
                    // instead of overshooting.
                    abs(targetAngle - currentAngle) <= abs(increment) -> targetAngle
                    else -> currentAngle + increment * (if (targetAngle > currentAngle) 1 else -1)
                }
            }
            else -> targetAngle
        }
        canvas.drawArc(left, top, width, height, startAngle, newAngle, false, paint)
        // This compares the angle from before the frame, so redraws continue until a frame starts
        // already at the target.
        if (currentAngle != targetAngle && animated) {
            invalidate()
        }
        lastUpdateTime = System.currentTimeMillis()
        currentAngle = newAngle
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        if (animated) {
            // Without this stamp, the first step would be measured from the last draw rather than
            // from the progress change.
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    /** Animates the progress changes that follow. */
    fun animateProgress() {
        animated = true
    }

    /** @return Animation speed in degrees per second */
    fun getAnimationSpeed(): Float {
        return animationSpeed
    }

    /** @param animationSpeed Animation speed in degrees per second */
    fun setAnimationSpeed(animationSpeed: Float) {
        this.animationSpeed = animationSpeed
    }
}
