/*
 * Lets an ObjectAnimator animate a Progress. set stores the animated value times max, while get
 * returns the stored progress, so the two agree when max is 1.
 */
package com.getkeepsafe.core.android.commonlogin.lockscreen.views

import android.util.Property

class DotScaleProperty(type: Class<Float>) : Property<PINView.Progress, Float>(type, "DOT_SCALE_PROP") {
    override fun get(prog: PINView.Progress): Float = prog.progress

    fun setScale(prog: PINView.Progress, value: Float) {
        prog.progress = prog.max * value
    }

    override fun set(prog: PINView.Progress, value: Float) {
        setScale(prog, value)
    }
}
