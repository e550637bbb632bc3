/*
 * Keeps a snackbar lifted above a chosen set of sibling views inside a CoordinatorLayout.
 * Registering those views as dependencies makes the layout call onDependentViewChanged whenever
 * one of them moves or resizes, and each call recomputes the snackbar's bottom margin. The first
 * onLayoutChild records the snackbar's own bottom margin as the baseline that every later margin
 * is built on.
 */
package com.galtetor.app.rewrite.redesign.util

import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import unnamed.ViewUtils
import kotlin.math.max

class PvSnackbarBehavior(
    private val dependentViews: List<View>,
    private val snackbarBottomMargin: Int
) : BaseTransientBottomBar.Behavior() {
  private var coordinatorLayout: CoordinatorLayout? = null
  /**
   * -1 means the snackbar's original bottom margin has not been captured yet; onLayoutChild
   * replaces it exactly once.
   */
  private var childBottomMargin = -1

  /**
   * Matches by view id rather than by instance, so any view whose id equals a listed view's id
   * counts as a dependency.
   */
  private fun hasDependency(dependency: View) =
      dependentViews.isNotEmpty() &&
          dependentViews.any { it.id == dependency.id }

  // Moves the snackbar above the highest visible dependent view.
  private fun updateSnackbarMargin(parent: CoordinatorLayout, child: View) {
    // Each visible dependent contributes height minus translationY plus its own bottom margin, and
    // hidden ones are skipped; with none visible this is 0. Example: height 56, bottom margin 8,
    // translationY 0 gives 64, while translationY 56 (slid fully down) gives 8.
    val maxDependentBottomY =
        dependentViews.filter { ViewUtils.isVisible(it) }.maxOfOrNull { it.height - it.translationY + ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) } ?: 0f
    val margin = (maxDependentBottomY + childBottomMargin + snackbarBottomMargin).toInt()
    (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
        max(margin, childBottomMargin)
    parent.requestLayout()
  }

  override fun layoutDependsOn(
      parent: CoordinatorLayout,
      child: View,
      dependency: View
  ): Boolean {
    coordinatorLayout = parent
    if (hasDependency(dependency)) return true
    return super.layoutDependsOn(parent, child, dependency)
  }

  override fun onDependentViewChanged(
      parent: CoordinatorLayout,
      child: View,
      dependency: View
  ): Boolean {
    if (hasDependency(dependency)) {
      updateSnackbarMargin(parent, child)
      super.onDependentViewChanged(parent, child, dependency)
      return true
    }
    return super.onDependentViewChanged(parent, child, dependency)
  }

  override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
    val result = super.onLayoutChild(parent, child, layoutDirection)
    // The margin is captured only after the first layout, because updateSnackbarMargin overwrites
    // bottomMargin; reading it again later would add the offset twice.
    if (childBottomMargin == -1) {
      childBottomMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
      updateSnackbarMargin(parent, child)
    }
    return result
  }
}
