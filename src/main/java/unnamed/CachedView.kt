/*
 * Adds a doc_name property to any View. It looks up the TextView once and then reuses it through
 * weak references stored per view key in ViewReferenceCache.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * Extension property to get the doc_name TextView, cached per view in [ViewReferenceCache].
 */
val View.doc_name: TextView
    get() {
        val viewCache = ViewReferenceCache
        val id = R.id.doc_name
        val key = viewCache.keyFor(this)
        var views = viewCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap<Int, WeakReference<View>>()
            viewCache.cache.put(key, views)
        }
        // A cleared reference or a non-TextView entry falls through to a new findViewById lookup,
        // which replaces the entry.
        var view: View? = views[id]?.get() as? TextView
        if (view == null) {
            view = findViewById<View>(id)
            views[id] = WeakReference<View>(view)
        }
        return view as TextView
    }
