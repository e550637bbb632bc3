package com.galtetor.app.rewrite.redesign.paywall.behavior

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ScrollingView
import com.google.android.material.appbar.AppBarLayout
import com.galtetor.app.rewrite.redesign.util.PvGradientView
import unnamed.AccentColorIds
import unnamed.StyleableAttrs
import unnamed.dpToPx
import unnamed.getThemeAttributeValue
import unnamed.setMargins

/**
 * CoordinatorLayout behavior for the paywall's scrolling content. It gives the child a bottom
 * margin so that the footer view (the dependency with the configured target id) does not
 * overlap it. It also adds a gradient above the footer that fades out when the child is
 * scrolled all the way to the bottom, and shows an increasing share of the background colour
 * as more content is hidden behind the footer.
 */
class PvPaywallScrollingViewBehavior(
    context: Context,
    attributeSet: AttributeSet
) : AppBarLayout.ScrollingViewBehavior() {
    private var gradientView: PvGradientView? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    var elevationEnabled = true
    var gradientHeight = context.dpToPx(80.0f)
    /** Gradient's visibility/overall alpha. */
    var gradientAlpha = 0.15f

    private val targetViewId: Int

    init {
        context.obtainStyledAttributes(attributeSet, StyleableAttrs.paywallScrollingBehavior)
            .let {
                targetViewId = it.getResourceId(StyleableAttrs.targetId, View.NO_ID)
                it.recycle()
            }
    }

    /**
     * Also depends on the view with the configured target id, so the footer's size changes reach
     * onDependentViewChanged.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return super.layoutDependsOn(parent, child, dependency) || dependency.id == targetViewId
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // Dependencies the base behavior already handles keep their default handling. The
        // target-id handling applies only otherwise.
        return if (super.layoutDependsOn(parent, child, dependency)) {
            super.onDependentViewChanged(parent, child, dependency)
        } else if (dependency.id == targetViewId) {
            // A bottom margin equal to the footer height keeps the end of the content from sitting
            // under the footer.
            child.setMargins(bottom = dependency.height)

            // The gradient is created once. Its colour and height are read only here, so changes
            // to gradientAlpha or gradientHeight after the first dependency change have no effect.
            if (gradientView == null) {
                gradientView = PvGradientView(dependency.context).apply {
                    topColor = Color.TRANSPARENT
                    bottomColor = context.getThemeAttributeValue(AccentColorIds.gradientBase).let {
                        // For example, the default 0.15 gives alpha 38 and 0.3 gives 76 (255 * 0.3
                        // = 76.5, truncated).
                        Color.argb((255 * gradientAlpha).toInt(), Color.red(it), Color.green(it), Color.blue(it))
                    }
                    layoutParams = CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT, gradientHeight.toInt()
                    ).apply {
                        gravity = Gravity.BOTTOM
                    }

                    // Inserting at the footer's index puts the gradient before it in drawing
                    // order, so the footer draws over it.
                    parent.addView(this, parent.indexOfChild(dependency))
                }
            }

            gradientView?.setMargins(bottom = dependency.height)

            // This runs on every dependency change. The old listener is removed first so listeners
            // don't pile up.
            scrollListener?.let {
                child.viewTreeObserver.removeOnScrollChangedListener(it)
            }
            scrollListener = null
            // Only a single-child scrolling container gets the fade. Otherwise the gradient keeps
            // its last alpha.
            if (child is ViewGroup && child.childCount == 1 && child is ScrollingView) {
                val firstChild = child.getChildAt(0)
                val fadeDistance = child.dpToPx(60.0f)
                val elevationMax = dependency.dpToPx(6.0f)

                scrollListener = ViewTreeObserver.OnScrollChangedListener {
                    // The fraction is the remaining scroll distance over 60dp, capped at 1. For
                    // example, content 1000px, viewport 600px, scrollY 370 gives 30 /
                    // fadeDistance. At the bottom it is 0.
                    val alphaFraction = ((firstChild.height - child.height - child.scrollY).toFloat() / fadeDistance).coerceAtMost(1.0f)
                    gradientView?.alpha = alphaFraction
                    if (elevationEnabled) {
                        dependency.elevation = elevationMax * alphaFraction
                    }
                }.apply(child.viewTreeObserver::addOnScrollChangedListener)
            }

            true
        } else {
            super.onDependentViewChanged(parent, child, dependency)
        }
    }
}
