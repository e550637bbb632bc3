/*
 * Extension properties on Activity that look up views by id and cache them per activity. Each
 * getter calls the private viewById helper, which keys a shared ViewCache map by the activity and
 * then keeps a map from view id to a weak reference, so repeated lookups skip findViewById until
 * the view is collected.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import java.lang.ref.WeakReference

// Finds a view by id, remembering it per activity in a map of weak references.
private inline fun <reified T : View> Activity.viewById(id: Int): T {
    val key = ViewCache.key(this)
    // The per-key map is created on first use, so the first lookup for an activity always goes to
    // findViewById.
    var views = ViewCache.cache().get(key)
    if (views == null) {
        views = LinkedHashMap()
        ViewCache.cache().put(key, views)
    }
    // A cleared reference or a cached view of another type gives null here and falls through to a
    // fresh lookup, which then replaces the entry.
    val cached = views[id]?.get() as? T
    if (cached != null) {
        return cached
    }
    // The !! throws NullPointerException when the current layout has no view with this id; nothing
    // is cached in that case.
    val view = findViewById<T>(id)!!
    views[id] = WeakReference(view)
    return view
}

val Activity.featureHeader: LinearLayout get() = viewById(ViewIds.feature_header)

val Activity.featureEnableContainer: FrameLayout get() = viewById(ViewIds.feature_enable_container)

val Activity.featureDescription: TextView get() = viewById(ViewIds.feature_description)

val Activity.featureEnabledText: TextView get() = viewById(ViewIds.feature_enabled_text)

val Activity.stub: ViewStub get() = viewById(ViewIds.stub)
