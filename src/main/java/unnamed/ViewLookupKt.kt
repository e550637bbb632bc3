/*
 * Activity extension functions that return particular views by id, each typed to the widget it
 * expects. Every function follows the same order: compute the activity's key with
 * ViewReferenceCache.cacheKey, fetch or create its map in the shared ViewReferenceCache.viewCache,
 * return the cached view if it is still alive and of the right type, and otherwise call
 * findViewById and store a weak reference to the result. The map is keyed by the ViewIds value, so
 * each id holds at most one entry per activity key, and a fresh lookup overwrites it.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import java.lang.ref.WeakReference

// Views are cached per activity key as weak references; a view is looked up again
// when its reference is gone or holds a view of another type.

fun Activity.findCoverImage(): ImageView {
    // Each function passes this activity to cacheKey, so all of them read and write the same map
    // whenever cacheKey gives equal keys.
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    // The new map is put into viewCache before the lookup, so the store inside also below lands in
    // the map that later calls read.
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    // Example: on the first call map[cover] is null, so findViewById runs and its result is
    // stored; a second call gets the view from the weak reference. If findViewById returns null,
    // !! throws NullPointerException.
    return map[ViewIds.cover]?.get() as? ImageView ?: this.findViewById<ImageView>(ViewIds.cover)!!.also {
        map[ViewIds.cover] = WeakReference(it)
    }
}

/**
 * Same pattern for cover_container, typed as LinearLayout.
 */
fun Activity.findCoverContainer(): LinearLayout {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    // A cached view that is not a LinearLayout fails the as? cast and is replaced by a fresh
    // lookup.
    return map[ViewIds.cover_container]?.get() as? LinearLayout ?: this.findViewById<LinearLayout>(ViewIds.cover_container)!!.also {
        map[ViewIds.cover_container] = WeakReference(it)
    }
}

/**
 * Same pattern for cover_type as a TextView.
 */
fun Activity.findCoverType(): TextView {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.cover_type]?.get() as? TextView ?: this.findViewById<TextView>(ViewIds.cover_type)!!.also {
        map[ViewIds.cover_type] = WeakReference(it)
    }
}

/**
 * Same pattern for lock_container as a LinearLayout.
 */
fun Activity.findLockContainer(): LinearLayout {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.lock_container]?.get() as? LinearLayout ?: this.findViewById<LinearLayout>(ViewIds.lock_container)!!.also {
        map[ViewIds.lock_container] = WeakReference(it)
    }
}

fun Activity.findLockStatus(): TextView {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.lock_status]?.get() as? TextView ?: this.findViewById<TextView>(ViewIds.lock_status)!!.also {
        map[ViewIds.lock_status] = WeakReference(it)
    }
}

fun Activity.findName(): TextView {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.name]?.get() as? TextView ?: this.findViewById<TextView>(ViewIds.name)!!.also {
        map[ViewIds.name] = WeakReference(it)
    }
}

/**
 * Same pattern for name_container as a LinearLayout.
 */
fun Activity.findNameContainer(): LinearLayout {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.name_container]?.get() as? LinearLayout ?: this.findViewById<LinearLayout>(ViewIds.name_container)!!.also {
        map[ViewIds.name_container] = WeakReference(it)
    }
}

fun Activity.findSettingsRoot(): View {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    // The return type is a plain View, so no type check applies: any live cached view for
    // settings_root is returned.
    return map[ViewIds.settings_root]?.get() ?: this.findViewById<View>(ViewIds.settings_root)!!.also {
        map[ViewIds.settings_root] = WeakReference(it)
    }
}

/**
 * Same pattern for space_saver_progress as a ProgressBar.
 */
fun Activity.findSpaceSaverProgress(): ProgressBar {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.space_saver_progress]?.get() as? ProgressBar ?: this.findViewById<ProgressBar>(ViewIds.space_saver_progress)!!.also {
        map[ViewIds.space_saver_progress] = WeakReference(it)
    }
}

fun Activity.findSpaceSaverSavings(): TextView {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.space_saver_savings]?.get() as? TextView ?: this.findViewById<TextView>(ViewIds.space_saver_savings)!!.also {
        map[ViewIds.space_saver_savings] = WeakReference(it)
    }
}

/**
 * Same pattern for space_saver_switch, typed as the appcompat SwitchCompat.
 */
fun Activity.findSpaceSaverSwitch(): SwitchCompat {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    return map[ViewIds.space_saver_switch]?.get() as? SwitchCompat ?: this.findViewById<SwitchCompat>(ViewIds.space_saver_switch)!!.also {
        map[ViewIds.space_saver_switch] = WeakReference(it)
    }
}

fun Activity.findSpaceSaverSwitchContainer(): LinearLayout {
    val key = ViewReferenceCache.cacheKey(this)
    var map = ViewReferenceCache.viewCache.get(key)
    if (map == null) {
        map = LinkedHashMap<Int, WeakReference<View>>()
        ViewReferenceCache.viewCache.put(key, map)
    }
    // Nothing in these functions removes the map or its entries; a collected view only leaves a
    // cleared reference, which the next call overwrites.
    return map[ViewIds.space_saver_switch_container]?.get() as? LinearLayout ?: this.findViewById<LinearLayout>(ViewIds.space_saver_switch_container)!!.also {
        map[ViewIds.space_saver_switch_container] = WeakReference(it)
    }
}
