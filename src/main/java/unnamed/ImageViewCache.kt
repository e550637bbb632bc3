/*
 * Finds the child with id ViewIds.indicator once per view and keeps it as a weak reference in a
 * per-view ViewCache map, calling findViewById again only when it is missing or collected; an
 * absent child throws.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference

val View.indicator: ImageView
    get() {
        val viewCacheKey = ViewCache.keyFor(this)
        val viewId = ViewIds.indicator
        @Suppress("unchecked_cast")
        val viewCache = ViewCache.viewCache[viewCacheKey] as
                MutableMap<Int, WeakReference<View>>? ?: mutableMapOf<Int,
                WeakReference<View>>().also {
            ViewCache.viewCache.put(viewCacheKey, it)
        }
        return viewCache[viewId]?.get() as? ImageView ?: findViewById<ImageView>(viewId)!!.also {
            viewCache[viewId] = WeakReference(it)
        }
    }
