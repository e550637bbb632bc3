/*
 * Extension properties give any root view typed access to four album menu child views through a
 * shared cache. Each getter finds its root's id map in ViewCache and creates and stores one on
 * first access. It then returns the remembered child view, or looks it up with findViewById and
 * remembers it.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

// Views are looked up once per root view and kept as weak references keyed by id.
val View.album_menu_button: Button
    get() {
        val id = ViewIds.album_menu_button
        val key = ViewCache.keyFor(this)
        // All four properties share this map for the same root, so the map is created only once
        // per key.
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // The cached entry is used only while its reference is uncleared and casts to Button;
        // otherwise the view is found again and overwrites the entry.
        return views[id]?.get() as? Button ?: findViewById<Button>(id).also {
            views[id] = WeakReference(it)
        }
    }
/**
 * Works the same way as album_menu_button, but for the title TextView.
 */
val View.album_menu_title: TextView
    get() {
        val id = ViewIds.album_menu_title
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return views[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
            views[id] = WeakReference(it)
        }
    }
/**
 * Works the same way, casting the cached entry to TextView.
 */
val View.album_menu_statistics: TextView
    get() {
        val id = ViewIds.album_menu_statistics
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return views[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
            views[id] = WeakReference(it)
        }
    }
/**
 * Works the same way, casting the cached entry to ImageView.
 */
val View.album_menu_thumb: ImageView
    get() {
        val id = ViewIds.album_menu_thumb
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return views[id]?.get() as? ImageView ?: findViewById<ImageView>(id).also {
            views[id] = WeakReference(it)
        }
    }
