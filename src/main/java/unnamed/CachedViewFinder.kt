/*
 * Extension properties that return the name text, icon and radio button views inside a view,
 * remembered in ViewReferenceCache so repeated reads skip findViewById. All three getters share
 * the same per-key map, whose entries are keyed by view id.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import java.lang.ref.WeakReference

// Found views are cached per view key and held weakly; a missing or collected entry is looked up again.
val View.findNameView: TextView
    get() {
        val viewId = ViewIds.name
        val key = ViewReferenceCache.keyFor(this)
        // The per-key map is created and stored on first access, so later getters for the same key
        // reuse it.
        val views = ViewReferenceCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.cache.put(key, it) }
        // The safe cast yields null when the cached view was collected or has another type, which
        // falls through to a fresh lookup that overwrites the entry.
        val cached = views[viewId]?.get() as? TextView
        return cached ?: findViewById<TextView>(viewId).also { views[viewId] = WeakReference(it) }
    }

val View.findIconView: ImageView
    get() {
        val viewId = ViewIds.icon
        val key = ViewReferenceCache.keyFor(this)
        val views = ViewReferenceCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.cache.put(key, it) }
        val cached = views[viewId]?.get() as? ImageView
        return cached ?: findViewById<ImageView>(viewId).also { views[viewId] = WeakReference(it) }
    }

val View.findRadioButton: AppCompatRadioButton
    get() {
        val viewId = ViewIds.radio
        val key = ViewReferenceCache.keyFor(this)
        val views = ViewReferenceCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.cache.put(key, it) }
        val cached = views[viewId]?.get() as? AppCompatRadioButton
        return cached ?: findViewById<AppCompatRadioButton>(viewId).also { views[viewId] = WeakReference(it) }
    }
