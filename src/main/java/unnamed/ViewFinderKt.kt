/*
 * Extension functions return a root view's album card views, five identicon badges and an ellipsis
 * label. Each delegates to a private caching helper, so findViewById runs only on first lookup or
 * after the cached view is collected.
 */
package unnamed

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.galtetor.app.base.widget.IdenticonView
import java.lang.ref.WeakReference

fun View.findAlbumContainer(): CardView {
	return cachedFindViewById<CardView>(ViewIds.album_container)
}

fun View.findAlbumOverflow(): ImageButton {
	return cachedFindViewById<ImageButton>(ViewIds.album_overflow)
}

fun View.findAlbumSubtitle(): TextView {
	return cachedFindViewById<TextView>(ViewIds.album_subtitle)
}

fun View.findAlbumThumbnail(): ImageView {
	return cachedFindViewById<ImageView>(ViewIds.album_thumbnail)
}

fun View.findAlbumTitle(): TextView {
	return cachedFindViewById<TextView>(ViewIds.album_title)
}

/**
 * The five badge finders differ only in their id, badge0 through badge4.
 */
fun View.findBadgeZero(): IdenticonView {
	return cachedFindViewById<IdenticonView>(ViewIds.badge0)
}

fun View.findBadgeOne(): IdenticonView {
	return cachedFindViewById<IdenticonView>(ViewIds.badge1)
}

fun View.findBadgeTwo(): IdenticonView {
	return cachedFindViewById<IdenticonView>(ViewIds.badge2)
}

fun View.findBadgeThree(): IdenticonView {
	return cachedFindViewById<IdenticonView>(ViewIds.badge3)
}

fun View.findBadgeFour(): IdenticonView {
	return cachedFindViewById<IdenticonView>(ViewIds.badge4)
}

fun View.findBadgeEllipsis(): TextView {
	return cachedFindViewById<TextView>(ViewIds.badge_ellipsis)
}

/** Looks up a child view by id, reusing a weakly held instance cached for this root view. */
private inline fun <reified T : View> View.cachedFindViewById(id: Int): T {
	val key = ViewCache.keyFor(this)
	// A root view with no entry gets a new insertion-ordered map, stored before use so that later
	// lookups on the same root share it.
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	// The safe cast sends a cleared reference, or a view cached under this id with another type,
	// back to findViewById. The fresh result overwrites that id's entry.
	return views[id]?.get() as? T ?: findViewById<T>(id).also { views[id] = WeakReference<View>(it) }
}
