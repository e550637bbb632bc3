package com.galtetor.app.rewrite.redesign.settings.appearance

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import unnamed.ColorRes2
import unnamed.DimenResources2
import unnamed.DrawableIds

class PvThemeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The tint is applied only when the value changes. It tints the background, not the image.
     */
    var color: Int = Color.BLACK
        set(value) {
            if (field != value) {
                field = value
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(value))
            }
        }

    var checked: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                // Resource 0 clears the image, so an unchecked button shows only its tinted
                // background.
                val res: Int = if (value) DrawableIds.m2 else 0
                setImageResource(res)
                // This replaces the white image tint set in init from the first change of checked
                // onward.
                val tint = ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes2.r))
                setImageTintList(tint)
            }
        }

    /**
     * checked starts false and the setter skips equal values, so no check image is set until
     * checked becomes true.
     */
    init {
        setBackgroundResource(DrawableIds.H1)
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(Color.WHITE))
        val padding = resources.getDimensionPixelSize(DimenResources2.J)
        setPadding(padding, padding, padding, padding)
    }
}
