package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.galtetor.app.base.widget.SafeViewFlipper
import java.lang.ref.WeakReference

/**
 * Lookups of an activity's views. Each view that is found is kept by weak reference in a cache keyed
 * per activity, so later calls don't have to search the activity's view hierarchy again.
 */
object ActivityViews {
    @JvmStatic
    fun Activity.findSkipButton(): Button {
        return cachedView(
            ViewIds.button_skip
        )
    }

    @JvmStatic
    fun Activity.findCodeButton(): Button {
        return cachedView(
            ViewIds.button_text_code
        )
    }

    @JvmStatic
    fun Activity.findCloseButton(): ImageButton {
        return cachedView(
            ViewIds.close
        )
    }

    @JvmStatic
    fun Activity.findCodeTextView(): TextView {
        return cachedView(
            ViewIds.code
        )
    }

    @JvmStatic
    fun Activity.findTitleTextView(): TextView {
        return cachedView(
            ViewIds.title_text
        )
    }

    @JvmStatic
    fun Activity.findViewFlipper(): SafeViewFlipper {
        return cachedView(
            ViewIds.view_flipper
        )
    }

    // Returns the cached view for the id if it is still alive and of the wanted type, else looks it up and caches it.
    private inline fun <reified T : View> Activity.cachedView(id: Int): T {
        val key = ViewCache.keyOf(this)
        @Suppress("UNCHECKED_CAST")
        var views = ViewCache.cache().get(key) as MutableMap<Int, WeakReference<View>>?
        if (views == null) {
            // The map is created once per activity key and stored, so later lookups reuse it.
            views = LinkedHashMap()
            ViewCache.cache().put(key, views)
        }
        // A cleared reference or a view of another type gives null here, so the code falls through
        // to a fresh lookup and replaces the entry.
        val cached = views[id]?.get() as? T
        if (cached != null) {
            return cached
        }
        val found = findViewById<T>(id)
        // The weak reference keeps the cache from holding views alive once their hierarchy is
        // gone.
        views[id] = WeakReference<View>(found)
        return found
    }
}
