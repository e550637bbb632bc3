package unnamed

import com.github.clans.fab.FloatingActionButton

/**
 * Returns the first child FloatingActionButton not marked ExcludedFabMarker, or null.
 */
fun FabContainer.findFloatingActionButton(): FloatingActionButton? {
	repeat(this.childCount) { child ->
		val foundChild = this.getChildAt(child)
		if (foundChild is FloatingActionButton && foundChild !is ExcludedFabMarker)
			return foundChild
	}

	return null
}
