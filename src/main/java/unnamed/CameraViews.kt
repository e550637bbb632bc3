/*
 * Extension properties on Activity return the camera screen's views while looking each one up only
 * once. Every getter follows the same steps. It gets this activity's id-to-view map from
 * ViewCache.cache, creating and storing it on first use. It returns the cached view if the weak
 * reference still points at a view of the expected type. Otherwise it calls requireViewById and
 * caches the result. The getters share one map per cacheKey, so all six properties fill the same
 * map for a given activity.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.galtetor.app.camera.widget.CameraPreviewView
import java.lang.ref.WeakReference

// Views are looked up once per activity and kept as weak references in ViewCache, keyed by view id.

val Activity.cameraPreview: CameraPreviewView
    get() {
        // requireViewById throws instead of returning null, so each property is non-null but
        // assumes the current layout contains this id.
        val id = R.id.camera_preview
        val key = ViewCache.cacheKey(this)
        // The first getter to run for an activity creates the map and stores it under the key;
        // later getters for that key find and reuse it.
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        // If the referent was collected or holds a different view type, the safe cast yields null
        // and the lookup runs again, replacing the entry.
        return views[id]?.get() as? CameraPreviewView
            ?: requireViewById<CameraPreviewView>(id).also { views[id] = WeakReference(it) }
    }

val Activity.flashToggle: ImageView
    get() {
        val id = R.id.flash_toggle
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[id]?.get() as? ImageView
            ?: requireViewById<ImageView>(id).also { views[id] = WeakReference(it) }
    }

val Activity.facingToggle: ImageButton
    get() {
        val id = R.id.facing_toggle
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[id]?.get() as? ImageButton
            ?: requireViewById<ImageButton>(id).also { views[id] = WeakReference(it) }
    }

val Activity.done: TextView
    get() {
        val id = R.id.done
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[id]?.get() as? TextView
            ?: requireViewById<TextView>(id).also { views[id] = WeakReference(it) }
    }

val Activity.capture: ImageView
    get() {
        val id = R.id.capture
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[id]?.get() as? ImageView
            ?: requireViewById<ImageView>(id).also { views[id] = WeakReference(it) }
    }

val Activity.cameraShutterFeedback: View
    get() {
        val id = R.id.shutter_feedback
        val key = ViewCache.cacheKey(this)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        // No cast is needed because any View satisfies the declared type.
        return views[id]?.get()
            ?: requireViewById<View>(id).also { views[id] = WeakReference(it) }
    }
