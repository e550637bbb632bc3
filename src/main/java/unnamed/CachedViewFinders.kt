/*
 * Four extension getters return typed child views of a root, memoised in the shared
 * ViewCache.cache first under ViewCache.keyFor(root) and then under each view's id. Repeated calls
 * on the same root skip the tree search for as long as the view is still alive.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.lang.ref.WeakReference

// Each lookup goes through a per-root cache of weakly held views and only falls back to findViewById on a miss.

fun View.title(): TextView {
    val id = ViewIds.title
    val key = ViewCache.keyFor(this)
    // The id map for a root is created and stored on its first lookup and is then shared by every
    // getter that uses the same key.
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    return views[id]?.get() as? TextView
        ?: findViewById<TextView>(id).also { views[id] = WeakReference(it) }
}

fun View.content(): TextView {
    val id = ViewIds.content
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    return views[id]?.get() as? TextView
        ?: findViewById<TextView>(id).also { views[id] = WeakReference(it) }
}

fun View.card(): CardView {
    val id = ViewIds.card
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    // A collected reference, or a cached view of another class, gives null here, so the tree is
    // searched again and the entry is overwritten.
    return views[id]?.get() as? CardView
        ?: findViewById<CardView>(id).also { views[id] = WeakReference(it) }
}

fun View.icon(): ImageView {
    val id = ViewIds.icon
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache.get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
    return views[id]?.get() as? ImageView
        ?: findViewById<ImageView>(id).also { views[id] = WeakReference(it) }
}
