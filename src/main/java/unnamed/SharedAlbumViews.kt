/*
 * Extension properties that fetch five child views of a view: two titles, a flipper and two
 * recycler views. Each getter resolves its container key and creates that key's map if it is
 * missing. It returns a cached view if one is still alive and of the right type. Otherwise it
 * looks the view up and stores a weak reference to it.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.base.widget.SafeViewFlipper
import java.lang.ref.WeakReference

// Child views are cached per container key, by view id, through weak references.

val View.addToSharedAlbumTitle: TextView
  get() {
    val viewId = R.id.add_to_shared_album_title
    val key = ViewCache.keyOf(this)
    // A null map means this key has not been seen yet.
    var views = ViewCache.cache.get(key)
    if (views == null) {
      views = LinkedHashMap()
      ViewCache.cache.put(key, views)
    }
    val cached = views[viewId]?.get() as? TextView
    if (cached != null) {
      return cached
    }
    // requireViewById throws IllegalArgumentException when no descendant has this id, rather than
    // returning null.
    val view = requireViewById<TextView>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }

val View.viewFlipper: SafeViewFlipper
  get() {
    val viewId = R.id.view_flipper
    val key = ViewCache.keyOf(this)
    var views = ViewCache.cache.get(key)
    if (views == null) {
      views = LinkedHashMap()
      ViewCache.cache.put(key, views)
    }
    // The as? cast turns an entry of another type into a miss rather than a ClassCastException.
    val cached = views[viewId]?.get() as? SafeViewFlipper
    if (cached != null) {
      return cached
    }
    // Of the getters in this file, only this one uses findViewById rather than requireViewById.
    val view = findViewById<SafeViewFlipper>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }

val View.shareToAppTitle: TextView
  get() {
    val viewId = R.id.share_to_app_title
    val key = ViewCache.keyOf(this)
    var views = ViewCache.cache.get(key)
    if (views == null) {
      views = LinkedHashMap()
      ViewCache.cache.put(key, views)
    }
    val cached = views[viewId]?.get() as? TextView
    if (cached != null) {
      return cached
    }
    val view = requireViewById<TextView>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }

val View.sharedAlbumRecyclerView: RecyclerView
  get() {
    val viewId = R.id.shared_album_recycler_view
    val key = ViewCache.keyOf(this)
    var views = ViewCache.cache.get(key)
    if (views == null) {
      views = LinkedHashMap()
      ViewCache.cache.put(key, views)
    }
    val cached = views[viewId]?.get() as? RecyclerView
    if (cached != null) {
      return cached
    }
    // Later reads skip this hierarchy search for as long as the view stays reachable elsewhere,
    // because only a weak reference is kept.
    val view = requireViewById<RecyclerView>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }

val View.appIconRecyclerView: RecyclerView
  get() {
    val viewId = R.id.app_icon_recycler_view
    val key = ViewCache.keyOf(this)
    var views = ViewCache.cache.get(key)
    if (views == null) {
      views = LinkedHashMap()
      ViewCache.cache.put(key, views)
    }
    val cached = views[viewId]?.get() as? RecyclerView
    if (cached != null) {
      return cached
    }
    val view = requireViewById<RecyclerView>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }
