/*
 * Caches one ClassMetadata per class loader, held weakly so it can be collected. A lookup returns
 * a live entry or removes a cleared one. On a miss it computes metadata and retries putIfAbsent
 * until it stores its own value or finds another thread's live one, so racing callers share one
 * instance.
 */
package unnamed

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

private val cache: ConcurrentMap<ClassLoaderRef, WeakReference<ClassMetadata>> = ConcurrentHashMap()

fun Class<*>.forClass(): ClassMetadata {
    val loader = ClassLoaders.loaderOf(this)
    val ref = ClassLoaderRef(loader)

    val cached = cache[ref]
    if (cached != null) {
        cached.get()?.let { return it }
        cache.remove(ref, cached)
    }

    val computed = ClassMetadata.create(loader)
    try {
        while (true) {
            val existing = cache.putIfAbsent(ref, WeakReference(computed)) ?: return computed
            val recentMetadata = existing.get()
            if (recentMetadata != null) return recentMetadata
            cache.remove(ref, existing)
        }
    } finally {
        // The key only needs to hold the loader strongly while it is being stored
        ref.strongLoader = null
    }
}
