/*
 * Tracks how far a snackbar or FAB menu and a bottom navigation bar reach up over the child, each
 * as an offset of zero or less. Every change or removal of one of those views updates its own
 * offset, and a hidden view counts as zero. The smaller of the two offsets, which is the one
 * reaching higher, goes to applyTranslation.
 */
package com.galtetor.app.base.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import unnamed.ViewIds
import unnamed.dpToPx
import kotlin.math.min

/**
 * Passes to subclasses how far visible bottom content (snackbars, bottom navigation) reaches up into the view
 */
abstract class BottomContentAwareBehavior <V : View>(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<V>(context, attrs) {
    private var snackbarTranslation = 0f
    private var bottomBarTranslation = 0f
    /**
     * Base bottom padding that subclasses read. It starts at 16dp and is overwritten with the
     * child's bottom padding after each successful measure.
     */
    var bottomPadding = context.dpToPx(16)
        private set

    abstract fun applyTranslation(translation: Int, child: V)

    private fun isBottomNavigationView(view: View) =
            App.accountStore.navigationBar.isNavigationBarView(view)

    private fun isSnackbarOrFabView(view: View) =
            view is Snackbar.SnackbarLayout || view.id == ViewIds.snackbarContainer || view.id == ViewIds.fabMenu

    override fun layoutDependsOn(parent: CoordinatorLayout, child: V, dependency: View): Boolean {
        return super.layoutDependsOn(parent, child, dependency) ||
                isSnackbarOrFabView(dependency) ||
                isBottomNavigationView(dependency)
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: V, dependency: View): Boolean {
        if (isSnackbarOrFabView(dependency) || isBottomNavigationView(dependency)) {
            // A view resting at the bottom gives its full height upward. For example, height 56
            // with translationY 0 gives -56, while translationY 56 or more slides it out and gives
            // 0.
            val translationY = min(0f, dependency.translationY - dependency.height)

            if (isSnackbarOrFabView(dependency)) {
                snackbarTranslation = translationY
                if (dependency.visibility != View.VISIBLE) {
                    snackbarTranslation = 0f
                }
            }
            if (isBottomNavigationView(dependency)) {
                bottomBarTranslation = translationY
                if (dependency.visibility != View.VISIBLE) {
                    bottomBarTranslation = 0f
                }
            }

            // Picks the view reaching higher. For example, a snackbar at -48 and a bar at -56 give
            // -56.
            applyTranslation(min(snackbarTranslation, bottomBarTranslation).toInt(), child)
            return true
        }
        return false
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: V, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        // A view recognised as the bottom bar resets only the bar offset, even if it would also
        // match the snackbar check.
        if (isBottomNavigationView(dependency)) {
            bottomBarTranslation = 0f
        } else if (isSnackbarOrFabView(dependency)) {
            snackbarTranslation = 0f
        }
        applyTranslation(min(snackbarTranslation, bottomBarTranslation).toInt(), child)
    }

    override fun onMeasureChild(parent: CoordinatorLayout, child: V, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int): Boolean {
        val result = super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed)
        // The child's padding is taken only when the superclass reports it measured the child.
        // Otherwise the previous value stays.
        if(result){
            bottomPadding = child.paddingBottom
        }
        return result
    }
}
