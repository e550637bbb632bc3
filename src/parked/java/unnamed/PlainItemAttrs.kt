/*
 * Immutable item spec pairing a layout resource with span, swipe and drag settings and a
 * three-argument view-binding callback.
 */
package unnamed

import android.view.View
import androidx.annotation.LayoutRes

data class PlainItemAttrs(
    @LayoutRes override val layout: Int,
    override val span: Int,
    override val swipeDirs: Int,
    override val dragDirs: Int,
    val viewBinder: TriFunction<Any, in View, in Int, Unit>,
) : SelectableItemSpec
