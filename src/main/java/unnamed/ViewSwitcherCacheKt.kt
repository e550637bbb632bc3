/*
 * Resolves a view's child view animator through the shared per-owner weak view cache and looks it
 * up by id only on a miss.
 */
package unnamed

import android.view.View
import android.widget.ViewAnimator
import java.lang.ref.WeakReference

inline val View.cachedViewSwitcher: ViewAnimator
    get() {
        val viewKey = ViewReferenceCache.keyFor(this)
        // Per-owner map of view id to weakly held view, created on first access
        var viewCache = ViewReferenceCache.cache.get(viewKey)
        if (viewCache == null) {
            viewCache = LinkedHashMap()
            ViewReferenceCache.cache.put(viewKey, viewCache)
        }

        // A collected reference, or a cached view of another type, forces a new findViewById
        // lookup.
        val cached = viewCache[ViewIds.viewSwitcher]?.get() as? ViewAnimator
        return if (cached != null) {
            cached
        } else {
            val point = findViewById<View>(ViewIds.viewSwitcher)
            viewCache[ViewIds.viewSwitcher] = WeakReference(point)
            point as ViewAnimator
        }
    }
