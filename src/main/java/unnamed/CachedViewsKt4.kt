package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

// Finds a view by id under the given root, keeping weak references per root so later lookups skip findViewById.
private inline fun <reified T : View> cachedView(root: View, id: Int): T {
    // Each root gets its own id map, created on first lookup.
    val key = ViewReferenceCache.keyFor(root)
    var views = ViewReferenceCache.cache.get(key)
    if (views == null) {
        views = LinkedHashMap()
        ViewReferenceCache.cache.put(key, views)
    }
    // A cleared reference or a view of another type both count as a miss and trigger a fresh
    // search.
    val cached = views[id]?.get() as? T
    if (cached != null) {
        return cached
    }
    val found = root.findViewById<T>(id)
    // Weak references let views be collected when the root goes away.
    views[id] = WeakReference(found)
    return found
}

internal fun View.findBodyText(): TextView = cachedView(this, ViewIds.body_text)

internal fun View.findHeaderImage(): ImageView = cachedView(this, ViewIds.header_image)

internal fun View.findTitleText(): TextView = cachedView(this, ViewIds.title_text)
