/*
 * Gives a root View typed access to twenty-five child views, each through an extension property
 * whose getter finds the child by a fixed id from ViewIds and remembers it. Every getter takes the
 * same path. It asks ViewReferenceCache.keyFor for the receiver's key, then fetches or creates
 * that key's map from id to WeakReference in ViewReferenceCache.viewCache. It returns the
 * remembered child if it is still reachable and of the expected type. Otherwise it searches the
 * view tree with findViewById and records the found view in the same map. All getters on one
 * receiver key share one map, so calls in any order fill it entry by entry.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Child views are looked up once per root view and kept as weak references in a shared cache.
val View.clear: Button
    get() {
        // The id selects both the map entry and the findViewById target, so two getters that used
        // the same id would overwrite each other's entry.
        val viewId = ViewIds.clear
        // Every getter routes the receiver through keyFor rather than using it directly, so
        // whatever key that returns decides which views share a map.
        val key = ViewReferenceCache.keyFor(this)
        // On a miss, a new empty map is created and stored under the key before any child lookup,
        // so the findViewById result below lands in a map the cache already holds. Example: the
        // first call of clear on a root stores an empty map, then adds one entry; a later call of
        // container on the same root finds that map and adds a second.
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        // Null when the id has no entry yet, or when the referenced view has been garbage
        // collected, because the cache holds it only weakly.
        val child = map[viewId]?.get()

        // A null child fails this check too, so one test covers both the never-cached and the
        // collected case and sends both to findViewById.
        if (child is Button) {
            return child
        }

        // Writing the fresh result back replaces any stale or cleared reference under the same id,
        // so the next call is served from the map without searching the tree.
        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.container: FrameLayout
    get() {
        val viewId = ViewIds.container
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        // Only a FrameLayout or a subclass passes; a cached view of another type under this id is
        // ignored, and its entry is overwritten below.
        if (child is FrameLayout) {
            return child
        }

        // The search starts at the receiver, so the child must sit inside the receiver's own
        // subtree to be found.
        return findViewById<FrameLayout>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.cos: Button
    get() {
        val viewId = ViewIds.cos
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        // The WeakReference does not keep the button alive; once the view tree is dropped, this
        // read returns null and the getter searches again on its next call.
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.deg_rad: TextView
    get() {
        val viewId = ViewIds.deg_rad
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        // The is test accepts any TextView subclass, Button among them, so it checks compatibility
        // with the declared type rather than the exact class.
        if (child is TextView) {
            return child
        }

        return findViewById<TextView>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.div: Button
    get() {
        val viewId = ViewIds.div
        val key = ViewReferenceCache.keyFor(this)
        // The per-key map lookup repeats on every call; only the child search is saved when the
        // cached reference is still live.
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.dot: Button
    get() {
        val viewId = ViewIds.dot
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        // Repeated writes for the same id keep one entry per id, so a map never holds more entries
        // than there are getters used on that key.
        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.eight: Button
    get() {
        val viewId = ViewIds.eight
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.equals: Button
    get() {
        val viewId = ViewIds.equals
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        // When findViewById runs, any earlier entry for this id, whether cleared or of the wrong
        // type, is replaced rather than added to.
        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.expression_view: TextView
    get() {
        val viewId = ViewIds.expression_view
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is TextView) {
            return child
        }

        // also returns its receiver unchanged, so the caller gets the same view that was just
        // cached.
        return findViewById<TextView>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.five: Button
    get() {
        val viewId = ViewIds.five
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.four: Button
    get() {
        val viewId = ViewIds.four
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.logo: ImageView
    get() {
        val viewId = ViewIds.logo
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        // Checked against ImageView, the only getter with that type; because it shares the map,
        // its entry sits alongside the button and text entries of the same root.
        if (child is ImageView) {
            return child
        }

        return findViewById<ImageView>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.mult: Button
    get() {
        val viewId = ViewIds.mult
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        // Second and later calls for a live child return above and never reach this search.
        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.nine: Button
    get() {
        val viewId = ViewIds.nine
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        // Example: after the root's views are collected, nine reads null here, searches once, and
        // caches the new button for later calls.
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.one: Button
    get() {
        val viewId = ViewIds.one
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.plus: Button
    get() {
        val viewId = ViewIds.plus
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.result: TextView
    get() {
        val viewId = ViewIds.result
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is TextView) {
            return child
        }

        // Same caching path as expression_view and deg_rad; the three TextView getters differ only
        // in the id they read.
        return findViewById<TextView>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.seven: Button
    get() {
        val viewId = ViewIds.seven
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.sin: Button
    get() {
        val viewId = ViewIds.sin
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.six: Button
    get() {
        val viewId = ViewIds.six
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.sub: Button
    get() {
        val viewId = ViewIds.sub
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.tan: Button
    get() {
        val viewId = ViewIds.tan
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.three: Button
    get() {
        val viewId = ViewIds.three
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.two: Button
    get() {
        val viewId = ViewIds.two
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }

val View.zero: Button
    get() {
        val viewId = ViewIds.zero
        val key = ViewReferenceCache.keyFor(this)
        val map = ViewReferenceCache.viewCache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
        val child = map[viewId]?.get()

        if (child is Button) {
            return child
        }

        // A getter added after this one needs its own id in ViewIds and the same fetch, check,
        // search and store steps to share the cache.
        return findViewById<Button>(viewId).also {
            map[viewId] = WeakReference(it)
        }
    }
