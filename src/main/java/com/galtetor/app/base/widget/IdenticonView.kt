package com.galtetor.app.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import unnamed.ColorPalette
import unnamed.IdenticonDrawable
import unnamed.StyleableAttrs
import unnamed.ViewUtils
import unnamed.dpToPx

class IdenticonView : View {
    private lateinit var identicon: IdenticonDrawable

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Initialize IdenticonDrawable background and determine styling attributes.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        identicon = IdenticonDrawable(context)
        // Shows a fixed identity in the layout editor, where no real identity is supplied.
        if (isInEditMode) {
            renderIdentity("f0bcOZxgbm91is3Bmtbbmg==", ColorPalette.colorForKey("f0bcOZxgbm91is3Bmtbbmg=="))
        }
        ViewUtils.setBackgroundDrawable(this, identicon)
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, StyleableAttrs.IdenticonView)

            // Falls back to a 4dp stroke when strokeWidth is not set.
            val defaultStroke = context.dpToPx(4f).toInt()
            val strokeWidth = a.getDimensionPixelSize(StyleableAttrs.IdenticonView_strokeWidth, defaultStroke)
            val strokeColor = a.getColor(StyleableAttrs.IdenticonView_strokeColor, Color.WHITE)
            val masterId = a.getString(StyleableAttrs.IdenticonView_id)

            a.recycle()

            identicon.setBorderColor(strokeColor)
            identicon.setBorderWidth(strokeWidth)
            // The id attribute is optional. Without it, nothing is rendered until renderIdentity
            // is called.
            masterId?.let { id ->
                renderIdentity(id, ColorPalette.colorForKey(id))
            }
        }
    }

    fun renderIdentity(identity: String, color: Int = ColorPalette.colorForKey(identity)) {
        identicon.updatePattern(identity, color)
        postInvalidate()
    }

    /**
     * Size this view as a square using this view's measured width.
     *
     * @param widthSpec Width measure spec; its size is used for both dimensions.
     * @param heightSpec Height measure spec. Not used.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Only the width is used, so the view is always square whatever height the parent offers.
        val width = MeasureSpec.getSize(widthSpec)
        val square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        super.onMeasure(square, square)
        // The drawable bounds follow the square size, so the identicon fills the view exactly.
        identicon.setBounds(0, 0, width, width)
        setMeasuredDimension(width, width)
    }

    /**
     * Set the color of the stroke around the Identicon post render.
     */
    fun setStrokeColor(@ColorInt color: Int) {
        identicon.setBorderColor(color)
        postInvalidate()
    }

    /**
     * Set the width of the stroke around the Identicon post render.
     */
    fun setStrokeWidth(width: Int) {
        identicon.setBorderWidth(width)
        postInvalidate()
    }
}
