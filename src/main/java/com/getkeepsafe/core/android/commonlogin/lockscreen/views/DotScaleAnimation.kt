/*
 * Moves every Progress in the PIN view's dotProgressList from zero toward its max along the
 * interpolated time. It then requests a redraw.
 */
package com.getkeepsafe.core.android.commonlogin.lockscreen.views

import android.view.animation.Animation
import android.view.animation.Transformation

class DotScaleAnimation(private val pinView: PINView) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        pinView.dotProgressList.forEach { it.progress = it.max * interpolatedTime }
        pinView.postInvalidate()
    }
}
