package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galtetor.app.base.widget.GalleryViewableMediaView
import java.lang.ref.WeakReference

/**
 * Gets the TextView used to display the name of an item.
 */
fun View.getFilenameView(): TextView {
    val viewCache = ViewReferenceCache
    val id = ViewIds.Da
    val key = viewCache.keyFor(this)
    // Each keyed view gets its own id-to-view map, created on first lookup and stored in the
    // shared cache.
    val views = viewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        viewCache.cache.put(key, it)
    }
    // Reuse the cached view while it is still alive and of the expected type
    return views[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
        // Held weakly so the cache does not keep the view alive. A cleared or differently typed
        // entry falls back to findViewById and is stored again.
        views[id] = WeakReference(it)
    }
}

/**
 * Gets the layout containing the list item.
 */
fun View.getListItemContainer(): LinearLayout {
    // Same lookup and weak caching as getFilenameView, using the container id.
    val viewCache = ViewReferenceCache
    val id = ViewIds.dd
    val key = viewCache.keyFor(this)
    val views = viewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        viewCache.cache.put(key, it)
    }
    return views[id]?.get() as? LinearLayout ?: findViewById<LinearLayout>(id).also {
        views[id] = WeakReference(it)
    }
}

/**
 * Gets the view used to display the statistics for the current item
 */
fun View.getStatsView(): TextView {
    val viewCache = ViewReferenceCache
    val id = ViewIds.Hl
    val key = viewCache.keyFor(this)
    val views = viewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        viewCache.cache.put(key, it)
    }
    return views[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
        views[id] = WeakReference(it)
    }
}

/**
 * Gets the view used to display the thumbnail
 */
fun View.getThumbnailView(): GalleryViewableMediaView {
    val viewCache = ViewReferenceCache
    val id = ViewIds.Xo
    val key = viewCache.keyFor(this)
    val views = viewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        viewCache.cache.put(key, it)
    }
    return views[id]?.get() as? GalleryViewableMediaView ?: findViewById<GalleryViewableMediaView>(id).also {
        views[id] = WeakReference(it)
    }
}
