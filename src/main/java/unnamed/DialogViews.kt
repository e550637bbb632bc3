package unnamed

import android.app.Dialog
import android.view.View
import android.widget.EditText
import java.lang.ref.WeakReference

// Looks the view up once per owner and keeps a weak reference to it
val Dialog.dialog_input_text: EditText
    get() {
        val id = ViewIds.dialog_input_text
        val key = ViewCache.cacheKey(this)
        // The owner's map is created on first access and stored under its cache key.
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // A cleared reference or a different type falls back to findViewById and recaches.
        return views[id]?.get() as? EditText
            ?: findViewById<EditText>(id).also { views[id] = WeakReference<View>(it) }
    }

/** The views of the app's input dialogs, for callers that pass the dialog. */
object DialogViews {
    @JvmStatic
    fun getDialogInputText(dialog: Dialog): EditText = dialog.dialog_input_text
}
