/*
 * Image view whose bitmap images are wrapped in TintBitmapDrawable with the view's background
 * color as the tint. Every later background color change is forwarded to the current wrapped
 * drawable.
 */
package com.galtetor.app.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import unnamed.StyleableAttrs
import unnamed.TintBitmapDrawable

/**
 * ImageView that passes its background color on to its image drawable as the hard light color.
 */
open class HardLightImageView : AppCompatImageView {
    @ColorInt
    private var hardLightColor = Color.WHITE
    /**
     * Last TintBitmapDrawable shown, kept so setHardLightColor can retint it; non-bitmap drawables
     * leave it unchanged.
     */
    protected var hardLightDrawable: TintBitmapDrawable? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, StyleableAttrs.HardLightImageView)

        // Goes through the overridden setBackgroundColor, so the attribute, or black, also becomes
        // the tint color.
        setBackgroundColor(a.getColor(StyleableAttrs.HardLightImageView_backgroundColor, Color.BLACK))

        a.recycle()
    }

    private fun setHardLightColor(@ColorInt hardLightColor: Int) {
        this.hardLightColor = hardLightColor
        hardLightDrawable?.setTintColor(hardLightColor)
        postInvalidate()
    }

    override fun setBackgroundColor(@ColorInt color: Int) {
        super.setBackgroundColor(color)
        setHardLightColor(color)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        var nextDrawable = drawable

        // Plain bitmaps are wrapped with the current color; already wrapped and non-bitmap
        // drawables pass through as given.
        if (nextDrawable !is TintBitmapDrawable && nextDrawable is BitmapDrawable) {
            nextDrawable = TintBitmapDrawable(nextDrawable, hardLightColor)
        }

        if (nextDrawable is TintBitmapDrawable) {
            hardLightDrawable = nextDrawable
        }

        super.setImageDrawable(nextDrawable)
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        // Passed to setImageDrawable, which keeps it without rewrapping because it is already a
        // TintBitmapDrawable.
        hardLightDrawable = TintBitmapDrawable(context, resId, hardLightColor)
        setImageDrawable(hardLightDrawable)
    }
}
