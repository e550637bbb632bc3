/*
 * Wraps the inflated content in a SlidingLayout so the screen can be slid away, finishing the
 * activity with no transition when the slide closes. Sliding starts off and is turned off again on
 * pause and on unlocked resume; subclasses turn it on through setSlidingEnabled, which does
 * nothing before setContentView has built the layout.
 */
package com.galtetor.app.base.view

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import unnamed.SlidingLayout
import unnamed.ThemeResources

abstract class SlidingPrivateActivity : PrivateActivity() {
    private var slidingLayout: SlidingLayout? = null

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        slidingLayout?.setCanSlide(false)
    }

    fun setSlidingEnabled(enabled: Boolean) {
        slidingLayout?.setCanSlide(enabled)
    }

    override fun onPause() {
        super.onPause()

        slidingLayout?.setCanSlide(false)
    }

    @StyleRes
    override fun getDarkThemeRes(): Int {
        return ThemeResources.DARK_SLIDING
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)

        val contentParent = window.decorView as ViewGroup
        val content = contentParent.getChildAt(0)
        // The first decor child is detached before being added inside the sliding layout, because
        // a view can have only one parent.
        contentParent.removeViewAt(0)
        val newSlidingLayout = SlidingLayout(this, content, false)
        slidingLayout = newSlidingLayout
        newSlidingLayout.setCanSlide(false)

        newSlidingLayout.addView(content)
        contentParent.addView(newSlidingLayout, 0)
        newSlidingLayout.setListener(object : SlidingLayout.SlidingLayoutListener {
            override fun onSlide(percentOpen: Float, slideDistance: Int) {
            }

            override fun onClosed() {
                finish()
                overridePendingTransition(0, 0)
            }
        })
    }

    @StyleRes
    override fun getLightThemeRes(): Int {
        return ThemeResources.LIGHT_SLIDING
    }
}
