/*
 * Data class holding the layout, span, and swipe and drag directions of a SelectableItemSpec, plus
 * a four-argument view binder.
 */
package unnamed

import android.view.View
import androidx.annotation.LayoutRes

data class SelectableItemAttrs(
	@LayoutRes override val layout: Int,
	override val span: Int,
	override val swipeDirs: Int,
	override val dragDirs: Int,
	val viewBinder: QuadFunction<Any, View, Boolean, Int, Unit>
) : SelectableItemSpec
