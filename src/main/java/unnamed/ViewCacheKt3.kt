/*
 * Gives View typed accessors for its eventName and props TextViews. Each is found once by id and
 * then served from the shared weak-reference cache, keyed per view. A cleared or mistyped entry
 * triggers a fresh findViewById, and a missing child makes the accessor throw.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

// Each owner keeps its looked-up views as weak references in ViewReferenceCache.

val View.eventName: TextView
    get() {
        val id = ViewIds.event_name
        // Keyed by this parent view, so each item view keeps its own children apart from other
        // rows.
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? TextView
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }

val View.props: TextView
    get() {
        val id = ViewIds.props
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? TextView
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }
