/*
 * Extension properties that fetch child views by id and cache each one as a weak reference in a
 * map kept per parent view. A cached view is reused while it is still alive and has the expected
 * type. Otherwise the view is looked up with findViewById and the entry is replaced.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ViewSwitcher
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// View dicari sekali lalu disimpan sebagai WeakReference di cache milik view induk
val View.activityPasswordContainer: FrameLayout
    get() {
        val id = ButtonIds.activity_password_container
        val key = ViewReferenceCache.keyOf(this)
        // No cast is needed here, because the value's type comes from how the cache is declared. A
        // missing map is created on first access for the parent.
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        // After the view is collected, or if another type is stored under this id, this gives null
        // and the lookup runs again.
        val cachedView = views[id]?.get() as? FrameLayout
        if (cachedView != null) {
            return cachedView
        }
        // Unlike the album getters, this lookup uses findViewById rather than requireViewById.
        val foundView = findViewById<FrameLayout>(id)
        // This overwrites any stale or mistyped entry for the same id.
        views[id] = WeakReference(foundView)
        return foundView
    }

val View.activityPasswordPinPadSwitcher: ViewSwitcher
    get() {
        val id = ButtonIds.activity_password_pin_pad_switcher
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        val cachedView = views[id]?.get() as? ViewSwitcher
        if (cachedView != null) {
            return cachedView
        }
        val foundView = findViewById<ViewSwitcher>(id)
        views[id] = WeakReference(foundView)
        return foundView
    }

val View.progressBar: ProgressBar
    get() {
        val id = ButtonIds.progress_bar
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        val cachedView = views[id]?.get() as? ProgressBar
        if (cachedView != null) {
            return cachedView
        }
        val foundView = findViewById<ProgressBar>(id)
        views[id] = WeakReference(foundView)
        return foundView
    }
