package com.galtetor.app.base.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/**
 * AppBarLayout.Behavior that orients the fling velocity by the direction of the last nested pre-scroll.
 * For flings with negative velocity on a RecyclerView, the fling counts as consumed only when the first
 * visible item is past adapter position 3.
 */

class FlingBehavior constructor(context: Context? = null, attrs: AttributeSet? = null) : AppBarLayout.Behavior(context, attrs) {
    private var lastScrollDown = false

    override fun onNestedFling(
            coordinatorLayout: CoordinatorLayout,
            child: AppBarLayout, target: View,
            velocityX: Float, velocityY: Float,
            consumed: Boolean): Boolean {
        var vY = velocityY
        var shouldConsume = consumed
        if ((vY > 0 && !lastScrollDown) || (vY < 0 && lastScrollDown)) {
            vY *= -1
        }
        if (vY < 0 && target is RecyclerView) {
            shouldConsume = false
            val adapterPosition = target.getChildAdapterPosition(target.getChildAt(0))
            if (adapterPosition > 3) {
                shouldConsume = true
            }
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, vY, shouldConsume)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed)
        lastScrollDown = dy > 0
    }

    companion object
}
