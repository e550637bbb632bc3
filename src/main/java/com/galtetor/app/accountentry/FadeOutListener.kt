/*
 * Removes the animated view from the given FrameLayout once its animation ends; start and cancel
 * do nothing, so a cancelled animation leaves the view attached.
 */
package com.galtetor.app.accountentry

import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewPropertyAnimatorListener

class FadeOutListener(private val layout: FrameLayout) : ViewPropertyAnimatorListener {
    override fun onAnimationEnd(view: View) {
        layout.removeView(view)
    }

    override fun onAnimationCancel(view: View) {

    }

    override fun onAnimationStart(view: View) {

    }
}
