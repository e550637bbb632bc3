/*
 * Typed view properties for activities, all sharing one map per activity in CachedViews.viewCache,
 * keyed by view id. Each getter first gets or creates that activity's map. It then returns the
 * weakly held view if it is still alive and of the right type; otherwise it calls findViewById and
 * stores the result.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Views are cached weakly per activity; a missing or mistyped entry is looked up again.
val Activity.upperContainer: RelativeLayout
    get() {
        val id = R.id.upper_container

        val key = CachedViews.keyFor(this)
        // The map is created and stored on first use, so every later getter on the same activity,
        // including the toolbar property, reads and writes that same map.
        val views = (CachedViews.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { CachedViews.viewCache.put(key, it) })
            as MutableMap<Int, WeakReference<View>>
        return views[id]?.get() as? RelativeLayout
            ?: findViewById<RelativeLayout>(id).also { views[id] = WeakReference(it) }
    }

val Activity.recyclerView: RecyclerView
    get() {
        val id = R.id.recycler_view

        val key = CachedViews.keyFor(this)
        val views = (CachedViews.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { CachedViews.viewCache.put(key, it) })
            as MutableMap<Int, WeakReference<View>>
        return views[id]?.get() as? RecyclerView
            ?: findViewById<RecyclerView>(id).also { views[id] = WeakReference(it) }
    }

val Activity.featureSwitch: SwitchCompat
    get() {
        val id = R.id.feature_switch

        val key = CachedViews.keyFor(this)
        val views = (CachedViews.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { CachedViews.viewCache.put(key, it) })
            as MutableMap<Int, WeakReference<View>>
        return views[id]?.get() as? SwitchCompat
            ?: findViewById<SwitchCompat>(id).also { views[id] = WeakReference(it) }
    }

val Activity.featureButton: TextView
    get() {
        val id = R.id.feature_button

        val key = CachedViews.keyFor(this)
        val views = (CachedViews.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { CachedViews.viewCache.put(key, it) })
            as MutableMap<Int, WeakReference<View>>
        // The as? TextView check also accepts subclasses such as Button, so a button under this id
        // is still served from the cache.
        return views[id]?.get() as? TextView
            ?: findViewById<TextView>(id).also { views[id] = WeakReference(it) }
    }
