/*
 * Adds typed view accessors to Activity that find each view once and reuse it while it is still
 * alive. Every getter takes the same path. It gets the activity's key and fetches or creates that
 * key's id-to-reference map in the shared cache. It returns the referenced view if the view is
 * still present and of the expected type, and otherwise calls findViewById and stores a fresh weak
 * reference. Because the references are weak, a view that has been collected is looked up again on
 * the next access.
 */
package unnamed

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import java.lang.ref.WeakReference

// Each owner keeps its looked-up views as weak references in ViewReferenceCache.

val Activity.accessCode: EditText
    get() {
        val id = ViewIds.access_code
        // Every accessor passes the same receiver to keyOf, so all views of one activity land in
        // one shared map.
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        // A missing map is created and stored before use, so later accessors for this activity
        // find it and add to it.
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        // A cleared reference and a cached view of another type both give null here, which forces
        // the fresh lookup below.
        var view = views[id]?.get() as? EditText
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        // If findViewById finds no view with this id, the non-null assertion throws here instead
        // of returning null.
        return view!!
    }

val Activity.accessCodeTextLayout: TextInputLayout
    get() {
        val id = ViewIds.access_code_text_layout
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? TextInputLayout
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }

val Activity.sendAccessCode: Button
    get() {
        val id = ViewIds.send_access_code
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? Button
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }

val Activity.sendProgressBar: ProgressBar
    get() {
        val id = ViewIds.send_progress_bar
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? ProgressBar
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }

val Activity.stepOne: TextView
    get() {
        val id = ViewIds.step_one
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? TextView
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }

val Activity.unlockAllAlbums: Button
    get() {
        val id = ViewIds.unlock_all_albums
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? Button
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }

/**
 * Same caching steps as the other accessors; only the id and the expected ProgressBar type differ.
 */
val Activity.verifyProgressBar: ProgressBar
    get() {
        val id = ViewIds.verify_progress_bar
        val key = ViewReferenceCache.keyOf(this)
        var views = ViewReferenceCache.cache.get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewReferenceCache.cache.put(key, views)
        }
        var view = views[id]?.get() as? ProgressBar
        if (view == null) {
            view = findViewById(id)
            views[id] = WeakReference(view)
        }
        return view!!
    }
