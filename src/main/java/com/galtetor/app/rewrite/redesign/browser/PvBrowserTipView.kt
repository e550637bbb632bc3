package com.galtetor.app.rewrite.redesign.browser

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider

import androidx.constraintlayout.widget.ConstraintLayout

import unnamed.BrowserTipBinding
import unnamed.DisplayUtils
import unnamed.StyleableResIds

/**
 * Card with a top-to-bottom gradient and 16dp rounded corners. The styled attributes are read only
 * when inflated with attrs, so a code-built instance keeps the layout's defaults.
 */
class PvBrowserTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding = BrowserTipBinding.inflate(LayoutInflater.from(context), this)

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, StyleableResIds.PvBrowserTipView, defStyleAttr, 0)
            // A missing colour attribute falls back to 0, a fully transparent end of the gradient.
            val gradientStart = typedArray.getColor(StyleableResIds.PvBrowserTipView_gradientStartColor, 0)
            val gradientEnd = typedArray.getColor(StyleableResIds.PvBrowserTipView_gradientEndColor, 0)

            val cornerRadius = DisplayUtils.dpToPx(context, 16f)
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(gradientStart, gradientEnd)).apply {
                this.cornerRadius = cornerRadius
            }
            // Makes the outline, used for elevation shadows, follow the rounded gradient rather
            // than the view's rectangular bounds.
            outlineProvider = ViewOutlineProvider.BACKGROUND

            // A resource id of 0 means the attribute is absent, so the image from the inflated
            // layout is kept.
            typedArray.getResourceId(StyleableResIds.PvBrowserTipView_icon, 0).takeIf { it != 0 }?.let(binding.icon::setImageResource)
            typedArray.getString(StyleableResIds.PvBrowserTipView_title)?.let(binding.title::setText)
            typedArray.getString(StyleableResIds.PvBrowserTipView_body)?.let(binding.body::setText)
            typedArray.getResourceId(StyleableResIds.PvBrowserTipView_overlay, 0).takeIf { it != 0 }?.let(binding.overlay::setImageResource)

            // Must come after every read, because the TypedArray may not be accessed once
            // recycled.
            typedArray.recycle()
        }

        // Screen-blends the overlay image onto the gradient background
        binding.overlay.setLayerType(View.LAYER_TYPE_HARDWARE, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN) })
    }
}
