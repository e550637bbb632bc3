package unnamed

import android.view.View
import androidx.collection.LruCache
import java.lang.ref.WeakReference

object ViewReferenceCache {
    /**
     * Keeps at most 40 entries; weak references let the views themselves be garbage collected.
     */
    val viewCache: LruCache<String, Map<Int, WeakReference<View?>?>> =
        LruCache<String, Map<Int, WeakReference<View?>?>>(40)

    /**
     * A null source throws here because of the non-null assertion.
     */
    fun <S> keyFor(source: S): String {
        return ReflectionSupport.classInfo(source!!.javaClass).name() + ":" + source.hashCode()
    }
}
