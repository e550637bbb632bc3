/*
 * Both extensions follow one pattern. They get or create this hierarchy's map in ViewCache.cache,
 * and return the cached view if its weak reference is still alive and of the expected type.
 * Otherwise they call findViewById and cache the result.
 */
package unnamed

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

// Looks views up by id, keeping weak references to them in a cache keyed per view hierarchy.

fun View.findNewAlbumButton(): Button {
  val id = ViewIds.newAlbumButton
  val key = ViewCache.keyOf(this)
  val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
  var view = views[id]?.get() as? Button
  if (view == null) {
    view = findViewById(id)
    views[id] = WeakReference<View>(view)
  }
  // If the id is absent, findViewById returns null, that null is cached, and !! throws.
  return view!!
}

fun View.findRecyclerView(): RecyclerView {
  val id = ViewIds.recyclerView
  val key = ViewCache.keyOf(this)
  val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
  var view = views[id]?.get() as? RecyclerView
  if (view == null) {
    view = findViewById(id)
    views[id] = WeakReference<View>(view)
  }
  return view!!
}
