package unnamed

import android.view.View
import android.widget.Button
import java.lang.ref.WeakReference

// Looked-up views are cached per key with weak references so repeated access skips findViewById.
val View.sharing_learn_more: Button
    get() {
        val id = ViewIds.learnMore
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // A cleared weak reference or a non-Button entry falls through to a fresh lookup, which
        // replaces that cache slot.
        var button = views[id]?.get() as? Button
        if (button == null) {
            button = findViewById<Button>(id)
            views[id] = WeakReference<View>(button)
        }
        return button!!
    }
