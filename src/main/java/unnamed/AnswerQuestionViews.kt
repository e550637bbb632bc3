/*
 * Adds answer and question TextView properties to any View, each memoized in the shared ViewCache
 * map under a key derived from the owner view.
 */
package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

// Looks the view up once per owner and keeps a weak reference to it
val View.answer: TextView
    get() {
        val id = ViewIds.answer
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // A cleared reference or an entry that is not a TextView falls through to requireViewById,
        // which throws if the id is absent, and the found view replaces the cache entry.
        return views[id]?.get() as? TextView
            ?: requireViewById<TextView>(id).also { views[id] = WeakReference<View>(it) }
    }

/**
 * Same lookup as answer, under the question id and in the same per-owner map.
 */
val View.question: TextView
    get() {
        val id = ViewIds.question
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return views[id]?.get() as? TextView
            ?: requireViewById<TextView>(id).also { views[id] = WeakReference<View>(it) }
    }
