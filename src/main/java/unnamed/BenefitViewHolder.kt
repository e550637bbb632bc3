/*
 * View extensions that look up child views by fixed ids (description text, icon, info icon and
 * title) and remember them. Each lookup uses a per-root map in ViewCache, keyed by
 * ViewCache.keyFor, so repeated binds skip findViewById. Entries are weak references, so a
 * collected view only triggers a fresh lookup.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

fun View.findTextView(): TextView {
    val id = ViewIds.description

    // The per-root map is created and stored on first use, so later lookups on the same root share
    // it.
    val key = ViewCache.keyFor(this)
    val viewCache: MutableMap<Int, WeakReference<View>> = ViewCache.viewCache[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.viewCache.put(key, it) }

    @Suppress("UNCHECKED_CAST")
    val cacheEntry: WeakReference<View?>? = viewCache[id] as WeakReference<View?>?
    var cachedView: View? = cacheEntry?.get()

    // A cleared reference yields null, which fails the type check, so the view is searched again
    // and its entry is replaced.
    if (cachedView !is TextView) {
        cachedView = findViewById(id)
        viewCache[id] = WeakReference(cachedView)
    }

    return cachedView as TextView
}

fun View.findIconView(): ImageView {
    val id = ViewIds.icon

    val key = ViewCache.keyFor(this)
    val viewCache: MutableMap<Int, WeakReference<View>> = ViewCache.viewCache[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.viewCache.put(key, it) }

    @Suppress("UNCHECKED_CAST")
    val cacheEntry: WeakReference<View?>? = viewCache[id] as WeakReference<View?>?
    var cachedView: View? = cacheEntry?.get()

    // ImageView lookups take the same path as the TextView ones; only the type check and the cast
    // differ.
    if (cachedView !is ImageView) {
        cachedView = findViewById(id)
        viewCache[id] = WeakReference(cachedView)
    }

    return cachedView as ImageView
}

fun View.findInfoView(): ImageView {
    val id = ViewIds.info

    val key = ViewCache.keyFor(this)
    val viewCache: MutableMap<Int, WeakReference<View>> = ViewCache.viewCache[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.viewCache.put(key, it) }

    @Suppress("UNCHECKED_CAST")
    val cacheEntry: WeakReference<View?>? = viewCache[id] as WeakReference<View?>?
    var cachedView: View? = cacheEntry?.get()

    if (cachedView !is ImageView) {
        cachedView = findViewById(id)
        viewCache[id] = WeakReference(cachedView)
    }

    return cachedView as ImageView
}

fun View.findTitleView(): TextView {
    val id = ViewIds.title

    val key = ViewCache.keyFor(this)
    val viewCache: MutableMap<Int, WeakReference<View>> = ViewCache.viewCache[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.viewCache.put(key, it) }

    @Suppress("UNCHECKED_CAST")
    val cacheEntry: WeakReference<View?>? = viewCache[id] as WeakReference<View?>?
    var cachedView: View? = cacheEntry?.get()

    if (cachedView !is TextView) {
        cachedView = findViewById(id)
        viewCache[id] = WeakReference(cachedView)
    }

    return cachedView as TextView
}
