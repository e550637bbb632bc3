/*
 * Looks up the activity's container layout by id and caches it in a per-activity map of weak
 * references, so later calls can skip the view lookup while that view is still alive.
 */
package unnamed

import android.app.Activity
import android.view.View
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import java.lang.ref.WeakReference

fun Activity.getCachedContainerView(): ChangeHandlerFrameLayout {
    val key = ViewReferenceCache.keyFor(this)
    val cacheSet = ViewReferenceCache.getViewCache().get(key)
            ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.getViewCache().put(key, it) }

    // If the reference was cleared or holds another view type, it falls back to requireViewById
    // and stores a fresh reference.
    return cacheSet[ViewIds.container]?.get() as? ChangeHandlerFrameLayout
            ?: requireViewById<ChangeHandlerFrameLayout>(ViewIds.container).also { cacheSet[ViewIds.container] = WeakReference(it) }
}
