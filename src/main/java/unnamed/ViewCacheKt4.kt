/*
 * Provides a cached RadioButton lookup on a View, keeping found views per cache key as weak
 * references so repeated access can skip findViewById.
 */
package unnamed

import android.view.View
import android.widget.RadioButton
import java.lang.ref.WeakReference

@Suppress("UNCHECKED_CAST")
val View.button: RadioButton
    get() {
        val id = ViewIds.button
        // Found views are kept per cache key as weak references by view id
        val key = ViewCache.keyFor(this)
        val views = (ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }) as MutableMap<Int, WeakReference<View>>
        // A cleared reference or a cached view of another type yields null here, which triggers a
        // fresh lookup.
        var view: View? = views[id]?.get() as? RadioButton
        if (view == null) {
            val found = findViewById<View>(id)
            views[id] = WeakReference(found)
            view = found
        }
        return view as RadioButton
    }
