/*
 * Dialog extension properties return views by id and cache them in ViewCacheRegistry, which keeps
 * one map per dialog key from view id to a weak reference. Each getter finds or creates its
 * dialog's map, returns the cached view if it is still referenced and has the expected type, and
 * otherwise calls findViewById and stores a new weak reference. The three NPS getters repeat this
 * inline, while the feedback getters share feedbackView. The badge lookup on a View does no
 * caching.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.galtetor.app.rewrite.util.NpsRating
import java.lang.ref.WeakReference

// Views are looked up once per dialog and kept weakly by id.
val Dialog.npsCloseButton: ImageButton
    get() {
        val id = R.id.nps_close
        val key = ViewCacheRegistry.keyOf(this)
        var views = ViewCacheRegistry.cache().get(key)
        if (views == null) {
            // A dialog's first cached lookup creates its map, and later getters on the same dialog
            // reuse it.
            views = LinkedHashMap()
            ViewCacheRegistry.cache().put(key, views)
        }
        // The safe cast yields null when the entry is missing, has been cleared by garbage
        // collection or holds another type, and any of these forces a fresh lookup.
        var view = views[id]?.get() as? ImageButton
        if (view == null) {
            view = findViewById<ImageButton>(id)
            views[id] = WeakReference<View>(view)
        }
        // Throws NullPointerException if the dialog's layout has no view with this id.
        return view!!
    }

val Dialog.npsRatingView: NpsRating
    get() {
        val id = R.id.nps_rating
        val key = ViewCacheRegistry.keyOf(this)
        var views = ViewCacheRegistry.cache().get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewCacheRegistry.cache().put(key, views)
        }
        var view = views[id]?.get() as? NpsRating
        if (view == null) {
            view = findViewById<NpsRating>(id)
            views[id] = WeakReference<View>(view)
        }
        return view!!
    }

val Dialog.npsSendButton: AppCompatButton
    get() {
        val id = R.id.nps_send
        val key = ViewCacheRegistry.keyOf(this)
        var views = ViewCacheRegistry.cache().get(key)
        if (views == null) {
            views = LinkedHashMap()
            ViewCacheRegistry.cache().put(key, views)
        }
        var view = views[id]?.get() as? AppCompatButton
        if (view == null) {
            view = findViewById<AppCompatButton>(id)
            views[id] = WeakReference<View>(view)
        }
        return view!!
    }

// The views of the legacy home's feedback sheet (layout feedback_sheet), kept the same way.
private inline fun <reified T : View> Dialog.feedbackView(id: Int): T {
    val key = ViewCacheRegistry.keyOf(this)
    // Same get-or-create step for the per-dialog map as in the getters above, written with an
    // elvis.
    val views = ViewCacheRegistry.cache().get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCacheRegistry.cache().put(key, it) }
    // The reified T lets the cast check the real type at runtime, and a miss falls through to
    // findViewById, whose not-null assertion throws on an absent id before the new view is cached.
    return views[id]?.get() as? T ?: findViewById<T>(id)!!.also { views[id] = WeakReference<View>(it) }
}

val Dialog.feedbackEditText: EditText
    get() = feedbackView(R.id.feedback_text)

val Dialog.feedbackSendButton: View
    get() = feedbackView(R.id.feedback_send)

val Dialog.feedbackSubmitButton: View
    get() = feedbackView(R.id.feedback_submit)

/** The badge image of a tab's custom view (layout tab_with_badge). */
fun View.findCachedImageView(): ImageView? = findViewById(R.id.tab_badge)
