/*
 * Four extension functions fetch a close button, a get-started button and hint title and
 * description from a root view. Each goes through a private helper that caches weak references per
 * root view and id.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import java.lang.ref.WeakReference

fun View.findCloseButton(): Button {
	return cachedFindViewById<Button>(ViewIds.close_button)
}

fun View.findGetStartedButton(): Button {
	return cachedFindViewById<Button>(ViewIds.get_started_button)
}

fun View.findHintDescription(): TextView {
	return cachedFindViewById<TextView>(ViewIds.hint_description)
}

fun View.findHintTitle(): TextView {
	return cachedFindViewById<TextView>(ViewIds.hint_title)
}

/** Looks up a child view by id, reusing a weakly held instance cached for this root view. */
private inline fun <reified T : View> View.cachedFindViewById(id: Int): T {
	val key = ViewCache.keyFor(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	// A cleared reference, or a cached view of another type, falls back to findViewById. Its
	// result then replaces the entry for that id.
	return views[id]?.get() as? T ?: findViewById<T>(id).also { views[id] = WeakReference<View>(it) }
}
