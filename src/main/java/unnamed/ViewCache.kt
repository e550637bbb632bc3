package unnamed

import android.view.View
import android.widget.Button
import java.lang.ref.WeakReference

// Views are cached per root view through weak references and looked up again when collected
fun View.getCachedButton(): Button {
    val registry = CachedViewRegistry
    val id = ViewIds.create_shared_album
    val key = registry.keyFor(this)
    val views = registry.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
        registry.cache().put(key, it)
    }
    // The cached view is reused only while it is still referenced and is a Button; otherwise it is
    // found again and re-cached.
    val view = views[id]?.get() as? Button ?: findViewById<Button>(id).also {
        views[id] = WeakReference<View>(it)
    }
    return view
}
