package unnamed

import android.app.Activity
import android.view.View
import android.widget.EditText
import java.lang.ref.WeakReference

// Looks the view up in the per-activity weak view cache, falling back to findViewById
@Suppress("UNCHECKED_CAST")
fun Activity.findContactSupportBody(): EditText {
    val id = R.id.contact_support_body
    val key = ViewCache.keyFor(this)
    // The map for this activity key is created and stored on first use, and all later view lookups
    // reuse it.
    val views = (ViewCache.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache().put(key, it)
    }) as MutableMap<Int, WeakReference<View>>
    // A collected reference or a non-EditText entry gives null here, so the view is found again
    // and re-cached.
    val cached = views[id]?.get() as? EditText
    if (cached != null) return cached
    val view = findViewById<EditText>(id)!!
    views[id] = WeakReference(view)
    return view
}

// Looks the view up in the per-activity weak view cache, falling back to findViewById
@Suppress("UNCHECKED_CAST")
fun Activity.findContactSupportFrom(): EditText {
    val id = R.id.contact_support_from
    val key = ViewCache.keyFor(this)
    val views = (ViewCache.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        ViewCache.cache().put(key, it)
    }) as MutableMap<Int, WeakReference<View>>
    val cached = views[id]?.get() as? EditText
    if (cached != null) return cached
    val view = findViewById<EditText>(id)!!
    views[id] = WeakReference(view)
    return view
}
