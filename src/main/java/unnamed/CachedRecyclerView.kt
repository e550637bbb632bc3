package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

// Looks the view up by id, keeping a weak reference to it in a cache keyed per view hierarchy.

fun View.findCachedRecyclerView(): RecyclerView {
  val id = ViewIds.recyclerView
  val key = ViewCache.keyOf(this)
  val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
  // A cleared reference or a view of another type triggers a fresh findViewById.
  var view = views[id]?.get() as? RecyclerView
  if (view == null) {
    view = findViewById(id)
    views[id] = WeakReference<View>(view)
  }
  // Throws NullPointerException when no view with this id exists in the hierarchy.
  return view!!
}
