/*
 * Keeps a ParticleDrawable as this view's background only while the view is visible, attached and
 * has a non-zero size. The drawable is rebuilt when the size changes and dropped on detach or when
 * the view is hidden.
 */
package com.galtetor.app.rewrite.redesign.paywall.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import unnamed.ParticleDrawable

class PvPaywallSparklesView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    fun removeSparkles() {
        background = null
    }

    fun addSparkles() {
        // An existing drawable is left in place, so repeated calls don't restart it.
        if (background is ParticleDrawable) {
            return
        }

        if (visibility == VISIBLE && isAttachedToWindow && width > 0 && height > 0) {
            background = ParticleDrawable(context, width, height)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addSparkles()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeSparkles()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Removing first is needed because the drawable is sized from width and height, and the
        // guard in addSparkles would otherwise keep the old one.
        removeSparkles()
        addSparkles()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            addSparkles()
        } else {
            removeSparkles()
        }
    }
}
