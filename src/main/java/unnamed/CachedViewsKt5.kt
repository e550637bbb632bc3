/*
 * Looks up four views under a given root view and returns them typed. Each lookup shares
 * ViewCache.cache, keyed by ViewCache.keyOf(view), which maps a view id to a weak reference.
 * Lookups made under the same root reuse one id map, so repeated calls avoid searching the view
 * tree again.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

// Each lookup first checks the per-view cache and falls back to findViewById, caching the result.

internal fun findAlbumItemCountView(view: View): TextView {
    val id = ViewIds.albumItemCount
    val key = ViewCache.keyOf(view)
    // The first lookup under a root creates its id map and stores it, so later lookups under that
    // root add to the same map.
    val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache.put(key, it)
    }
    // A reference that has been cleared, or a cached view of another type, fails the safe cast and
    // falls through to a fresh lookup. requireViewById throws instead of returning null when the
    // id is not present.
    return views[id]?.get() as? TextView ?: view.requireViewById<TextView>(id).also {
        views[id] = WeakReference(it)
    }
}

internal fun findAlbumNameView(view: View): TextView {
    val id = ViewIds.albumName
    val key = ViewCache.keyOf(view)
    val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache.put(key, it)
    }
    return views[id]?.get() as? TextView ?: view.requireViewById<TextView>(id).also {
        views[id] = WeakReference(it)
    }
}

internal fun findAlbumThumbView(view: View): ImageView {
    val id = ViewIds.albumThumb
    val key = ViewCache.keyOf(view)
    val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache.put(key, it)
    }
    return views[id]?.get() as? ImageView ?: view.requireViewById<ImageView>(id).also {
        views[id] = WeakReference(it)
    }
}

internal fun findPermissionEmptyStateText(view: View): TextView {
    val id = ViewIds.permissionEmptyStateText
    val key = ViewCache.keyOf(view)
    val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache.put(key, it)
    }
    return views[id]?.get() as? TextView ?: view.requireViewById<TextView>(id).also {
        views[id] = WeakReference(it)
    }
}
