/*
 * Gives activities a toolbar property that is cached weakly per activity in CachedViews.viewCache
 * and otherwise found with findViewById; a missing toolbar id throws at the non-null assertion.
 */
package unnamed

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

val Activity.toolbar: Toolbar
    get() {
        val id = R.id.toolbar
        val key = CachedViews.keyFor(this)
        val views = (CachedViews.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { CachedViews.viewCache.put(key, it) })
            as MutableMap<Int, WeakReference<View>>
        return views[id]?.get() as? Toolbar
            ?: findViewById<Toolbar>(id)!!.also { views[id] = WeakReference(it) }
    }
