/*
 * Finds the body and title text views under a root view through the same shared per-root id cache
 * as the other lookups. Unlike requireViewById, findViewById returns null when the id is absent
 * instead of throwing.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

// Each lookup first checks the per-view cache and falls back to findViewById, caching the result.

internal fun findBodyText(view: View): TextView {
    val id = ViewIds.bodyText
    val key = ViewCache.keyOf(view)
    val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache.put(key, it)
    }
    // A cleared weak reference, or a cached view that is not a TextView, makes this search the
    // view tree again and cache the new result.
    return views[id]?.get() as? TextView ?: view.findViewById<TextView>(id).also {
        views[id] = WeakReference(it)
    }
}

internal fun findTitleText(view: View): TextView {
    val id = ViewIds.titleText
    val key = ViewCache.keyOf(view)
    val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache.put(key, it)
    }
    return views[id]?.get() as? TextView ?: view.findViewById<TextView>(id).also {
        views[id] = WeakReference(it)
    }
}
