/*
 * Finds child views of a root view by id and memoizes them. Each getter takes the root's key from
 * ViewCache and gets or creates that key's id-to-weak-reference map. It returns the cached view if
 * it is still alive and of the right type, otherwise it looks the view up and stores it. All five
 * getters share ViewCache.cache, so one root's views share one map.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

// Each view is looked up once per root view and then kept weakly in a shared cache.
val View.manage_selected_permission_banner: CardView
    get() {
        val vid = ViewIds.manage_selected_permission_banner
        val key = ViewCache.keyFor(this)
        // The first access for a root creates and registers its map, and later getters on the same
        // key reuse it.
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        // A cleared reference or a view of another type falls through to a fresh lookup, which
        // throws if the id is absent and overwrites the entry.
        return views[vid]?.get() as? CardView
            ?: requireViewById<CardView>(vid).also { views[vid] = WeakReference(it) }
    }

val View.manage_storage_allow_all: Button
    get() {
        val vid = ViewIds.manage_storage_allow_all
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[vid]?.get() as? Button
            ?: requireViewById<Button>(vid).also { views[vid] = WeakReference(it) }
    }

val View.manage_storage_allow_more: Button
    get() {
        val vid = ViewIds.manage_storage_allow_more
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[vid]?.get() as? Button
            ?: requireViewById<Button>(vid).also { views[vid] = WeakReference(it) }
    }

val View.manage_storage_message: TextView
    get() {
        val vid = ViewIds.manage_storage_message
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[vid]?.get() as? TextView
            ?: requireViewById<TextView>(vid).also { views[vid] = WeakReference(it) }
    }

val View.recycler_view: RecyclerView
    get() {
        val vid = ViewIds.recycler_view
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        // Same lookup as above, so a RecyclerView found here is reused by any later call on the
        // same root.
        return views[vid]?.get() as? RecyclerView
            ?: requireViewById<RecyclerView>(vid).also { views[vid] = WeakReference(it) }
    }
