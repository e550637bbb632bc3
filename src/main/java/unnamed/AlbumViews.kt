/*
 * Extension properties that look up child views of a View by id once and then serve them from a
 * shared cache of weak references, keyed by the parent. Each getter gets or creates the parent's
 * id map, returns the cached view if it is still alive and has the expected type, and otherwise
 * looks it up again and caches it.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// View dicari sekali lalu disimpan sebagai WeakReference di cache milik view induk
val View.albumTitle: TextView
    get() {
        val id = ViewIds.album_title
        val key = ViewReferenceCache.keyOf(this)
        // This is an unchecked cast of the stored map. On the first access for a parent it is
        // null, so an empty map is created here.
        var views = ViewReferenceCache.cache.get(key) as MutableMap<Int, WeakReference<View>>?
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        // This yields null if the reference was cleared by garbage collection, or if the view
        // under this id has another type. Either case falls through to a fresh lookup.
        val cachedView = views[id]?.get() as? TextView
        if (cachedView != null) {
            return cachedView
        }
        // requireViewById throws when the id is absent, so a null view is never cached.
        val foundView = requireViewById<TextView>(id)
        views[id] = WeakReference(foundView)
        return foundView
    }

val View.albumStats: TextView
    get() {
        val id = ViewIds.album_stats
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key) as MutableMap<Int, WeakReference<View>>?
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        val cachedView = views[id]?.get() as? TextView
        if (cachedView != null) {
            return cachedView
        }
        val foundView = requireViewById<TextView>(id)
        views[id] = WeakReference(foundView)
        return foundView
    }

val View.albumThumb: ImageView
    get() {
        val id = ViewIds.album_thumb
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key) as MutableMap<Int, WeakReference<View>>?
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        val cachedView = views[id]?.get() as? ImageView
        if (cachedView != null) {
            return cachedView
        }
        val foundView = requireViewById<ImageView>(id)
        views[id] = WeakReference(foundView)
        return foundView
    }
