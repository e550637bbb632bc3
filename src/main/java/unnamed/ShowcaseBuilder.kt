package unnamed

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar

/**
 * What a Showcase highlights: the target view, its title and description, and how the overlay
 * looks and reacts. Colours given as resources are resolved when the showcase is shown.
 */
class ShowcaseBuilder private constructor(val target: View, val title: CharSequence?, val description: CharSequence?) {
    var isCancelable = true
        private set
    var isTransparentTarget = false
        private set
    @ColorRes var outerColorRes = 0
        private set
    @ColorRes var targetColorRes = 0
        private set
    @ColorRes var dimColorRes = 0
        private set
    @ColorRes var textColorRes = 0
        private set
    @ColorInt var backgroundColor: Int? = null
        private set

    fun cancelable(cancelable: Boolean) = apply { isCancelable = cancelable }
    fun transparentTarget(transparent: Boolean) = apply { isTransparentTarget = transparent }
    fun outerColor(@ColorRes color: Int) = apply { outerColorRes = color }
    fun targetColor(@ColorRes color: Int) = apply { targetColorRes = color }
    fun dimColor(@ColorRes color: Int) = apply { dimColorRes = color }
    fun textColor(@ColorRes color: Int) = apply { textColorRes = color }
    fun backgroundColor(@ColorInt color: Int) = apply { backgroundColor = color }

    companion object {
        @JvmStatic
        fun forView(view: View, title: CharSequence?, description: CharSequence?) = ShowcaseBuilder(view, title, description)

        /** Targets the toolbar's last action (the overflow), or the toolbar when it has none. */
        @JvmStatic
        fun forToolbar(toolbar: Toolbar, title: CharSequence?, description: CharSequence?): ShowcaseBuilder {
            val last = (toolbar.childCount - 1 downTo 0).map { toolbar.getChildAt(it) }.firstOrNull { it.visibility == View.VISIBLE }
            return ShowcaseBuilder(last ?: toolbar, title, description)
        }
    }
}
