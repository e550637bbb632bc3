package unnamed

import android.view.View
import androidx.collection.LruCache
import java.lang.ref.WeakReference

object ViewReferenceCache {
    /**
     * Keeps at most 40 entries; weak references let the views themselves be garbage collected.
     */
    val viewCache: LruCache<String, MutableMap<Int, WeakReference<View>>> =
        LruCache<String, MutableMap<Int, WeakReference<View>>>(40)

    /** The view lookups read the same cache and key under these names too. */
    val cache get() = viewCache

    fun cache() = viewCache

    fun views() = viewCache

    @JvmName("cacheMap")
    fun getCache() = viewCache

    @JvmName("viewCacheMap")
    fun getViewCache() = viewCache

    fun <S> keyOf(source: S) = keyFor(source)

    fun <S> cacheKey(source: S) = keyFor(source)

    fun <S> key(source: S) = keyFor(source)

    fun <S> getKey(source: S) = keyFor(source)

    /**
     * A null source throws here because of the non-null assertion.
     */
    fun <S> keyFor(source: S): String {
        return source!!.javaClass.name + ":" + source.hashCode()
    }
}

/** The per-owner cache of looked-up views, read under these names by the view lookups. */
typealias ViewCache = ViewReferenceCache

typealias SyntheticViewCache = ViewReferenceCache

typealias CachedViews = ViewReferenceCache

typealias ViewCacheRegistry = ViewReferenceCache

typealias CachedViewRegistry = ViewReferenceCache
