/*
 * Finds the import thumbnail view of a ViewProvider through the shared weak-reference cache. It
 * searches the provider's root view only when no live view of the right type is cached.
 */
package unnamed

import android.view.View
import com.galtetor.app.base.widget.GalleryViewableMediaView
import java.lang.ref.WeakReference

fun ViewProvider.getGalleryView(): GalleryViewableMediaView {
    val id = ViewIds.import_thumbnail

    val key = ViewCache.keyFor(this)
    val viewCache: MutableMap<Int, WeakReference<View>> = ViewCache.viewCache[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.viewCache.put(key, it) }

    @Suppress("UNCHECKED_CAST")
    val cacheEntry: WeakReference<View?>? = viewCache[id] as WeakReference<View?>?
    var cachedView: View? = cacheEntry?.get()

    if (cachedView !is GalleryViewableMediaView) {
        // getView() must be non-null whenever the cache misses, or the !! throws.
        cachedView = getView()!!.findViewById(id)
        viewCache[id] = WeakReference(cachedView)
    }

    return cachedView as GalleryViewableMediaView
}
