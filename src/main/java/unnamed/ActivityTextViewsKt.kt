package unnamed

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Views are cached per activity and looked up again only when the cached one is gone or of another type.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
    val key = SyntheticViewCache.keyFor(this)
    val views = SyntheticViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { SyntheticViewCache.cache().put(key, it) }
    // A collected or differently typed cached view is looked up again and re-cached.
    return views[id]?.get() as? T
        ?: findViewById<T>(id).also { views[id] = WeakReference<View>(it) }
}

val Activity.placeholder: TextView
    get() = getCachedView(ViewIds.placeholder)

/**
 * This uses the same id as recyclerView, so both properties return the same view for an activity.
 */
val Activity.contentRecyclerView: RecyclerView
    get() = getCachedView(ViewIds.recycler_view)
