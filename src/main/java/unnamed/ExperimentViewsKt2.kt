/*
 * Returns the experiment_name TextView under this view. The view is cached per view in ViewCache
 * as a WeakReference, so repeated calls skip findViewById while the view is still reachable.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

fun View.getExperimentName(): TextView {
    val viewId = ViewIds.experiment_name
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    // A cleared reference, a missing entry or a non-TextView all count as a miss, and the entry is
    // then overwritten.
    val cachedView = viewCache[viewId]?.get() as? TextView

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<TextView>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}
