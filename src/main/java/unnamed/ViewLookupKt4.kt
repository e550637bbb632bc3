/*
 * Seven Activity extension lookups that are identical except for the view id and type. Each
 * fetches the activity's map from ViewCache, creating and registering an empty LinkedHashMap if it
 * is absent. It returns the cached view if the WeakReference still holds one of the expected type,
 * and otherwise calls findViewById and stores the result. All seven share one map per activity,
 * keyed by view id, so lookups for different ids do not replace each other.
 */
package unnamed

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

fun Activity.getContactSupportView(): LinearLayout {
    val viewId = ViewIds.contact_support
    val cacheKey = ViewCache.keyFor(this)
    // The map is registered before use so later puts land in the map ViewCache holds, and later
    // calls for this activity reuse it.
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    // With as?, a cleared reference and a view of another type both count as a miss.
    val cachedView = viewCache[viewId]?.get() as? LinearLayout

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<LinearLayout>(viewId)

        // Holding only a WeakReference lets the view be collected with its activity; the next call
        // then looks it up again.
        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}

/**
 * Same lookup for faq_container, sharing the activity's map with the other lookups.
 */
fun Activity.getFaqContainer(): LinearLayout {
    val viewId = ViewIds.faq_container
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    val cachedView = viewCache[viewId]?.get() as? LinearLayout

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<LinearLayout>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}

fun Activity.getFileAccessRecoveryView(): LinearLayout {
    val viewId = ViewIds.file_access_recovery
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    val cachedView = viewCache[viewId]?.get() as? LinearLayout

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<LinearLayout>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}

/**
 * The cast here is to RecyclerView, so an entry of another class under this id is looked up and
 * overwritten.
 */
fun Activity.getRecyclerView(): RecyclerView {
    val viewId = ViewIds.recycler_view
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    val cachedView = viewCache[viewId]?.get() as? RecyclerView

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<RecyclerView>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}

/**
 * Same pattern for the reddit id; the first call for an activity creates its map.
 */
fun Activity.getRedditContainer(): LinearLayout {
    val viewId = ViewIds.reddit
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    val cachedView = viewCache[viewId]?.get() as? LinearLayout

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<LinearLayout>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}

/**
 * Same pattern for scroll_view, cast to ScrollView.
 */
fun Activity.getScrollView(): ScrollView {
    val viewId = ViewIds.scroll_view
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    val cachedView = viewCache[viewId]?.get() as? ScrollView

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<ScrollView>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        foundView
    }
}

fun Activity.getKnowledgeBaseView(): LinearLayout {
    val viewId = ViewIds.view_knowledge_base
    val cacheKey = ViewCache.keyFor(this)
    var viewCache = ViewCache.cache().get(cacheKey)
    if (viewCache == null) {
        viewCache = LinkedHashMap()
        ViewCache.cache().put(cacheKey, viewCache)
    }
    val cachedView = viewCache[viewId]?.get() as? LinearLayout

    return if (cachedView != null) {
        cachedView
    } else {
        val foundView = this.findViewById<LinearLayout>(viewId)

        viewCache[viewId] = WeakReference(foundView)

        // The view just cached is returned, so the next call for this activity and id hits the
        // cache while the view lives.
        foundView
    }
}
