/*
 * Provides cached lookups of the author, author badge, comment text and date child views of a
 * view. Each getter follows the same steps: find or create this view's entry in the shared
 * CachedViews.cache, return the weakly held child if it is still alive, otherwise resolve it with
 * requireViewById and store a weak reference to it.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.galtetor.app.base.widget.IdenticonView
import java.lang.ref.WeakReference

fun View.getAuthorView(): TextView {
    val id = ViewIds.author
    val key = CachedViews.keyOf(this)
    var views = CachedViews.cache.get(key)
    // The first getter called for a view creates its map and registers it under the key, so later
    // getters for the same view share that map.
    if (views == null) {
        views = LinkedHashMap()
        CachedViews.cache.put(key, views)
    }
    // A reference whose view was collected yields null and falls through to a fresh lookup.
    val cached = views[id]?.get() as? TextView
    if (cached != null) {
        return cached
    }
    // requireViewById throws instead of returning null when no descendant has this id.
    val view = requireViewById<TextView>(id)
    views[id] = WeakReference(view)
    return view
}

fun View.getAuthorBadge(): IdenticonView {
    val id = ViewIds.author_badge
    val key = CachedViews.keyOf(this)
    var views = CachedViews.cache.get(key)
    if (views == null) {
        views = LinkedHashMap()
        CachedViews.cache.put(key, views)
    }
    val cached = views[id]?.get() as? IdenticonView
    if (cached != null) {
        return cached
    }
    val view = requireViewById<IdenticonView>(id)
    views[id] = WeakReference(view)
    return view
}

fun View.getCommentText(): TextView {
    val id = ViewIds.comment_text
    val key = CachedViews.keyOf(this)
    var views = CachedViews.cache.get(key)
    if (views == null) {
        views = LinkedHashMap()
        CachedViews.cache.put(key, views)
    }
    val cached = views[id]?.get() as? TextView
    if (cached != null) {
        return cached
    }
    val view = requireViewById<TextView>(id)
    views[id] = WeakReference(view)
    return view
}

fun View.getDate(): TextView {
    val id = ViewIds.date
    val key = CachedViews.keyOf(this)
    var views = CachedViews.cache.get(key)
    if (views == null) {
        views = LinkedHashMap()
        CachedViews.cache.put(key, views)
    }
    val cached = views[id]?.get() as? TextView
    if (cached != null) {
        return cached
    }
    val view = requireViewById<TextView>(id)
    views[id] = WeakReference(view)
    return view
}
