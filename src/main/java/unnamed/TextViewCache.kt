/*
 * Finds the child with id ViewIds.text once per view and keeps it as a weak reference in a
 * per-view ViewCache map, calling findViewById again only when it is missing or collected.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

val View.text: TextView
    get() {
        val viewCacheKey = ViewCache.keyFor(this)
        val viewId = ViewIds.text
        @Suppress("unchecked_cast")
        val viewCache = ViewCache.viewCache[viewCacheKey] as
                MutableMap<Int, WeakReference<View>>? ?: mutableMapOf<Int,
                WeakReference<View>>().also {
            ViewCache.viewCache.put(viewCacheKey, it)
        }
        return viewCache[viewId]?.get() as? TextView ?: findViewById<TextView>(viewId).also {
            viewCache[viewId] = WeakReference(it)
        }
    }
