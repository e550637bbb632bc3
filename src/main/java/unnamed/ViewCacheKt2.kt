/*
 * Extension properties that return the password, pattern and time_ago child views of a container.
 * Each found view is kept in a per-container map of weak references held by SyntheticViewCache.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galtetor.app.settings.breakinalerts.EnteredPatternView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Each view is looked up once per container and then served from a weak-reference cache.
val View.password: TextView
    get() {
        val key = SyntheticViewCache.keyFor(this)
        // On first access the container's map is created and registered, so every property on the
        // same container shares it.
        val views = SyntheticViewCache.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            SyntheticViewCache.cache().put(key, it)
        }
        // A cleared reference or a view of the wrong type falls back to findViewById and is
        // re-cached; the !! throws if the container lacks the view.
        return views[ViewIds.password]?.get() as? TextView
            ?: findViewById<TextView>(ViewIds.password)!!.also { views[ViewIds.password] = WeakReference(it) }
    }

val View.pattern: EnteredPatternView
    get() {
        val key = SyntheticViewCache.keyFor(this)
        val views = SyntheticViewCache.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            SyntheticViewCache.cache().put(key, it)
        }
        // This follows the same lookup, cache and fallback path as password.
        return views[ViewIds.pattern]?.get() as? EnteredPatternView
            ?: findViewById<EnteredPatternView>(ViewIds.pattern)!!.also { views[ViewIds.pattern] = WeakReference(it) }
    }

val View.time_ago: TextView
    get() {
        val key = SyntheticViewCache.keyFor(this)
        val views = SyntheticViewCache.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            SyntheticViewCache.cache().put(key, it)
        }
        return views[ViewIds.time_ago]?.get() as? TextView
            ?: findViewById<TextView>(ViewIds.time_ago)!!.also { views[ViewIds.time_ago] = WeakReference(it) }
    }
