package unnamed

import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * View lookups cached per root view. Weak references let views be collected; on a miss,
 * findViewById runs again and the result is cached.
 */
object TextViewFinders {

    @JvmStatic
    fun View.findErrorText(): TextView = getCachedView(R.id.error_text)

    @JvmStatic
    fun View.findEmailText(): TextView = getCachedView(R.id.email)

    // Looks the view up in the per-view cache and falls back to findViewById, caching the result
    private inline fun <reified T : View> View.getCachedView(id: Int): T {
        val key = ViewCache.keyOf(this)
        val views = ViewCache.cache().get(key)
                ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
        return views[id]?.get() as? T
                ?: findViewById<T>(id)!!.also { views[id] = WeakReference(it) }
    }
}
