/*
 * Three Activity extension properties return a RecyclerView, a Button and a SwitchCompat by id,
 * sharing ViewCache.cache keyed per activity by ViewCache.keyFor. Each getter fetches or creates
 * the activity's map, tries its weak reference, and otherwise calls findViewById and stores the
 * result. The !! throws NullPointerException when the layout has no view with that id.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

// Each view is looked up once per activity and then served from a weak cache.
val Activity.recycler_view: RecyclerView
    get() {
        val key = ViewCache.keyFor(this)
        // The map is stored on first use, so later getters for the same activity reuse it.
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // A cleared reference or a view of another type yields null here and forces a fresh
        // lookup.
        return views[ViewIds.recycler_view]?.get() as? RecyclerView
            ?: findViewById<RecyclerView>(ViewIds.recycler_view)!!.also {
                views[ViewIds.recycler_view] = WeakReference(it)
            }
    }

val Activity.dark_mode_button: Button
    get() {
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return views[ViewIds.dark_mode_button]?.get() as? Button
            ?: findViewById<Button>(ViewIds.dark_mode_button)!!.also {
                views[ViewIds.dark_mode_button] = WeakReference(it)
            }
    }

val Activity.dark_mode_switch: SwitchCompat
    get() {
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        return views[ViewIds.dark_mode_switch]?.get() as? SwitchCompat
            ?: findViewById<SwitchCompat>(ViewIds.dark_mode_switch)!!.also {
                views[ViewIds.dark_mode_switch] = WeakReference(it)
            }
    }
