/*
 * Draws a rating scale from 0 to maxRating as a row of numbers, a horizontal track with one dot
 * per value, a thumb and two end labels, and lets the user pick a value by touch. Touch x
 * positions become a fraction of the track, and updateRating clamps that fraction into
 * targetFraction, which the track fill shows at once. The displayed ratingFraction, used by the
 * thumb and dots, is either set directly or animated towards the target through setRatingFraction.
 * The integer rating is derived from targetFraction on each read of npsRating and goes to the
 * selected listener only when it changes. All positions depend on cellWidth and trackLength, which
 * stay zero until onSizeChanged runs.
 */
package com.galtetor.app.rewrite.util

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.annotation.FloatRange
import androidx.annotation.Keep
import unnamed.NumberRounding
import unnamed.StyleableAttrs

class NpsRating @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    private val textSize = density * 16f
    private val smallTextSize = density * 12f
    private val barMargin = density * 2f
    private val bottomMargin = density * 16f
    private val topMargin = density * 12f
    private val sidePadding = density * 16f
    /**
     * Besides widening the touch area, this value is also the thumb radius in drawThumb.
     */
    private val touchSlop = density * 5f
    private val trackPaint: Paint
    private val numberPaint: Paint
    private val selectedNumberPaint: Paint
    private val fillPaint: Paint

    private var trackLength: Int = 0
    /**
     * Set once a move event arrives, so a drag that leaves the touch area keeps updating until up
     * or cancel.
     */
    private var dragging: Boolean = false

    /**
     * Cache written by the npsRating getter and by setNpsRating; drawLabels reads it to highlight
     * the current number.
     */
    private var selectedRating: Int = 0
    private var leftLabel: String = ""
    private var rightLabel: String = ""
    private var maxRating: Int = 0
    private var optionCount: Int = 0
    /**
     * Fraction from 0 to 1 currently shown by the thumb and dots; it lags targetFraction while
     * ratingAnimator runs.
     */
    private var ratingFraction: Float = 0.toFloat()
    private var ratingAnimator: ObjectAnimator
    /**
     * Width of one slot when the view is split into maxRating + 2 equal slots; values sit at slots
     * 1 to maxRating + 1.
     */
    private var cellWidth: Int = 0

    private val dimFillPaint: Paint
    private val dotPaint: Paint
    private val dotSelectedPaint: Paint
    private val dotActivePaint: Paint
    private val labelPaint: Paint

    private var ratingSelectedListener: ((Int) -> Unit)? = null
    private var ratingActivatedListener: (() -> Unit)? = null

    init {
        // The typed array is recycled at the end of this block, after every attribute has been
        // read.
        val attrArray = context.obtainStyledAttributes(attrs, StyleableAttrs.NpsRating)
        leftLabel =  attrArray.getString(StyleableAttrs.NpsRating_leftLabel) ?: ""
        rightLabel =  attrArray.getString(StyleableAttrs.NpsRating_rightLabel) ?: ""
        maxRating =  attrArray.getInt(StyleableAttrs.NpsRating_maxRating, 10)
        optionCount = maxRating + 1
        trackPaint = Paint().also { it.style = Paint.Style.FILL; it.isAntiAlias = true }
        fillPaint = Paint().also { it.style = Paint.Style.FILL; it.isAntiAlias = true }
        numberPaint = Paint().also { it.textAlign = Paint.Align.CENTER; it.isAntiAlias = true; it.textSize = textSize }
        selectedNumberPaint = Paint().also { it.textAlign = Paint.Align.CENTER; it.isAntiAlias = true; it.textSize = textSize }
        numberPaint.color = attrArray.getColor(StyleableAttrs.NpsRating_numberColor, Color.argb(0x99, 0, 0, 0))
        selectedNumberPaint.color = attrArray.getColor(StyleableAttrs.NpsRating_selectedNumberColor, Color.argb(0xff, 0, 0x7a, 0xff))
        trackPaint.color = attrArray.getColor(StyleableAttrs.NpsRating_trackColor, Color.argb(0x99, 0, 0, 0))
        fillPaint.color = attrArray.getColor(StyleableAttrs.NpsRating_fillColor, Color.argb(0xff, 0, 0x7a, 0xff))
        dimFillPaint = Paint(fillPaint).also { it.alpha = 0x60 }

        dotPaint = Paint(trackPaint).also { it.alpha = 0x99 }
        dotSelectedPaint = Paint(dimFillPaint).also { it.alpha = 0xb2 }
        // Fill color blended towards white
        dotActivePaint = Paint(fillPaint).also {
            // Each channel becomes 0.4 × 255 + 0.6 × the fill channel; the default fill (0, 122,
            // 255) gives about (102, 175, 255).
            val blendFactor = .4
            it.setARGB(0xff, (Color.red(Color.WHITE) * blendFactor + Color.red(fillPaint.color) * (1 - blendFactor)).toInt(), (Color.green(Color.WHITE) * blendFactor + Color
                    .green(fillPaint.color) * (1 - blendFactor)).toInt(), (Color.blue(Color.WHITE) * blendFactor + Color.blue(fillPaint.color) * (1 - blendFactor)).toInt())
        }

        labelPaint = Paint(numberPaint).also { it.textSize = smallTextSize; it.alpha = 0xdd }

        attrArray.recycle()
        // The animator sets the "ratingFraction" property through setRatingFraction; its 0-to-0
        // values are placeholders that updateRating replaces before each start.
        ratingAnimator = ObjectAnimator.ofFloat(this, "ratingFraction", 0.toFloat(), 0.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = 100L
        }
    }

    private fun drawLabels(canvas: Canvas) {
        (0..this.maxRating).forEach { i ->
            val paint = if (ratingActivated && selectedRating == i) selectedNumberPaint else numberPaint
            // Numbers are centred on cellWidth × (i + 1) because numberPaint aligns to the centre.
            // With width 1200 and maxRating 10, cellWidth is 100, so the labels sit at x = 100 to
            // 1100.
            canvas.drawText(i.toString(), (cellWidth + cellWidth * i).toFloat(), topMargin, paint)
        }

        val xLabel = cellWidth + sidePadding
        val yLabel = topMargin * 2 + bottomMargin * 2 + barMargin
        canvas.drawText(leftLabel, xLabel, yLabel, labelPaint)

        // labelPaint is copied from numberPaint and so also centres text; subtracting half the
        // measured width keeps the right label inside the right edge.
        val measuredWidth = labelPaint.measureText(this.rightLabel) / 2
        canvas.drawText(this.rightLabel, this.width - measuredWidth - cellWidth + sidePadding, yLabel, labelPaint)
    }

    /**
     * Stays false until the first updateRating, so until then there is no thumb, no number
     * highlight and only the plain track colour.
     */
    private var ratingActivated: Boolean = false

    private fun drawThumb(canvas: Canvas) {
        if (ratingActivated) {
            // The thumb follows the animated ratingFraction and is centred vertically on the track
            // band.
            canvas.drawCircle(cellWidth + trackLength * ratingFraction, barMargin / 2 + topMargin + bottomMargin, touchSlop, selectedNumberPaint)
        }
    }

    private fun drawDots(canvas: Canvas) {
        (0..this.maxRating).forEach { i ->
            when {
                !ratingActivated -> canvas.drawCircle((cellWidth + cellWidth * i).toFloat(), barMargin / 2 + topMargin + bottomMargin, SMALL_DOT_SIZE, this.dotPaint)
                // Dots whose value fraction lies below the displayed fraction use the lighter
                // blended paint. At ratingFraction 0.5 with maxRating 10, dots 0–4 qualify, and
                // dot 5 (0.5) does not.
                i.toFloat() / this.maxRating < ratingFraction -> canvas.drawCircle((cellWidth + cellWidth * i).toFloat(), barMargin / 2 + topMargin + bottomMargin, SMALL_DOT_SIZE, this.dotActivePaint)
                else -> canvas.drawCircle((cellWidth + cellWidth * i).toFloat(), barMargin / 2 + topMargin + bottomMargin, SMALL_DOT_SIZE, this.dotSelectedPaint)
            }
        }
    }

    /**
     * Destination fraction of the last update; the track fill and npsRating read it, not the
     * animated value.
     */
    private var targetFraction: Float = 0.toFloat()

    private fun drawTrack(canvas: Canvas) {
        when {
            !ratingActivated -> canvas.drawRect(cellWidth.toFloat(), barMargin + topMargin + bottomMargin, (this.width - cellWidth).toFloat(), topMargin + bottomMargin, trackPaint)
            else -> {
                // Once activated, the track is split at targetFraction: full fill up to that point
                // and dim fill after it.
                canvas.drawRect(cellWidth.toFloat(), barMargin + topMargin + bottomMargin, trackLength * targetFraction + cellWidth, topMargin + bottomMargin, fillPaint)
                canvas.drawRect(trackLength * targetFraction + cellWidth, barMargin + topMargin + bottomMargin, (this.width - cellWidth).toFloat(), topMargin + bottomMargin, dimFillPaint)
            }
        }
    }

    private fun isTouchInRange(x: Float, y: Float): Boolean {
        // Accepts touches from the top of the view down to topMargin + 2 × bottomMargin, which
        // covers the numbers and the track, and horizontally within the track ends widened by
        // touchSlop.
        return y <= topMargin + bottomMargin * 2 && x <= this.width - cellWidth + touchSlop && x >= cellWidth - touchSlop
    }

    private fun updateRating(newRating: Float, isFinalValue: Boolean) {
        val clampedRating = Math.max(0.toFloat(), Math.min(newRating, 1.toFloat()))
        // The first call always proceeds, even when the target equals the initial 0; after that,
        // an unchanged target skips all work.
        if (!ratingActivated || clampedRating != targetFraction) {
            // Reading npsRating here computes the rating from the old target, before
            // targetFraction is replaced.
            val oldRating = npsRating
            targetFraction = clampedRating
            val newNpsRating = npsRating
            if (isFinalValue) {
                ratingAnimator.apply {
                    // Animates from whatever fraction is shown now, so a run in progress continues
                    // smoothly from its current point.
                    setFloatValues(ratingFraction, this@NpsRating.targetFraction)
                    start()
                }
            } else {
                setRatingFraction(clampedRating)
            }
            // Fractions that map to the same integer give no callback, so dragging within one
            // notch stays silent.
            if (oldRating != newNpsRating) {
                ratingSelectedListener?.invoke(newNpsRating)
            }
        }
        ratingActivated = true
        // The activated listener runs on every update, including ones whose target did not change.
        ratingActivatedListener?.invoke()
    }

    // Recomputes the rating from the target fraction and caches it for drawing; setting it moves
    // the thumb to that rating (a rebuilt dialog restores its selection this way)
    var npsRating: Int
        set(value) = updateRating(value.toFloat() / maxRating, true)
        get() {
            // The read has a side effect: it refreshes selectedRating and clamps it to
            // 0..maxRating.
            selectedRating = Math.max(0, Math.min(NumberRounding.roundFloatToInt(targetFraction * maxRating), maxRating))
            return selectedRating
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Later draws paint over earlier ones: the dots lie over the track, and the thumb lies
        // over both.
        drawLabels(canvas)
        drawTrack(canvas)
        drawDots(canvas)
        drawThumb(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Only the height is replaced when the parent does not fix it: 16 + 2 + 32 + 12 = 62
            // dp; the measured width is kept.
            setMeasuredDimension(measuredWidth, (textSize + barMargin + bottomMargin * 2 + topMargin).toInt())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With 1200 px and maxRating 10, cellWidth is 1200 / 12 = 100 and trackLength is 1000,
        // leaving one slot of margin on each side.
        cellWidth = this.width / (maxRating + 2)
        trackLength = this.width - cellWidth * 2
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isTouchInRange(event.x, event.y) && !dragging) {
            return false
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Stops a scrolling parent from taking over the gesture once a touch lands on
                    // the scale.
                    parent.requestDisallowInterceptTouchEvent(true)
                    requestFocus()
                    // Passing ratingActivated makes the first touch jump straight to its point,
                    // while later taps animate there.
                    updateRating((event.x - cellWidth) / trackLength, ratingActivated)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    dragging = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    updateRating((event.x - cellWidth) / trackLength, false)
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    // On release the thumb snaps to the nearest notch: the current target becomes
                    // an integer rating, and that rating's fraction is animated to.
                    updateRating(this.npsRating.toFloat() / maxRating, true)
                    true
                }
                else -> return false
            }
        }
        // Down and up/cancel fall through to this return; move returns on its own, and any other
        // action returns false.
        return true
    }

    fun setRatingSelectedListener(ratingSelectedListener: (Int) -> Unit) {
        this.ratingSelectedListener = ratingSelectedListener
    }

    fun setRatingActivatedListener(ratingActivatedListener: () -> Unit) {
        this.ratingActivatedListener = ratingActivatedListener
    }

    @Keep
    fun setRatingFraction(@FloatRange(from = 0.toDouble(), to = 1.toDouble()) rating: Float) {
        ratingFraction = Math.max(0.toFloat(), Math.min(rating, 1.toFloat()))
        invalidate()
    }

    /**
     * Renamed on the JVM so it does not clash with the setNpsRating generated for the npsRating
     * property. Unlike that setter, it moves the thumb without animation.
     */
    @JvmName("applyNpsRating")
    fun setNpsRating(rating: Int) {
        selectedRating = Math.max(0, Math.min(rating, maxRating))
        updateRating(selectedRating.toFloat() / maxRating, false)
    }

    companion object {

        /**
         * Dot radius in raw pixels; unlike the other sizes, it is not scaled by density.
         */
        private const val SMALL_DOT_SIZE = 3f
    }
}
