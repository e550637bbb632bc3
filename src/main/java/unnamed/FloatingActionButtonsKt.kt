/*
 * Returns the first direct child that is a FloatingActionButton and is not marked
 * ExcludedFabMarker, or null if there is none.
 */
package unnamed

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

fun FloatingActionMenu.findFloatingActionButton(): FloatingActionButton? {
	repeat(this.childCount) { child ->
		val foundChild = this.getChildAt(child)
		if (foundChild is FloatingActionButton && foundChild !is ExcludedFabMarker)
			return foundChild
	}

	return null
}
