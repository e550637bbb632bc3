/*
 * Shows a price as a large whole part followed by a smaller, raised fraction, split at the first
 * '.' or ','. Setting strike dims and shrinks both parts and makes draw paint a diagonal line over
 * the children with a lazily built paint. Clearing strike restores the normal sizes and full
 * opacity. The two text views are created once in init and only restyled afterwards.
 */
package com.galtetor.app.rewrite.redesign.paywall.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import unnamed.ColorResources
import unnamed.ThemeResources
import unnamed.dpToPx
import unnamed.setVisible
import unnamed.spToPx

class PvPaywallDiscountPriceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The initializer writes the backing field directly, so this setter never runs before init has
     * created the text views.
     */
    var strike: Boolean = false
        set(value) {
            field = value
            // A true value dims and shrinks the price. Setting false restores the default styling.
            if (value) {
                fractionText.alpha = 0.5f
                wholeText.alpha = 0.5f
                wholeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42f)
                fractionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                // The upward lift shrinks with the font, from 16sp to 12sp, so the fraction stays
                // raised in proportion.
                fractionText.translationY = -spToPx(12f).toFloat()
                // A LinearLayout without a background skips draw(), so this call is needed for the
                // strike line to be painted.
                setWillNotDraw(false)
                invalidate()
            } else {
                fractionText.alpha = 1f
                wholeText.alpha = 1f
                wholeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56f)
                fractionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
                fractionText.translationY = -spToPx(16f).toFloat()
                invalidate()
            }
        }

    private val wholeText: TextView
    private val fractionText: TextView
    /**
     * Built on first use in draw, because the color and the dp stroke width need the context and
     * this view.
     */
    private val strikePaint by lazy { createStrikePaint(context, this) }

    var price: String? = null
        set(value) {
            field = value
            if (value == null) {
                wholeText.text = null
                fractionText.text = null
            } else {
                // Split at the first decimal separator into whole and fraction parts
                val (whole, fraction) = value.indexOfAny(charArrayOf('.',',')).let {
                    when {
                        // A separator at index 0 or at the last index is not a split: "9.99" gives
                        // "9" and "99", while ".99" or "9." stays whole with no fraction.
                        it > 0 && it < value.length -1 -> value.substring(0, it) to value.substring(it + 1)
                        else -> value to null
                    }
                }
                wholeText.text = whole
                fractionText.text = fraction
                fractionText.setVisible(fraction != null)

            }
        }

    init {
        orientation = HORIZONTAL

        wholeText = TextView(context).apply {
            setTextAppearance(ThemeResources.priceTextAppearance)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 56f)
        }
        fractionText = TextView(context).apply {
            setTextAppearance(ThemeResources.priceTextAppearance)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            translationY = -spToPx(16f).toFloat()
        }

        addView(wholeText)
        addView(fractionText)
    }

    override fun draw(canvas: Canvas) {
        // Drawing after super places the line on top of both text views.
        super.draw(canvas)

        if (strike) {
            // The line runs from the bottom-left corner to the top-right corner of this view.
            canvas.drawLine(0f, height.toFloat(), width.toFloat(), 0f, strikePaint)
        }
    }

    companion object {
        private fun createStrikePaint(context: Context, view: PvPaywallDiscountPriceView): Paint {
            return Paint().apply {
                color = ContextCompat.getColor(context, ColorResources.strikeLine)
                strokeWidth = view.dpToPx(4f).toFloat()
                strokeCap = Paint.Cap.ROUND
            }
        }
    }
}
