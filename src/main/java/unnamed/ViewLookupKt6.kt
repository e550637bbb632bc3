package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * Looks up a child view by [id], reusing a weakly held instance cached per root view
 * in [ViewCache] when it is still alive and of the requested type.
 */
internal inline fun <reified T : View> View.getCachedView(id: Int): T {
    // One map of weak references per root view, created on the first lookup under that root.
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache().get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    // A cached view of another type is treated as a miss and looked up again.
    val cached = views[id]?.get() as? T
    if (cached != null) return cached
    val found: T? = findViewById(id)
    // A missing id is cached too, and the next line then throws.
    views[id] = WeakReference<View>(found)
    return found!!
}

val View.importButton: AppCompatButton get() = getCachedView(ViewIds.import_button)

val View.importEmptyStateContainer: LinearLayout get() = getCachedView(ViewIds.import_empty_state_container)

val View.loadingItemsContainer: FrameLayout get() = getCachedView(ViewIds.loading_items_container)

val View.recyclerView: RecyclerView get() = getCachedView(ViewIds.recycler_view)
