package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import java.lang.ref.WeakReference

val View.snackbarAction: Button
    inline get() {
        val id = R.id.snackbar_action
        // Views are cached per container key and held weakly by id
        val key = ViewCache.keyOf(this)
        // Both snackbar getters share this per-container map because they use the same key.
        val views = ViewCache.cache[key] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // The as? cast guards against another type cached under this id; a miss falls back to
        // findViewById.
        return (views[id]?.get() as? Button) ?: findViewById<Button>(id).also {
            views[id] = WeakReference(it)
        }
    }

val View.snackbarText: TextView
    inline get() {
        val id = R.id.snackbar_text
        // Views are cached per container key and held weakly by id
        val key = ViewCache.keyOf(this)
        val views = ViewCache.cache[key] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return (views[id]?.get() as? TextView) ?: findViewById<TextView>(id).also {
            views[id] = WeakReference(it)
        }
    }
