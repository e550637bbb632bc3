/*
 * Looks up views of a progress-and-result screen by resource id on any Activity, keeping one map
 * per activity key in the shared ViewReferenceCache.viewCache. Each getter takes the same path. It
 * fetches or creates the map for keyFor(this) and returns the cached view if its weak reference is
 * still alive and of the expected type. Otherwise it calls findViewById and stores a new weak
 * reference. Weak references let views be collected, so a later call may simply repeat the lookup.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galtetor.app.base.widget.SafeViewFlipper
import com.galtetor.app.base.widget.SuccessCircleProgressBar
import java.lang.ref.WeakReference

/**
 * On the first call for an activity, no map exists, so one is created under the key and
 * findViewById runs, and its result is cached. A second call returns the cached Button without
 * searching the view tree.
 */
fun Activity.getImportCloseButton(): Button {
  val id = R.id.close_button
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  // The safe cast yields null both when the referent was collected and when a view of another
  // class sits under this id. Either case falls through to a fresh lookup that overwrites the
  // entry.
  return (map[id]?.get() as? Button ?: findViewById<Button>(id).also {
    map[id] = WeakReference(it)
  }) as Button
}

fun Activity.getFinishedMessage(): TextView {
  val id = R.id.finished_message
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}

fun Activity.getFlipper(): SafeViewFlipper {
  val id = R.id.flipper
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? SafeViewFlipper ?: findViewById<SafeViewFlipper>(id).also {
    map[id] = WeakReference(it)
  }) as SafeViewFlipper
}

fun Activity.getFragmentContainer(): FrameLayout {
  val id = R.id.fragment_container
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? FrameLayout ?: findViewById<FrameLayout>(id).also {
    map[id] = WeakReference(it)
  }) as FrameLayout
}

fun Activity.getOkButton(): Button {
  val id = R.id.ok
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? Button ?: findViewById<Button>(id).also {
    map[id] = WeakReference(it)
  }) as Button
}

fun Activity.getProgressBar(): SuccessCircleProgressBar {
  val id = R.id.progress_bar
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  // The caching steps are copied into every getter here, with only the id and the expected type
  // changing. Any change to them has to be repeated in each one.
  return (map[id]?.get() as? SuccessCircleProgressBar ?: findViewById<SuccessCircleProgressBar>(id).also {
    map[id] = WeakReference(it)
  }) as SuccessCircleProgressBar
}

fun Activity.getProgressMessage(): TextView {
  val id = R.id.progress_message
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}

fun Activity.getProgressTitle(): TextView {
  val id = R.id.progress_title
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}

fun Activity.getTopContainer(): FrameLayout {
  val id = R.id.top_container
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? FrameLayout ?: findViewById<FrameLayout>(id).also {
    map[id] = WeakReference(it)
  }) as FrameLayout
}

fun Activity.getWarningIcon(): ImageView {
  val id = R.id.warning_icon
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? ImageView ?: findViewById<ImageView>(id).also {
    map[id] = WeakReference(it)
  }) as ImageView
}
