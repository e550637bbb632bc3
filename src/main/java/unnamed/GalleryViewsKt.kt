package unnamed

import android.view.View
import com.galtetor.app.base.widget.GalleryViewableMediaView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Looks the view up once per host and keeps it in a weak per-host cache.
fun View.thumbnail(): GalleryViewableMediaView {
	val id = ViewIds.GALLERY_THUMBNAIL
	val key = ViewCache.cacheKey(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	return views[id]?.get() as? GalleryViewableMediaView
		?: findViewById<GalleryViewableMediaView>(id)!!.also { views[id] = WeakReference(it) }
}
