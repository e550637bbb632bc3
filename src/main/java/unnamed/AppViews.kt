/*
 * Extension properties that return a view's app icon and app name children, looking each one up
 * once and then serving it from ViewCache while its weak reference still holds it.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

// Child views are cached per container key, by view id, through weak references.

val View.appIcon: ImageView
  get() {
    val viewId = R.id.app_icon
    val key = ViewCache.keyOf(this)
    // The per-key map is created on first access and then shared with the other property here.
    var views = ViewCache.cache.get(key)
    if (views == null) {
      views = LinkedHashMap()
      ViewCache.cache.put(key, views)
    }
    // A cleared reference or an entry of another type gives null, so the code falls through to a
    // fresh lookup that replaces the entry.
    val cached = views[viewId]?.get() as? ImageView
    if (cached != null) {
      return cached
    }
    val view = findViewById<ImageView>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }

val View.appName: TextView
  get() {
    val viewId = R.id.app_name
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
    val view = findViewById<TextView>(viewId)
    views[viewId] = WeakReference(view)
    return view
  }
