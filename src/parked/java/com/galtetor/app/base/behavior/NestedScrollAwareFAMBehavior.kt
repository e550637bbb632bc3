package com.galtetor.app.base.behavior

import android.content.Context
import android.util.AttributeSet
import com.github.clans.fab.FloatingActionMenu

/**
 * Hides the menu while scrolling down, shows it while scrolling up, and pads it above bottom content
 */
class NestedScrollAwareFAMBehavior(context: Context, attrs: AttributeSet) : NestedScrollAwareBehavior<FloatingActionMenu>(context, attrs) {
    override fun onScrolled(child: FloatingActionMenu, dy: Int) {
        if (dy > 0) {
            child.hide(true)
        } else if (dy < 0) {
            child.show(true)
        }
    }

    override fun applyTranslation(translation: Int, child: FloatingActionMenu) {
        child.setPadding(child.paddingLeft, child.paddingTop, child.paddingRight, bottomPadding - translation)
        child.postInvalidate()
    }
}
