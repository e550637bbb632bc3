/*
 * Exposes several views of an activity as extension properties, each resolved through
 * getCachedView so that repeated reads reuse one lookup per view id and activity. The cache lives
 * in SyntheticViewCache, keyed by whatever keyFor returns for the activity.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Views are cached per activity and looked up again only when the cached one is gone or of another type.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
    // Each activity gets its own id-to-view map, which is created and stored on first access.
    val key = SyntheticViewCache.keyFor(this)
    // The map holds WeakReferences, so a cached entry never keeps a view alive by itself.
    val views = SyntheticViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { SyntheticViewCache.cache().put(key, it) }
    return views[id]?.get() as? T
        ?: findViewById<T>(id).also { views[id] = WeakReference<View>(it) }
}

val Activity.buttonUnverifiedFiles: RadioButton
    get() = getCachedView(ViewIds.button_unverified_files)

val Activity.buttonAll: RadioButton
    get() = getCachedView(ViewIds.button_all)

val Activity.buttonValid: RadioButton
    get() = getCachedView(ViewIds.button_valid)

val Activity.buttonInvalid: RadioButton
    get() = getCachedView(ViewIds.button_invalid)

val Activity.recordTypeRecyclerView: RecyclerView
    get() = getCachedView(ViewIds.record_type_recycler_view)

val Activity.drawerLayout: DrawerLayout
    get() = getCachedView(ViewIds.drawer_layout)

val Activity.manifestRecyclerView: RecyclerView
    get() = getCachedView(ViewIds.manifest_recycler_view)
