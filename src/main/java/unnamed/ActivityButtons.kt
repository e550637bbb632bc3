/*
 * Gives activities typed accessors for the close and continue buttons, resolved through a shared
 * per-activity cache of weak view references. A view the layout lacks makes the accessor throw.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import java.lang.ref.WeakReference

val Activity.close_button: ImageButton
    get() = getCachedView<ImageButton>(ViewIds.close_button)!!

val Activity.continue_button: Button
    get() = getCachedView<Button>(ViewIds.continue_button)!!

// Looks the view up in the per-activity cache first and falls back to findViewById.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T? {
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    // A cleared reference or a cached view of another type counts as a miss and triggers a fresh
    // lookup.
    var view = views[id]?.get() as? T
    if (view == null) {
        view = findViewById<T>(id)
        views[id] = WeakReference<View>(view)
    }
    return view
}
