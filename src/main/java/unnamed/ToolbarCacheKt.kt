package unnamed

import android.view.View
import androidx.appcompat.widget.Toolbar
import java.lang.ref.WeakReference

// Looked-up views are kept per key as weak references, so repeated calls skip findViewById.
fun View.getCachedToolbar(): Toolbar {
    val id = ViewIds.toolbar
    val key = ViewCache.getKey(this)
    @Suppress("UNCHECKED_CAST")
    val views = ViewCache.getCache().get(key) as MutableMap<Int, WeakReference<View>>?
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.getCache().put(key, it) }
    // A cleared weak reference or a missing entry both fall through to findViewById, which refills
    // the slot.
    val cached = views[id]?.get() as? Toolbar
    return cached ?: findViewById<Toolbar>(id).also { views[id] = WeakReference(it) }
}
