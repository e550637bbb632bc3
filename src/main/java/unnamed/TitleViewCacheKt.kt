/*
 * Returns the title TextView of a view, looking it up once and then serving it from a shared
 * per-view map of weak references so later calls skip findViewById.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

fun View.getTitle(): TextView {
    val id = ViewIds.title
    val key = CachedViews.keyOf(this)
    var views = CachedViews.cache.get(key)
    if (views == null) {
        views = LinkedHashMap()
        CachedViews.cache.put(key, views)
    }
    // The as? cast turns a cleared reference, or a view of another type under this id, into a
    // miss.
    val cached = views[id]?.get() as? TextView
    if (cached != null) {
        return cached
    }
    val view = findViewById<TextView>(id)
    views[id] = WeakReference(view)
    return view
}
