package com.galtetor.app.rewrite.redesign.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import kotlin.math.max
import unnamed.StyleableAttrs

/**
 * Raises the child's bottom margin to the tallest visible extent among the views named by the
 * dependency and secondaryDependency attributes.
 */
open class PvBottomContentAwareBehavior(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * A set, so both attributes naming the same view yield a single entry.
     */
    private val dependencyIds = mutableSetOf<Int>()
    private val dependencyHeights = mutableMapOf<Int, Int>()

    init {
        context.obtainStyledAttributes(attrs, StyleableAttrs.CoordinatorLayout_Layout, 0, 0).apply {
            if (hasValue(StyleableAttrs.CoordinatorLayout_Layout_dependency)) {
                dependencyIds.add(getResourceId(StyleableAttrs.CoordinatorLayout_Layout_dependency, -1))
            }
            if (hasValue(StyleableAttrs.CoordinatorLayout_Layout_secondaryDependency)) {
                dependencyIds.add(getResourceId(StyleableAttrs.CoordinatorLayout_Layout_secondaryDependency, -1))
            }
            recycle()
        }
    }

    fun recordDependencyHeight(dependency: View) {
        // Visible extent is the height minus the downward translation plus the bottom margin. For
        // example, a height of 120, a translationY of 40 and a margin of 16 give 96. Fractions are
        // truncated.
        val height = (dependency.height - dependency.translationY + ((dependency.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)).toInt()
        dependencyHeights[dependency.id] = height
    }

    fun updateChildMargin(parent: CoordinatorLayout, child: View) {
        // Negative extents clamp to 0, and no recorded heights also gives 0.
        val maxHeight = if (dependencyHeights.isNotEmpty()) max(0, dependencyHeights.values.max()) else 0
        setBottomMargin(parent, child, maxHeight)
    }

    open fun setBottomMargin(parent: CoordinatorLayout, child: View, moveY: Int) {
        (child.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.bottomMargin = moveY
            parent.requestLayout()
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependencyIds.contains(dependency.id) || super.layoutDependsOn(parent, child, dependency)
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        recordDependencyHeight(dependency)
        updateChildMargin(parent, child)

        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        // Dropping the removed view's height lets the margin shrink back.
        dependencyHeights.remove(dependency.id)
        updateChildMargin(parent, child)

        super.onDependentViewRemoved(parent, child, dependency)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        val ret = super.onLayoutChild(parent, child, layoutDirection)
        for (i in 0 until parent.childCount) {
            val dependency = parent.getChildAt(i)
            if (dependencyIds.contains(dependency.id) && dependency.visibility != View.GONE) {
                recordDependencyHeight(dependency)
            }
        }

        // When nothing is recorded, the child keeps whatever margin it already has.
        if (dependencyHeights.isNotEmpty()) {
            updateChildMargin(parent, child)
        }
        return ret
    }
}
