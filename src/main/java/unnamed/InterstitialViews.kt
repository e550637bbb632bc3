package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import java.lang.ref.WeakReference

/**
 * Cached lookups of the verify interstitial's views.
 */

fun Activity.getCloseButton(): ImageButton = getCachedView(ViewIds.verify_interstitial_close_btn)

fun Activity.getConfirmButton(): Button = getCachedView(ViewIds.verify_interstitial_confirm)

fun Activity.getEmailEditText(): EditText = getCachedView(ViewIds.verify_interstitial_email)

// Looks the view up in this activity's cache, falling back to findViewById and remembering the result.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
    val key = ViewCache.keyOf(this)
    val cache = ViewCache.cache()
    val views = cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also { cache.put(key, it) }
    // A cleared weak reference or a view of another type gives null here, so the lookup falls
    // through to a fresh findViewById.
    val cached = views[id]?.get() as? T
    if (cached != null) return cached
    val found = findViewById<View>(id)
    // The view is held weakly, so this cache never keeps a view alive on its own.
    views[id] = WeakReference(found)
    return found as T
}
