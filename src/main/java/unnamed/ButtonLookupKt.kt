/*
 * Exposes an Activity's update Button through SyntheticViewCache, which keeps a map per activity
 * from view id to a weak reference. A cached entry is reused while it still holds a Button, and
 * otherwise the view is found again with findViewById and stored.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import java.lang.ref.WeakReference

// Looks the view up once per receiver and keeps a weak reference to it.
val Activity.update: Button
    get() {
        val id = ViewIds.update
        val key = SyntheticViewCache.keyFor(this)
        var cached = SyntheticViewCache.views().get(key)
        if (cached == null) {
            cached = LinkedHashMap<Int, WeakReference<View>>()
            SyntheticViewCache.views().put(key, cached)
        }
        @Suppress("UNCHECKED_CAST")
        val views = cached as MutableMap<Int, WeakReference<View>>
        var view: View? = views[id]?.get() as? Button
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view as Button
    }
