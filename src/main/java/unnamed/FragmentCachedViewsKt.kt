package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

// The view is looked up once per root view and then kept weakly in a shared cache.
val Fragment.recycler_view: RecyclerView
    get() {
        val vid = ViewIds.recycler_view
        // Throws IllegalStateException while the fragment has no view.
        val root = requireView()
        // Keyed by the root view, so the entry is shared with View.recycler_view.
        val key = ViewCache.keyFor(root)
        val views = ViewCache.cache.get(key)
            ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache.put(key, it) }
        return views[vid]?.get() as? RecyclerView
            ?: root.findViewById<RecyclerView>(vid).also { views[vid] = WeakReference(it) }
    }
