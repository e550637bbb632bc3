/*
 * Draws a row of PIN dots, a backspace icon and centred error or instruction text, all placed
 * around contentBounds. appendDigit and deleteDigit change the digit buffer and animate each dot's
 * radius through a Progress kept in dotsByIndex. animateDotsOffset then slides the whole row to
 * its new position. showError and showInstructions build a StaticLayout, cancel the running view
 * Animation and start their own; showError also fills dotProgressList with random drop distances.
 * reset undoes this and clears the digits, and onMeasure rebuilds the layouts and re-centres the
 * dots because both depend on measuredWidth. Backspace taps are found by storing touch coordinates
 * in onTouchEvent and hit-testing them in the click listener.
 */
package com.getkeepsafe.core.android.commonlogin.lockscreen.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import java.util.Random
import kotlin.math.abs
import unnamed.AnimRes
import unnamed.DrawableRes
import unnamed.InstructionsAnimation
import unnamed.PinClearAnimationListener
import unnamed.PinFadeAnimation
import unnamed.PinShakeAnimation
import unnamed.dpToPx
import unnamed.getColor as getColorCompat
import unnamed.getTintedDrawable

class PINView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Called from the click listener when a tap lands in the padded backspace area while at least
     * one digit is entered.
     */
    fun interface BackspaceListener {
        fun onBackspace()
    }

    /**
     * Entered digits; pinLength mirrors their count for layout, and clearDigits zeroes both
     * together.
     */
    private var digits: StringBuilder = StringBuilder()
    private var pinLength = 0
    /**
     * Number of hint dots, and the digit count beyond which the row shifts left instead of
     * re-centring.
     */
    private var dotCount = 4

    /**
     * Scales the backspace icon's alpha, with a further 0.27 factor when no digits are entered;
     * for example, 0.27 gives 68 of 255 with digits and 18 without.
     */
    var backgroundAlpha: Float = 0.27f

    /**
     * Text opacities for drawLayout; at 0 or below, the matching text is not drawn.
     */
    var instructionsAlpha: Float = 0f
    var errorAlpha: Float = 0f

    /**
     * Set by showError and showInstructions and cleared by reset, which does nothing unless this
     * is true or force is passed.
     */
    var showingMessage: Boolean = false
    var drawDotHints: Boolean = false
    var drawBackspace: Boolean = true
    var backspaceListener: BackspaceListener? = null

    private var errorLayout: StaticLayout? = null
    private var instructionsLayout: StaticLayout? = null

    /**
     * Last touch position, written by onTouchEvent and read by the click listener.
     */
    private var touchX: Float = 0f
    private var touchY: Float = 0f

    /**
     * Drawing anchor: top is the vertical centre for dots, backspace and text, and left feeds the
     * fade strip and the backspace position.
     */
    val contentBounds = RectF()
    private val random = Random()

    /**
     * Horizontal translation of the dot row; a value of 0 makes animateDotsOffset recompute its
     * start from measuredWidth.
     */
    private var dotsOffset: Float = 0f
    private var offsetAnimator: ValueAnimator? = null

    private val backspaceAnimation = PinFadeAnimation(this).apply {
        duration = 250L
        fillAfter = true
    }

    /**
     * Plays the fade_to animation, the dot drop and the backspace animation together when
     * showError runs; the start offsets are set in init.
     */
    private val errorAnimationSet: AnimationSet
    private val instructionsAnimation = InstructionsAnimation(this).apply {
        duration = 250L
        fillAfter = true
    }

    private val clearAnimation = PinShakeAnimation(this).apply {
        duration = 250L
        fillAfter = true
    }

    private val dotScaleAnimation = DotScaleAnimation(this).apply {
        duration = 500L
        fillAfter = true
        interpolator = AccelerateInterpolator()
        setAnimationListener(PinClearAnimationListener(this@PINView))
    }

    /**
     * At 0 or below, onDraw skips the dots, hints and backspace; otherwise it scales the dot
     * alpha.
     */
    var dotScale = 1f
    /**
     * Per-digit vertical offsets used by the error drop; showInstructions and reset empty it, and
     * while it is non-empty the hint dots are hidden.
     */
    val dotProgressList = mutableListOf<Progress>()
    /**
     * Radius factor per digit slot, animated from 0 to 1 with overshoot; an entry is removed when
     * its delete animation ends.
     */
    private val dotsByIndex = mutableMapOf<Int, Progress>()
    private val dotScaleProperty = DotScaleProperty(Float::class.javaPrimitiveType!!)

    private val dotPaint: Paint
    private val dotRadius: Float
    private val dotSpacing: Float
    private val dotAreaWidth: Float

    private val backspaceDrawable: Drawable

    private val textPaint: TextPaint

    init {
        val paintColor = context.getColorCompat(android.R.color.white)
        val paintTextSize = context.dpToPx(16f)
        dotPaint = Paint().apply {
            color = paintColor
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            textSize = paintTextSize
        }
        dotRadius = context.dpToPx(6f)
        dotSpacing = context.dpToPx(18f)
        dotAreaWidth = context.dpToPx(40f)

        backspaceDrawable = context.getTintedDrawable(DrawableRes.ic_backspace_black_10, true)

        textPaint = TextPaint().apply {
            color = paintColor
            isAntiAlias = true
            textSize = paintTextSize
        }

        // Start offsets chain the set: the dots drop once the fade's duration has passed, and the
        // backspace animation waits for the fade plus the instructions animation's 250 ms. For
        // example, a 300 ms fade starts them at 300 ms and 550 ms.
        val anim = AnimationUtils.loadAnimation(context, AnimRes.fade_to)
        backspaceAnimation.startOffset = anim.duration + instructionsAnimation.duration
        dotScaleAnimation.startOffset = anim.duration
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        errorAnimationSet = AnimationSet(false).apply {
            addAnimation(anim)
            addAnimation(dotScaleAnimation)
            addAnimation(backspaceAnimation)
        }

        isClickable = true
        setOnClickListener {
            // Taps do nothing while no digits are entered.
            if (digits.isEmpty()) return@setOnClickListener

            // The backspace hit area is widened by 16 dp on every side before the test.
            val contentPadding = context.dpToPx(16f)
            if (getBackspaceBounds(contentPadding).contains(touchX, touchY)) {
                backspaceListener?.onBackspace()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (dotScale > 0) {
            val dotTop = contentBounds.top
            if (drawBackspace) {
                val backspace = canvas.save()
                val (backspaceX, backspaceY) = getBackspaceTranslation()
                canvas.translate(backspaceX, backspaceY)
                backspaceDrawable.alpha = if (digits.isNotEmpty()) (255 * backgroundAlpha).toInt() else (255 * backgroundAlpha * 0.27f).toInt()
                backspaceDrawable.draw(canvas)
                canvas.restoreToCount(backspace)
            }

            // The row origin is dotsOffset horizontally and contentBounds.top vertically, so
            // circle centres use y 0 plus any drop offset.
            val dots = canvas.save()
            canvas.translate(dotsOffset, dotTop)

            // Hints show only while the PIN fits in dotCount and no error drop is active; at
            // dotScale 1 they use 0.66 of the radius and alpha 165.
            if (drawDotHints && pinLength <= dotCount && dotProgressList.isEmpty()) {
                val dotHintRadius = dotRadius * 0.66f
                dotPaint.alpha = (dotScale * 0.65f * 255f).toInt()
                repeat(dotCount) { i ->
                    canvas.drawCircle(dotRadius + i * (2 * dotRadius + dotSpacing), 0f, dotHintRadius, dotPaint)
                }
            }

            val alpha = (255 * dotScale).toInt()
            // Loops once per entry in dotsByIndex but looks up slot i by key; a missing key keeps
            // the full dotRadius.
            dotsByIndex.entries.forEachIndexed { i, _ ->
                val offset = if (dotProgressList.isNotEmpty() && i < dotProgressList.size) {
                    dotProgressList[i].progress
                } else 0f

                var radius = dotRadius
                dotsByIndex[i]?.let { radius *= it.progress }

                // Centres are spaced one diameter plus dotSpacing apart; x is the absolute centre
                // used for the fade strip test.
                val centerX = dotRadius + i * (2 * dotRadius + dotSpacing)
                val x = dotsOffset + centerX
                // Dots fade in while they cross the strip past the left edge of the dot area
                val start = contentBounds.left + dotAreaWidth
                val end = start + 1.5 * dotAreaWidth
                // Dots left of the strip are skipped; inside it, alpha rises linearly, so a centre
                // two thirds across gets two thirds of the full alpha.
                if (x < start) return@forEachIndexed
                if (x < end) {
                    val interpolatedAlpha = (x - start) / (end - start)
                    dotPaint.alpha = (alpha * interpolatedAlpha).toInt()
                    canvas.drawCircle(centerX, offset, radius, dotPaint)
                } else {
                    dotPaint.alpha = alpha
                    canvas.drawCircle(centerX, offset, radius, dotPaint)
                }
            }
            canvas.restoreToCount(dots)
        }

        // Text is drawn even when dotScale hides the dots, with the instructions drawn over the
        // error text.
        drawLayout(canvas, errorLayout, errorAlpha)
        drawLayout(canvas, instructionsLayout, instructionsAlpha)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val minWidth = getMinWidth()
        val minHeight = getMinHeight()

        val viewWidth = MeasureSpec.getSize(widthSpec)
        val viewHeight = measuredHeight

        // A width below the minimum grows by the minimum when the spec size allows, otherwise it
        // takes the spec size; for example, measured 100, minimum 150 and spec 300 give 250.
        val newWidth = when {
            measuredWidth >= minWidth -> measuredWidth
            minWidth < viewWidth -> measuredWidth + minWidth
            else -> viewWidth
        }
        // A height below the minimum has the minimum added to it.
        val newHeight = when {
            viewHeight >= minHeight -> viewHeight
            else -> viewHeight + minHeight
        }
        setMeasuredDimension(newWidth, newHeight)

        // Layouts are rebuilt after setMeasuredDimension so that buildLayout wraps them at the new
        // measuredWidth.
        errorLayout = copyLayout(errorLayout)
        instructionsLayout = copyLayout(instructionsLayout)

        // Zeroing the offset makes animateDotsOffset recompute the start position for the new
        // width.
        dotsOffset = 0f
        animateDotsOffset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Coordinates are stored before super, which fires the click listener on release.
        // Returning false for a down outside the padded backspace area stops the rest of that
        // gesture from reaching this view.
        touchX = event.x
        touchY = event.y
        super.onTouchEvent(event)
        return getBackspaceBounds(context.dpToPx(16f)).contains(touchX, touchY)
    }

    fun appendDigit(num: Char) {
        digits.append(num)
        // pos is the new digit's slot, which is the old length.
        val pos = pinLength++

        val animator = dotsByIndex[pos]?.animator
        // Cancelling an animator still running on this slot fires its end listeners, so a pending
        // delete removes the slot and the lookup below creates a fresh Progress.
        if (animator != null) {
            animator.cancel()
        }

        val progress = dotsByIndex[pos] ?: Progress(0f, 1f, null)
        // The radius factor animates from 0 to 1 over 500 ms; the overshoot briefly draws the dot
        // larger than dotRadius.
        ObjectAnimator.ofFloat(progress, dotScaleProperty, 0f, 1f).apply {
            interpolator = OvershootInterpolator()
            duration = 500L
            addUpdateListener { postInvalidate() }
            start()
        }.also { progress.animator = it }

        dotsByIndex[pos] = progress

        animateDotsOffset()
    }

    fun deleteDigit() {
        if (digits.isNotEmpty()) {
            // pos is read before the deletion, so it is the removed digit's slot and equals the
            // new pinLength.
            val pos = digits.lastIndex
            digits.deleteCharAt(digits.lastIndex)
            pinLength--

            val animator = dotsByIndex[pos]?.animator
            if (animator != null) {
                animator.cancel()
            }

            val progress = dotsByIndex[pos] ?: Progress(0f, 1f, null)
            // Shrinks the slot from 1 to 0; the entry stays in dotsByIndex, and is still drawn,
            // until the end listener removes it.
            ObjectAnimator.ofFloat(progress, dotScaleProperty, 1f, 0f).apply {
                interpolator = OvershootInterpolator()
                duration = 500L
                addUpdateListener { postInvalidate() }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dotsByIndex.remove(pos)
                    }
                })
                start()
            }.also { progress.animator = it }
            dotsByIndex[pos] = progress

            animateDotsOffset()
        }
    }

    fun showError(s: CharSequence) {
        // An empty message calls reset and returns without animating.
        errorLayout = if (s.isEmpty()) {
            reset()
            null
        } else {
            buildLayout(s)
        }

        errorLayout ?: return

        // Each entered digit gets a random drop distance of 0.5 to 1.5 times 64 dot radii; for
        // example, a 12 px radius gives 384 to 1152 px.
        val minWidth = (64 * dotRadius)
        dotProgressList.clear()
        repeat(pinLength) { dotProgressList.add(Progress(0f, minWidth * (0.5f + random.nextFloat()), null)) }

        // The running view animation is cancelled and reset so that the new one starts from its
        // beginning.
        cancelAnimations()
        startAnimation(errorAnimationSet)
        showingMessage = true
    }

    fun showInstructions(s: CharSequence) {
        instructionsLayout = if (s.isEmpty()) {
            reset()
            null
        } else {
            buildLayout(s)
        }

        instructionsLayout ?: return

        // Clearing the drop list lets the hint dots show again.
        dotProgressList.clear()
        cancelAnimations()
        startAnimation(instructionsAnimation)
        showingMessage = true
    }

    fun reset(force: Boolean = false) {
        // The inner test reduces to showingMessage, so without force only a shown message allows a
        // reset.
        if (!force && !(showingMessage && (digits.isNotEmpty() || showingMessage))) return

        // clearDigits zeroes pinLength and dotsOffset before animateDotsOffset runs, so the row is
        // recomputed for an empty PIN before the shake starts.
        dotProgressList.clear()
        dotsByIndex.clear()
        clearDigits()
        animateDotsOffset()
        cancelAnimations()
        startAnimation(clearAnimation)
        showingMessage = false
    }

    /**
     * A negative inset grows the rect by padding on every side; null keeps the icon's intrinsic
     * bounds.
     */
    private fun getBackspaceBounds(padding: Float?): RectF {
        val (left, top) = getBackspaceTranslation()
        val right = left + backspaceDrawable.intrinsicWidth
        val bottom = top + backspaceDrawable.intrinsicHeight
        return RectF(left, top, right, bottom).also {
            if (padding != null) it.inset(-padding, -padding)
        }
    }

    // Centres the backspace icon horizontally at five sixths of the content width
    private fun getBackspaceTranslation(): Pair<Float, Float> {
        // For example, width 600 with left and right of 30 gives an xOffset of 540 and an icon
        // centre at 30 + 450 = 480; y centres the icon on contentBounds.top.
        val xOffset = ((measuredWidth - contentBounds.right) - contentBounds.left)
        val backspaceX = contentBounds.left + (xOffset - xOffset / 6f - backspaceDrawable.intrinsicWidth / 2f)
        val backspaceY = contentBounds.top - (backspaceDrawable.intrinsicHeight / 2f)
        return backspaceX to backspaceY
    }

    /**
     * Resetting as well as cancelling lets a later startAnimation of the same object begin fresh.
     */
    private fun cancelAnimations() {
        animation?.cancel()
        animation?.reset()
    }

    private fun drawLayout(canvas: Canvas, layout: StaticLayout?, alpha: Float) {
        if (layout == null || alpha <= 0f) return

        val saved = canvas.save()
        // The alpha is written to the shared textPaint just before each layout draws.
        textPaint.alpha = (alpha * 255f).toInt()
        // Moves the layout up by half its height so that its middle sits on contentBounds.top.
        canvas.translate(0f, contentBounds.top - (layout.height / 2f))
        layout.draw(canvas)
        canvas.restoreToCount(saved)
    }

    /**
     * Leaves dotsByIndex and dotProgressList untouched; reset clears those itself.
     */
    fun clearDigits() {
        digits = StringBuilder()
        pinLength = 0
        dotsOffset = 0f
        postInvalidate()
    }

    private fun getMinHeight(): Int {
        // ascent is negative, so the absolute sum gives a height from the 16 dp paint, and the
        // larger of it and the dot diameter is returned.
        val maxTextHeight = abs(dotPaint.descent() + dotPaint.ascent()).toInt()
        val minDotHeight = (2 * dotRadius).toInt()
        return Math.max(maxTextHeight, minDotHeight)
    }

    private fun getMinWidth(): Int {
        val digitsWidth = dotsWidth()
        // Uses the current layouts' widths, which onMeasure reads before rebuilding them.
        val msgWidth = errorLayout?.width ?: 0
        val instructWidth = instructionsLayout?.width ?: 0
        return Math.max(digitsWidth, Math.max(msgWidth, instructWidth))
    }

    /**
     * Adds length diameters and length - 1 gaps; for example, a 6 dp radius and 18 dp spacing give
     * 102 dp for four dots, and a length of 0 gives minus one spacing.
     */
    private fun dotsWidth(length: Int = pinLength): Int = (length * 2 * dotRadius + (length - 1) * dotSpacing).toInt()

    private fun animateDotsOffset() {
        // Starts from the current dotsOffset, so an interrupted slide continues from where it
        // stopped.
        offsetAnimator?.cancel()
        // A zero offset is seeded with the centred hint-row start, or with the view's midpoint
        // when hints are off.
        if (dotsOffset == 0f) dotsOffset = if (drawDotHints) (measuredWidth - dotsWidth(dotCount)) / 2f else (measuredWidth / 2f)
        val startOffset = dotsOffset
        // While hints are on and the PIN fits, the row snaps without animating to the centred hint
        // position whenever it is at or to the right of it.
        if (drawDotHints && pinLength <= dotCount) {
            val dotHintsWidth = (measuredWidth - dotsWidth(dotCount)) / 2f
            if (startOffset >= dotHintsWidth) {
                dotsOffset = dotHintsWidth
                return
            }
        }

        // Up to dotCount digits, the row is centred; beyond that, the centred dotCount-wide start
        // moves left by dotsWidth of the extra digits, pushing older dots toward the fade strip.
        val newOffset = if (pinLength <= dotCount) {
            val pinWidth = dotsWidth()
            (measuredWidth - pinWidth) / 2f
        } else {
            val dotCountWidth = dotsWidth(dotCount)
            ((measuredWidth - dotCountWidth) / 2f) - dotsWidth(pinLength - dotCount)
        }

        offsetAnimator = ValueAnimator.ofFloat(startOffset, newOffset).apply {
            duration = 250
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                dotsOffset = it.animatedValue as Float
                postInvalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    offsetAnimator = null
                }
            })
            start()
        }
    }

    /**
     * Rebuilds with the same text at the current measuredWidth; null stays null.
     */
    private fun copyLayout(oldLayout: StaticLayout?): StaticLayout? {
        oldLayout ?: return null
        return buildLayout(oldLayout.text)
    }

    private fun buildLayout(text: CharSequence): StaticLayout {
        // Centred text with single line spacing, no extra spacing and no font padding.
        return StaticLayout(text, textPaint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
    }

    /**
     * progress is the animated value and max its target: a radius factor of 1 in dotsByIndex, or a
     * drop distance in pixels in dotProgressList. animator is the last one started for the slot.
     */
    data class Progress(var progress: Float, val max: Float, var animator: ObjectAnimator?)

    companion object
}
