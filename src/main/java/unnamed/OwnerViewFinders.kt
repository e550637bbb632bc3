/*
 * Typed getters for the username, owner and remove children of a root view, stored in the same
 * ViewCache map as the other finder extensions, so lookups from both files share one per-root
 * entry.
 */
package unnamed

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import java.lang.ref.WeakReference

// Each lookup goes through a per-root cache of weakly held views and only falls back to findViewById on a miss.

fun View.username(): TextView {
    val id = ViewIds.username
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    return views[id]?.get() as? TextView
        ?: findViewById<TextView>(id).also { views[id] = WeakReference(it) }
}

fun View.owner(): TextView {
    val id = ViewIds.owner
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    // For example, the first owner() call on a row searches the tree and caches the result; a
    // second call returns the cached TextView until it is garbage collected.
    return views[id]?.get() as? TextView
        ?: findViewById<TextView>(id).also { views[id] = WeakReference(it) }
}

fun View.remove(): ImageButton {
    val id = ViewIds.remove
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    return views[id]?.get() as? ImageButton
        ?: findViewById<ImageButton>(id).also { views[id] = WeakReference(it) }
}
