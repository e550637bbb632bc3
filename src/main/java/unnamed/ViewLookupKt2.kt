/*
 * Extension properties on View that look up child views by id and cache them per owning view. Each
 * getter goes through the private viewById helper, which keys the shared ViewCache map by this
 * view and then maps view ids to weak references. A cleared or mistyped entry is replaced by a new
 * findViewById result.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import java.lang.ref.WeakReference

// Finds a child view by id, remembering it per owner in a map of weak references.
private inline fun <reified T : View> View.viewById(id: Int): T {
    // The key is this view, so the same id looked up from two different parent views gets two
    // separate cache entries.
    val key = ViewCache.key(this)
    var views = ViewCache.cache().get(key)
    if (views == null) {
        views = LinkedHashMap()
        ViewCache.cache().put(key, views)
    }
    val cached = views[id]?.get() as? T
    if (cached != null) {
        return cached
    }
    // Unlike the activity helper, this lookup has no !! before the result is cached.
    val view = findViewById<T>(id)
    views[id] = WeakReference(view)
    return view
}

val View.downloadRemainingContainer: LinearLayout get() = viewById(ViewIds.download_remaining_container)

val View.downloadCalculateRemainingContainer: LinearLayout get() = viewById(ViewIds.download_calculate_remaining_container)

val View.remainingDownloadsView: TextView get() = viewById(ViewIds.remaining_downloads)

val View.title: TextView get() = viewById(ViewIds.title)

val View.instructionsView: TextView get() = viewById(ViewIds.instructions)

val View.spaceRequiredView: TextView get() = viewById(ViewIds.space_required)

val View.wifiOnlySwitch: AppCompatCheckBox get() = viewById(ViewIds.wifi_only_switch)

val View.wifiOnlySwitchContainer: LinearLayout get() = viewById(ViewIds.wifi_only_switch_container)

// View.progressBar (the same id) is declared in CachedViews2.kt.
