/*
 * Draws a 3x3 grid of dots for a lock pattern and turns a touch gesture into an ordered list of
 * dot indices. onLayout places the dots from the view size and spacing factor. Touch events add
 * dots through selectDotAt. Start listeners fire on press, and pattern listeners fire on release
 * when at least two dots were chosen. onDraw paints directly with Paint, or, once setEffects has
 * been called, builds one Path of dots and lines and hands it to the EffectPath. A newly added dot
 * grows to twice its radius and back over 500 ms, and drawing keeps invalidating until that ends.
 */
package com.galtetor.app.rewrite.redesign.lockscreen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.galtetor.app.rewrite.redesign.extensions.distanceBetween
import com.galtetor.app.rewrite.redesign.extensions.distanceTo
import kotlin.math.max
import kotlin.math.min
import unnamed.AccentColorIds
import unnamed.EffectPath
import unnamed.PathRenderer
import unnamed.StyleableAttrs
import unnamed.addThickLine
import unnamed.dpToPx
import unnamed.getThemeAttributeValue

class PvPatternView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    /**
     * Distance between neighbouring dot centres, set in onLayout; before layout it is 0, so every
     * dot sits at the origin and isDotHit can never succeed.
     */
    private var dotSize = 0f

    /**
     * Read on every draw, so a change shows only after the next invalidate.
     */
    var color = context.getThemeAttributeValue(AccentColorIds.patternColor)
    /**
     * Finger position during a gesture and null otherwise; it is the free end of the trailing
     * line.
     */
    private var currentPoint: PointF? = null
    private var strokeWidth = dpToPx(6f)
    /**
     * These defaults are overwritten in onLayout with 0.5 and 1 times dotSize.
     */
    private var fadeStart = dpToPx(32f)
    private var fadeEnd = dpToPx(64f)
    /**
     * Index i sits at row i / 3 and column i % 3.
     */
    private val dots = Array(9) { Dot() }

    private val selectedDots = mutableListOf<Int>() // indices of `dots` added to pattern

    /**
     * Each listener receives a fresh IntArray of the selected indices.
     */
    private val patternListeners = mutableListOf<(IntArray) -> Unit>()
    private val startListeners = mutableListOf<() -> Unit>()

    // used to animate the radius of newly selected dots
    private val interpolator = AccelerateInterpolator()
    private var dotRadius = dpToPx(10f)

    // reused for every frame drawn with effects
    private val allDots = Path()

    /**
     * Null means plain Paint drawing; once setEffects creates it, it is never set back to null.
     */
    private var effectRenderer: EffectPath? = null

    // used to control the visibility of the pattern
    var patternVisible = true

    /**
     * Gap between dot centres relative to the outer margin; see onLayout.
     */
    private var spacingFactor = 1f

    init {
        // Attributes override the defaults above; the TypedArray must be recycled afterwards.
        val a = context.obtainStyledAttributes(attrs, StyleableAttrs.PvPatternView, defStyleAttr, 0)

        dotRadius = a.getDimension(StyleableAttrs.PvPatternView_dotRadius, dotRadius)
        spacingFactor = a.getFloat(StyleableAttrs.PvPatternView_spacingFactor, spacingFactor)

        a.recycle()
    }

    /** Shows an entered pattern: each character is a dot index offset from '0', e.g. "012". */
    fun setPin(pin: String?) {
        selectedDots.clear()
        // Characters outside '0'..'8' are skipped and duplicates are kept, e.g. "0a49" selects [0,
        // 4]; null just clears. These dots have no addedToPatternTime, so they draw at normal
        // radius.
        pin?.forEach { c -> (c - '0').takeIf { it in dots.indices }?.let(selectedDots::add) }
        invalidate()
    }

    fun addPatternListener(listener: (pattern: IntArray) -> Unit) {
        patternListeners.add(listener)
    }

    fun addStartListener(listener: () -> Unit) {
        startListeners.add(listener)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Coordinates are local to the view, so only its size matters.
        val centerX = (right - left).toFloat() / 2
        val centerY = (bottom - top).toFloat() / 2

        val viewWidth = centerX * 2
        val viewHeight = centerY * 2

        // The divisor simplifies to 2 + 2 * spacingFactor; for a 400x400 view with factor 1,
        // dotSize is 100 and the centres fall at 100, 200 and 300 on each axis.
        val widthBased = (viewWidth / (3 + 2 * spacingFactor - 1))
        val heightBased = (viewHeight / (3 + 2 * spacingFactor - 1))

        dotSize = Math.min(widthBased, heightBased)

        // With dotSize 100, the trailing line is invisible up to 50 px from the last dot and fully
        // drawn from 100 px.
        fadeStart = 0.5f * dotSize
        fadeEnd = dotSize

        for (i in 0..8) {
            val row = i / 3
            val col = i % 3

            // Column 0 lands one dotSize left of centre, column 1 on centre and column 2 one
            // dotSize right; rows work the same way vertically.
            dots[i].pos.x = centerX - (1f - col) * dotSize
            dots[i].pos.y = centerY - (1f - row) * dotSize
        }
    }

    /**
     * Determines whether the point x, y will add a new point to the current pattern
     * (in terms of snapping to dots).
     *
     * @param x The x coordinate in local coordinates.
     * @param y The y coordinate in local coordinates.
     */
    private fun isDotHit(dotIndex: Int, x: Float, y: Float): Boolean {
        val pos = dots[dotIndex].pos
        // The hit area is a square of half-width 0.3 * dotSize, e.g. 30 px for dotSize 100.
        // Because 0.6 < 1, neighbouring hit areas never overlap.
        val delta = dotSize * 0.3f
        return (Math.abs(x - pos.x) < delta && Math.abs(y - pos.y) < delta)
    }

    private fun selectDot(dotIndex: Int) {
        selectedDots.add(dotIndex)
        dots[dotIndex].addedToPatternTime = System.currentTimeMillis()
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        invalidate()
    }

    private fun selectDotAt(x: Float, y: Float) {
        // Picks the closest dot whose hit area contains the point, or none.
        var min = Float.MAX_VALUE
        var minIndex: Int? = null
        for (i in dots.indices) {
            val dist = dots[i].pos.distanceTo(x, y)
            if (dist < min && isDotHit(i, x, y)) {
                min = dist
                minIndex = i
            }
        }

        // the code below handles an edge case where we start at point A and a hovering point C
        // selects A and then C but there was a point B between them. It finds the halfway point
        // between A and C and give any point on top of it a dot index.
        minIndex?.let {
            // Dots already in the pattern are ignored, so each dot appears at most once per
            // gesture.
            if (!selectedDots.contains(it)) {
                val lastIndex = selectedDots.lastOrNull()
                if (lastIndex != null) {
                    // Only a dot lying on the exact midpoint, within 1 px, is filled in. For
                    // example, 0 to 2 adds 1 and 0 to 8 adds 4, while 0 to 5 has no dot at its
                    // midpoint. The skipped dot is added before the new one, with no haptic
                    // feedback, which keeps the order correct.
                    val halfway = PointF((dots[lastIndex].pos.x + dots[it].pos.x) / 2,
                            (dots[lastIndex].pos.y + dots[it].pos.y) / 2)
                    for (i in dots.indices) {
                        if (!selectedDots.contains(i) && dots[i].pos.distanceBetween(halfway) < 1f) {
                            selectedDots.add(i)
                            dots[i].addedToPatternTime = System.currentTimeMillis()
                        }
                    }
                }
                selectDot(it)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a disabled view leave touches to its parents.
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new press discards the previous pattern; start listeners run after the first
                // dot is hit, if any.
                selectedDots.clear()
                selectDotAt(event.x, event.y)
                currentPoint = PointF(event.x, event.y)
                startListeners.forEach { it() }
            }

            MotionEvent.ACTION_MOVE -> {
                selectDotAt(event.x, event.y)
                // Safe calls keep this a no-op if no ACTION_DOWN set currentPoint.
                currentPoint?.x = event.x
                currentPoint?.y = event.y
            }

            MotionEvent.ACTION_UP -> {
                currentPoint = null
                // A gesture with zero or one dot reports nothing, but the selection is still
                // cleared.
                if (selectedDots.size > 1) {
                    patternListeners.forEach { it(selectedDots.toIntArray()) }
                }
                selectedDots.clear()
            }
        }
        // Other actions, such as cancel, fall through to here with the selection and currentPoint
        // unchanged.
        invalidate()

        // Consuming the event keeps move and up events coming to this view.
        return true
    }

    fun setEffects(effects: List<PathRenderer>) {
        if (effectRenderer == null) {
            effectRenderer = EffectPath()
        }

        // Each call replaces the earlier effect list rather than appending to it.
        effectRenderer?.clearEffects()
        effects.forEach {
            effectRenderer?.addEffect(it)
        }
        invalidate()
    }

    private fun drawWithEffects(canvas: Canvas, pathRenderer: EffectPath) {
        // The shared path is emptied first, or earlier frames' shapes would accumulate.
        allDots.reset()
        paint.style = Paint.Style.FILL
        paint.color = color

        // create dot points
        val currentTime = System.currentTimeMillis()
        for (i in 0..8) {
            val animDotRadius = if (!patternVisible || !isEnabled || !selectedDots.contains(i)) {
                dotRadius
            } else {
                val curr = dots[i].addedToPatternTime ?: 0L
                // Radius factor over time is 1 + t² rising, then falling: at 125 ms it is 1.25x,
                // at 250 ms 2x, at 375 ms 1.25x, and from 500 ms the base radius. A missing time
                // counts as 0, which always gives the base radius.
                val animPercentage = (currentTime - curr).toFloat() / 500f
                if (animPercentage >= 1f)
                    dotRadius
                else {
                    // Calling invalidate from within drawing schedules the next frame, so the
                    // animation runs until it reaches 500 ms.
                    invalidate()
                    // max radius is *2
                    (1f + (if (animPercentage <= 0.5f)
                        interpolator.getInterpolation(animPercentage * 2f)
                    else
                        interpolator.getInterpolation(2f - animPercentage * 2f))) * dotRadius
                }
            }
            allDots.addCircle(dots[i].pos.x, dots[i].pos.y, animDotRadius, Path.Direction.CCW)
        }

        // connect dots
        if (isEnabled && patternVisible) {
            // With zero or one selected dot the range is empty and no segment is added.
            for (i in 0 until selectedDots.size - 1) {
                allDots.addThickLine(dots[selectedDots[i]].pos.x, dots[selectedDots[i]].pos.y,
                        dots[selectedDots[i + 1]].pos.x, dots[selectedDots[i + 1]].pos.y, strokeWidth)
            }

            val next = currentPoint
            if (next != null && selectedDots.isNotEmpty()) {
                val prev = dots[selectedDots.last()].pos
                allDots.addThickLine(prev.x, prev.y, next.x, next.y, strokeWidth)
            }
        }

        pathRenderer.setPath(allDots)
        // The effect renderer is given the whole view as its area.
        pathRenderer.setBounds(RectF(0f, 0f, width.toFloat(), height.toFloat()))
        pathRenderer.layout(width.toFloat(), height.toFloat())
        pathRenderer.draw(canvas, paint)
    }

    private fun drawPattern(canvas: Canvas) {
        // draw dots
        paint.style = Paint.Style.FILL
        paint.color = color
        // Alpha is reset because the previous frame left the shared paint at the line alpha.
        paint.alpha = 255
        val currentTime = System.currentTimeMillis()
        for (i in 0..8) {
            val animDotRadius = if (!patternVisible || !isEnabled || !selectedDots.contains(i)) {
                dotRadius
            } else {
                val curr = dots[i].addedToPatternTime ?: 0L
                val animPercentage = (currentTime - curr).toFloat() / 500f
                if (animPercentage >= 1f)
                    dotRadius
                else {
                    invalidate()
                    // max radius is *2
                    (1f + (if (animPercentage <= 0.5f)
                        interpolator.getInterpolation(animPercentage * 2f)
                    else
                        interpolator.getInterpolation(2f - animPercentage * 2f))) * dotRadius
                }
            }

            canvas.drawCircle(dots[i].pos.x, dots[i].pos.y, animDotRadius, paint)
        }

        // connect dots
        if (isEnabled && patternVisible) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            // Connecting lines are drawn at half opacity over the solid dots.
            paint.alpha = 128
            for (i in 0 until selectedDots.size - 1) {
                canvas.drawLine(dots[selectedDots[i]].pos.x, dots[selectedDots[i]].pos.y,
                        dots[selectedDots[i + 1]].pos.x, dots[selectedDots[i + 1]].pos.y, paint)
            }
            val next = currentPoint

            if (next != null && selectedDots.isNotEmpty()) {
                val prev = dots[selectedDots.last()].pos
                // The trailing line fades in with distance: with fadeStart 50 and fadeEnd 100, a
                // finger 75 px from the last dot gives 0.5 and alpha 64.
                val value = (prev.distanceBetween(next) - fadeStart) / (fadeEnd - fadeStart)
                val alpha = max(0f, min(1f, value))
                paint.alpha = (128f * alpha).toInt()
                canvas.drawLine(prev.x, prev.y, next.x, next.y, paint)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Effects take over drawing as soon as setEffects has run once, even with an empty list.
        if (effectRenderer == null) {
            drawPattern(canvas)
        } else {
            drawWithEffects(canvas, effectRenderer!!)
        }
    }

    /**
     * pos is changed in place by onLayout; addedToPatternTime is set only when a dot is selected
     * by touch.
     */
    data class Dot(val pos: PointF = PointF(0f, 0f), var addedToPatternTime: Long? = null)
}
