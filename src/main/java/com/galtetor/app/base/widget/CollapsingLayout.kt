/*
 * Animates a FrameLayout's height between zero and the height it last measured while fully
 * expanded, and sets it GONE once collapsed. One ValueAnimator runs from 0 to 1 to expand and in
 * reverse to collapse. Each update scales the stored full height, notifies progress listeners and
 * requests layout, and onMeasure then substitutes the scaled height. The state moves through
 * COLLAPSING to COLLAPSED and through EXPANDING to EXPANDED, set by the public calls and the two
 * end listeners. A collapse asked for before any height is known is parked and replayed from
 * onMeasure.
 */
package com.galtetor.app.base.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

class CollapsingLayout
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        const val STATE_COLLAPSED = 0
        const val STATE_COLLAPSING = 1
        const val STATE_EXPANDING = 2
        const val STATE_EXPANDED = 3
    }

    private val progressListeners: MutableList<(Float) -> Unit>
    var state: Int = STATE_EXPANDED
    private val animator: ValueAnimator
    // Height forced in onMeasure while not expanded; -1 means keep the natural measured height.
    private var animatedHeight = -1
    // Full height, recorded in onMeasure only while the state is EXPANDED; zero until then.
    private var expandedHeight = 0
    // Set together with animateOnMeasure when collapse is called before any height has been
    // recorded.
    private var pendingToggle = false
    private var animateOnMeasure = true

    private val collapseEndListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            visibility = View.GONE
            state = STATE_COLLAPSED
        }
    }

    private val expandEndListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            state = STATE_EXPANDED
        }
    }

    init {
        progressListeners = ArrayList()

        animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener {
            val value = animator.animatedValue as Float
            // Example: a value of 0.5 with expandedHeight 300 gives 150; at 1 the override is
            // dropped so the view takes its natural height.
            animatedHeight = if (value >= 1f) -1 else (value * expandedHeight).toInt()
            for (listener in progressListeners) listener(value)
            // The layout pass reruns onMeasure, which applies animatedHeight while the state is
            // not EXPANDED.
            requestLayout()
        }
    }

    fun addProgressListener(listener: (Float) -> Unit) {
        progressListeners.add(listener)
    }

    /**
     * Collapse the view. If animate is false, skip animating.
     */
    fun collapse(animate: Boolean) {
        if (expandedHeight <= 0) {
            // never measured, we can't be sure the view is sized yet.
            pendingToggle = true
            animateOnMeasure = animate
            return
        }
        pendingToggle = false

        if (!animate) {
            // Listeners are removed before cancel because cancel delivers onAnimationEnd, which
            // would otherwise apply the end state of the interrupted direction.
            animator.removeAllListeners()
            animator.cancel()
            state = STATE_COLLAPSED
            visibility = View.GONE
        } else if (state != STATE_COLLAPSING && state != STATE_COLLAPSED) {
            // Read before cancel, so a running expansion can be mirrored into the reverse run and
            // the collapse continues from the current height; for example, 50 ms into 200 ms
            // resumes at 150 ms.
            val playTime = animator.currentPlayTime
            animator.removeAllListeners()
            animator.cancel()

            animator.addListener(collapseEndListener)
            animator.reverse()

            if (state == STATE_EXPANDING) {
                animator.currentPlayTime = animator.duration - playTime
            }
            state = STATE_COLLAPSING
        }
    }

    /**
     * Returns true if this view is either in the process of collapsing or is already collapsed.
     */
    fun isCollapsed(): Boolean = state == STATE_COLLAPSING || state == STATE_COLLAPSED

    /**
     * Expand the view. If animate is false, skip animating.
     */
    fun expand(animate: Boolean) {
        if (expandedHeight <= 0) return // nothing to expand if never measured.

        // Made visible before animating so that layout passes, and with them the height updates,
        // take place.
        visibility = View.VISIBLE
        if (!animate) {
            animator.removeAllListeners()
            animator.cancel()
            state = STATE_EXPANDED
        } else if (state != STATE_EXPANDED && state != STATE_EXPANDING) {
            val playTime = animator.currentPlayTime
            animator.removeAllListeners()
            animator.cancel()

            animator.addListener(expandEndListener)
            animator.start()

            if (state == STATE_COLLAPSING) {
                animator.currentPlayTime = animator.duration - playTime
            }
            state = STATE_EXPANDING
        }
    }

    /**
     * Toggle the view in/out. If animate is false, skip animating.
     */
    fun toggle(animate: Boolean = true) {
        if (isCollapsed()) expand(animate) else collapse(animate)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Only an expanded layout records its height, so animation frames never overwrite the full
        // height they scale.
        if (state == STATE_EXPANDED) {
            expandedHeight = measuredHeight

            // Once measured, apply a collapse that was requested before the first measure.
            if (pendingToggle) collapse(animateOnMeasure)
        } else if (animatedHeight >= 0) {
            setMeasuredDimension(measuredWidth, animatedHeight)
        }
    }
}
