/*
 * Finds the thumbnail view in a View or its descendants and caches it weakly in
 * ViewReferenceCache.viewCache under keyFor(view), using the same get-or-create and re-lookup
 * steps as the activity finders.
 */
package unnamed

import android.view.View
import com.galtetor.app.base.widget.GalleryViewableMediaView
import java.lang.ref.WeakReference

object ThumbnailViews {

    @JvmStatic
    fun findThumbnail(view: View): GalleryViewableMediaView {
        val cacheKey = ViewReferenceCache.keyFor(view)
        val idTagMap = ViewReferenceCache.viewCache[cacheKey] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewReferenceCache.viewCache.put(cacheKey, it)
        }
        return idTagMap[ViewIds.thumbnail]?.get() as? GalleryViewableMediaView ?: run {
            val result = view.findViewById<GalleryViewableMediaView>(ViewIds.thumbnail)
            idTagMap[ViewIds.thumbnail] = WeakReference(result)
            result
        }
    }
}
