/*
 * Each property finds a child TextView by id and caches it in a two-level map. The outer map is
 * keyed by ViewCache.keyFor on the parent view, and the inner map holds a weak reference for each
 * view id. On a miss, or when the reference has been cleared, findViewById runs again and the
 * result is stored. The two getters differ only in the view id.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

val View.after_app_name: TextView
    get() {
        val viewId = R.id.after_app_name
        val cacheKey = ViewCache.keyFor(this)
        var views = ViewCache.cache.get(cacheKey)
        if (views == null) {
            views = LinkedHashMap()
            ViewCache.cache.put(cacheKey, views)
        }
        // A cleared reference or a view that is not a TextView gives null here, which leads to a
        // new lookup.
        val cached = views[viewId]?.get() as? TextView
        if (cached != null) return cached
        val view = findViewById<TextView>(viewId)
        views[viewId] = WeakReference<View>(view)
        return view
    }

val View.before_app_name: TextView
    get() {
        val viewId = R.id.before_app_name
        val cacheKey = ViewCache.keyFor(this)
        var views = ViewCache.cache.get(cacheKey)
        if (views == null) {
            views = LinkedHashMap()
            ViewCache.cache.put(cacheKey, views)
        }
        val cached = views[viewId]?.get() as? TextView
        if (cached != null) return cached
        val view = findViewById<TextView>(viewId)
        views[viewId] = WeakReference<View>(view)
        return view
    }
