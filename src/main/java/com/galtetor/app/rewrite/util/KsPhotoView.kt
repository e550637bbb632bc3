/*
 * A photo view that holds back animations until an expected number of non-null drawables has
 * arrived. setExpectedLoads sets the count, and each non-null setImageDrawable decrements it. When
 * the count reaches zero, queued startAnimation calls run in their original order.
 */
package com.galtetor.app.rewrite.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.Animation
import com.github.chrisbanes.photoview.PhotoView

class KsPhotoView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PhotoView(context, attrs,defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var pendingLoads: Int = 0

    private val pendingActions = mutableListOf<() -> Unit>()

     fun setExpectedLoads(stripAnimation: Boolean) {
        pendingLoads = if (stripAnimation) 2 else 1
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // With setExpectedLoads(true) the count is 2: the first drawable leaves 1 and nothing
        // runs, the second reaches 0 and flushes the queue. Later drawables push it below zero, so
        // the flush never repeats.
        if (drawable != null && --pendingLoads == 0) {
            pendingActions.forEach { it() }
            pendingActions.clear()
        }
    }

    override fun startAnimation(animation: Animation?) {
        // Animations are deferred until the expected drawables have been set
        if (pendingLoads > 0) {
            pendingActions.add { super.startAnimation(animation) }
        } else {
            super.startAnimation(animation)
        }
    }
}
