/*
 * Extension getters that find album_name, container, overflow and thumbnail under a View, each
 * typed to its widget class. All four follow the same steps against SyntheticViewCache.
 * keyFor(receiver) selects a per-receiver map from view id to WeakReference, which is created on
 * first use and shared by every getter on that receiver. An id's entry is reused while it still
 * holds a view of the expected type, and otherwise the view is found again and stored.
 */
package unnamed

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.galtetor.app.rewrite.util.AlbumCoverView
import java.lang.ref.WeakReference

// Each lookup finds the view once per receiver and keeps a weak reference to it.
val View.albumName: TextView
    get() {
        val id = ViewIds.album_name
        val key = SyntheticViewCache.keyFor(this)
        var cached = SyntheticViewCache.views().get(key)
        // Created once per receiver key; later getters on the same receiver add their ids to this
        // same map.
        if (cached == null) {
            cached = LinkedHashMap<Int, WeakReference<View>>()
            SyntheticViewCache.views().put(key, cached)
        }
        @Suppress("UNCHECKED_CAST")
        val views = cached as MutableMap<Int, WeakReference<View>>
        // A cleared reference, or an entry of another type, reads as null here and forces a fresh
        // lookup.
        var view: View? = views[id]?.get() as? TextView
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        // If findViewById returned null, this cast throws, so the id must exist under this view.
        return view as TextView
    }

val View.container: CardView
    get() {
        val id = ViewIds.container
        val key = SyntheticViewCache.keyFor(this)
        var cached = SyntheticViewCache.views().get(key)
        if (cached == null) {
            cached = LinkedHashMap<Int, WeakReference<View>>()
            SyntheticViewCache.views().put(key, cached)
        }
        @Suppress("UNCHECKED_CAST")
        val views = cached as MutableMap<Int, WeakReference<View>>
        // The same steps as albumName, where the safe cast to CardView decides whether the cached
        // entry counts as a hit.
        var view: View? = views[id]?.get() as? CardView
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view as CardView
    }

val View.overflow: ImageButton
    get() {
        val id = ViewIds.overflow
        val key = SyntheticViewCache.keyFor(this)
        var cached = SyntheticViewCache.views().get(key)
        if (cached == null) {
            cached = LinkedHashMap<Int, WeakReference<View>>()
            SyntheticViewCache.views().put(key, cached)
        }
        @Suppress("UNCHECKED_CAST")
        val views = cached as MutableMap<Int, WeakReference<View>>
        var view: View? = views[id]?.get() as? ImageButton
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view as ImageButton
    }

val View.thumbnail: AlbumCoverView
    get() {
        val id = ViewIds.thumbnail
        val key = SyntheticViewCache.keyFor(this)
        var cached = SyntheticViewCache.views().get(key)
        if (cached == null) {
            cached = LinkedHashMap<Int, WeakReference<View>>()
            SyntheticViewCache.views().put(key, cached)
        }
        @Suppress("UNCHECKED_CAST")
        val views = cached as MutableMap<Int, WeakReference<View>>
        var view: View? = views[id]?.get() as? AlbumCoverView
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view as AlbumCoverView
    }
