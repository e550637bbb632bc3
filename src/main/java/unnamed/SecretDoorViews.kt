package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.lang.ref.WeakReference

// Looks the view up in the per-activity cache first and falls back to findViewById, caching the result weakly.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
    val key = ViewCache.keyOf(this)
    val views = ViewCache.cache()[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    // This private copy writes to the same ViewCache, so these ids share one per-activity map with
    // other view files.
    return views[id]?.get() as? T ?: findViewById<T>(id).also { views[id] = WeakReference(it) }
}

/**
 * The id name is used as it stands in ViewIds.
 */
val Activity.secretDoorLayout: RelativeLayout get() = getCachedView(ViewIds.chage_secret_door)
val Activity.secretDoorTypeText: TextView get() = getCachedView(ViewIds.secret_door_type)
val Activity.secretDoorTypeIcon: ImageView get() = getCachedView(ViewIds.secret_door_type_icon)
