package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

val View.gdprConsentMessage: TextView
    inline get() {
        val id = R.id.gdpr_content_message
        // Views are cached per container key and held weakly by id
        val key = ViewCache.keyOf(this)
        val views = ViewCache.cache[key] ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // A cached entry may be cleared by GC or be another type; findViewById then runs and
        // refreshes the cache.
        return (views[id]?.get() as? TextView) ?: findViewById<TextView>(id).also {
            views[id] = WeakReference(it)
        }
    }
