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
        // Each getter caches under its own view id in the activity's shared map.
        val id = R.id.upper_container

        val key = CachedViews.keyFor(this)
        // Created and stored on first use for this activity, so every getter here shares one map.
        val views = (CachedViews.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { CachedViews.viewCache.put(key, it) })
            as MutableMap<Int, WeakReference<View>>
        // A cleared weak reference also falls through to findViewById, and the fresh view replaces
        // the entry.
        return views[id]?.get() as? RelativeLayout
            ?: findViewById<RelativeLayout>(id)!!.also { views[id] = WeakReference(it) }
    }

