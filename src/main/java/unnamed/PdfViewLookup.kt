/*
 * Finds the PDF error text view and the PDF layout under a root view, keeping each result per root
 * in ViewCache under that root's key.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.galtetor.core.thirdparty.pdf.RadaeePdfLayout
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Views are looked up once per root view and then served from a weakly referenced cache
fun View.findPdfErrorView(): TextView {
    val id = ViewIds.pdfError
    val key = ViewCache.keyOf(this)
    val views = ViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    // If the reference was cleared or the cached view has the wrong type, requireViewById is used
    // instead, which throws if the id is absent, and the cache entry is refreshed.
    val view = views[id]?.get() as? TextView
        ?: requireViewById<TextView>(id).also { views[id] = WeakReference(it) }
    return view
}

fun View.findPdfView(): RadaeePdfLayout {
    val id = ViewIds.pdfView
    val key = ViewCache.keyOf(this)
    val views = ViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    val view = views[id]?.get() as? RadaeePdfLayout
        ?: requireViewById<RadaeePdfLayout>(id).also { views[id] = WeakReference(it) }
    return view
}
