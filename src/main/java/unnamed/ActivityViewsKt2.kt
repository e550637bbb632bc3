package unnamed

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Looks the view up through the per-activity cache of weak view references.
val Activity.progress_bar: ProgressBar
    get() {
        val id = ViewIds.progress_bar
        val key = ViewReferenceCache.keyOf(this)
        // When the lookup yields null, a new map is created and stored under this activity's key.
        val views = ViewReferenceCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.cache.put(key, it) }
        // A cleared reference or a wrong type falls back to findViewById, and the result is cached
        // again.
        return views[id]?.get() as? ProgressBar
            ?: requireViewById<ProgressBar>(id).also { views[id] = WeakReference(it) }
    }

// Looks the view up through the per-activity cache of weak view references.
val Activity.web_view: WebView
    get() {
        val id = ViewIds.web_view
        val key = ViewReferenceCache.keyOf(this)
        val views = ViewReferenceCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.cache.put(key, it) }
        return views[id]?.get() as? WebView
            ?: requireViewById<WebView>(id).also { views[id] = WeakReference(it) }
    }
