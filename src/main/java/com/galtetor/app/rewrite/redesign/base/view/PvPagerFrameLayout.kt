package com.galtetor.app.rewrite.redesign.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import unnamed.childViews
import unnamed.hide
import unnamed.show
import unnamed.showIf

/** Custom ViewPager-like FrameLayout that transitions between child pages instead of paginating. */
class PvPagerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * -1 means no page has been shown yet, so the first showPage never animates.
     */
    private var currentPage = -1

    /**
     * @param newPage Index of the page to show
     * @param animate True if a horizontal sliding animation should be used
     * @param onPageShown Callback for when the sliding animation has finished
     */
    fun showPage(newPage: Int, animate: Boolean = false, onPageShown: () -> Unit = {}) {
        // bail on invalid pages
        if (newPage < 0 || newPage >= childCount
                // bail if we are already displaying the page
                || newPage == currentPage) {
            return
        }

        // don't animate if we are not displaying a page
        if (!animate || currentPage < 0) {
            // Every other child is hidden, so exactly one page is visible.
            childViews.forEachIndexed { i, view ->
                view.showIf(i == newPage)
            }
            currentPage = newPage
            return
        }

        // "animate" the pages off screen
        val moveDirection = if (newPage > currentPage) 1f else -1f
         val oldPage = getChildAt(currentPage)
        val newPageView = getChildAt(newPage)
        // The incoming page is placed one full width off-screen before it is made visible.
        newPageView.translationX = width * moveDirection
        newPageView.show()
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val percentCompleted = it.animatedValue as Float
                oldPage.translationX = -1f * percentCompleted * moveDirection * width
                newPageView.translationX = (1f - percentCompleted) * moveDirection * width
                // On the final frame the old page is hidden and both translations are reset.
                // onPageShown runs only here; the immediate path and the early returns never call
                // it.
                if (percentCompleted >= 1) {
                    oldPage.hide()
                    oldPage.translationX = 0f
                    newPageView.translationX = 0f
                    onPageShown()
                }
            }
            duration = 250
        }.start()

        // currentPage changes at once, so a showPage call during the animation treats the new page
        // as current.
        currentPage = newPage
    }

}
