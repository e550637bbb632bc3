/*
 * Exposes views as typed extension properties on Activity, each resolved through one shared
 * private lookup helper. The helper keeps a map from view id to weak reference, stored in
 * ViewCache under the key ViewCache.keyOf gives for the activity. Repeated reads therefore skip
 * findViewById while the view is still alive. A cleared reference or a type mismatch falls back to
 * a fresh findViewById and replaces the entry. The layout must be set before any property is read,
 * because a missing id throws.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import java.lang.ref.WeakReference

// Looks up a view by id, reusing a weakly held instance cached per activity.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
    val key = ViewCache.keyOf(this)
    // The first lookup under a key creates an empty id map and stores it, so later calls for that
    // key add to the same map.
    val viewsById = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    // get() yields null once the view has been collected, and as? yields null if the cached view
    // is not a T, so either case falls through to a new lookup.
    val cached = viewsById[id]?.get() as? T
    if (cached != null) {
        return cached
    }
    // The !! throws NullPointerException when the id is absent from the current layout, for
    // example before setContentView.
    val found = findViewById<T>(id)!!
    viewsById[id] = WeakReference<View>(found)
    return found
}

/**
 * Each read of these properties goes through the cache, so only the first read per live view calls
 * findViewById.
 */
val Activity.change_lock: TextView
    get() = getCachedView<TextView>(R.id.change_lock)
val Activity.change_lock_container: LinearLayout
    get() = getCachedView<LinearLayout>(R.id.change_lock_container)
val Activity.facedown_lock_action: TextView
    get() = getCachedView<TextView>(R.id.facedown_lock_action)
val Activity.facedown_lock_action_container: LinearLayout
    get() = getCachedView<LinearLayout>(R.id.facedown_lock_action_container)
val Activity.facedown_lock_action_title: TextView
    get() = getCachedView<TextView>(R.id.facedown_lock_action_title)
val Activity.facedown_lock_button: Button
    get() = getCachedView<Button>(R.id.facedown_lock_button)
val Activity.facedown_lock_switch: SwitchCompat
    get() = getCachedView<SwitchCompat>(R.id.facedown_lock_switch)
val Activity.fingerprint_unlock_button: Button
    get() = getCachedView<Button>(R.id.fingerprint_unlock_button)
val Activity.fingerprint_unlock_container: FrameLayout
    get() = getCachedView<FrameLayout>(R.id.fingerprint_unlock_container)
val Activity.fingerprint_unlock_switch: SwitchCompat
    get() = getCachedView<SwitchCompat>(R.id.fingerprint_unlock_switch)
val Activity.hide_touches_button: Button
    get() = getCachedView<Button>(R.id.hide_touches_button)
val Activity.hide_touches_switch: SwitchCompat
    get() = getCachedView<SwitchCompat>(R.id.hide_touches_switch)
val Activity.lock_screen_timeout_button: Button
    get() = getCachedView<Button>(R.id.lock_screen_timeout_button)
val Activity.lock_screen_timeout_container: FrameLayout
    get() = getCachedView<FrameLayout>(R.id.lock_screen_timeout_container)
val Activity.lock_screen_timeout_switch: SwitchCompat
    get() = getCachedView<SwitchCompat>(R.id.lock_screen_timeout_switch)
val Activity.lock_type: TextView
    get() = getCachedView<TextView>(R.id.lock_type)
val Activity.lock_type_container: LinearLayout
    get() = getCachedView<LinearLayout>(R.id.lock_type_container)
