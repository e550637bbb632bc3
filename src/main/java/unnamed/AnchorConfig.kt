package unnamed

import android.view.View

import java.lang.ref.WeakReference

/**
 * Anchoring options for a popup.
 *
 * @param view View the popup is anchored to; only a weak reference to it is kept.
 * @param upperBoundView Optional view bounding the popup from above; only a weak reference to it is kept.
 * @param from Identifies the call site the popup is anchored from.
 */
class AnchorConfig constructor(
        view: View,
        upperBoundView: View? = null,
        val anchor: Int,
        val margin: Int = dpToPx(view, 6f).toInt(),
        val scale: Float = 1f,
        val isClickable: Boolean = true,
        val from: String) {

    /**
     * Weakly held, so get() returns null once the view is collected.
     */
    val viewRef: WeakReference<View> = WeakReference(view)

    /**
     * Holds null when there is no upper bound, so get() may be null either way.
     */
    val upperBoundRef: WeakReference<View?> = WeakReference(upperBoundView)

    companion object AnchorConfigCompanion {
        // The negative of the default 6 dp margin.
        fun getDefaultOffset(view: View) = -dpToPx(view, 6f).toInt()
    }
}
