/*
 * A card view that either passes touches to its children as usual or swallows every touch itself,
 * so its contents can be shown without reacting to input.
 */
package com.galtetor.app.rewrite.redesign.onboarding.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.card.MaterialCardView

class PvDeviceFrameLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : MaterialCardView(context, attributeSet, defStyleAttr) {

    /**
     * Starts false, so a new frame blocks all input until setInteractable(true) is called.
     */
    private var interactable = false

    // While not interactable, all touches are swallowed here and never reach the children
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (interactable) {
            return super.onInterceptTouchEvent(ev)
        } else {
            return true
        }
    }

    /**
     * Returning true consumes the whole gesture here, so neither the children nor the parent get
     * to handle it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (interactable) {
            return super.onTouchEvent(event)
        } else {
            return true
        }
    }

    fun setInteractable(interactable: Boolean) {
        this.interactable = interactable
    }

}
