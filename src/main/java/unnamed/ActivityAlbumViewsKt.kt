/*
 * Exposes the album screen's views as extension properties on Activity, each resolving its view
 * through one shared helper. Per key from SyntheticViewCache.keyFor, the helper keeps a map from
 * view id to a weak reference. The first read of a property runs findViewById, and later reads
 * reuse the found view while it is still alive.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import com.flipboard.bottomsheet.BottomSheetLayout
import com.galtetor.app.base.widget.FloatingActionMenu
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// The views of the legacy album screen (layout activity_album), cached per activity like the
// other synthetic view properties.
private inline fun <reified T : View> Activity.getAlbumView(id: Int): T {
    val key = SyntheticViewCache.keyFor(this)
    val views = SyntheticViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { SyntheticViewCache.cache().put(key, it) }
    // A cleared reference, or a cached view that fails the as? T check, falls through to a fresh
    // findViewById whose result replaces the entry for that id.
    return views[id]?.get() as? T
        ?: findViewById<T>(id).also { views[id] = WeakReference<View>(it) }
}

/**
 * Every property below only forwards its own R.id to getAlbumView, so adding a view means one more
 * property of the same shape.
 */
val Activity.rootView: View
    get() = getAlbumView(R.id.rootView)

val Activity.appBar: AppBarLayout
    get() = getAlbumView(R.id.appBar)

val Activity.collapsingToolbar: CollapsingToolbarLayout
    get() = getAlbumView(R.id.collapsingToolbar)

val Activity.titleView: TextView
    get() = getAlbumView(R.id.titleView)

val Activity.iconView: ImageView
    get() = getAlbumView(R.id.iconView)

val Activity.flipper: ViewFlipper
    get() = getAlbumView(R.id.flipper)

val Activity.emptyTitle: TextView
    get() = getAlbumView(R.id.emptyTitle)

val Activity.fabMenu: FloatingActionMenu
    get() = getAlbumView(R.id.fabMenu)

val Activity.dimOverlay: View
    get() = getAlbumView(R.id.dimOverlay)

val Activity.bottomSheet: BottomSheetLayout
    get() = getAlbumView(R.id.bottomSheet)

val Activity.trashContainer: View
    get() = getAlbumView(R.id.trashContainer)

val Activity.trashButton: View
    get() = getAlbumView(R.id.trashButton)

val Activity.restoreButton: View
    get() = getAlbumView(R.id.restoreButton)

val Activity.deleteButton: ImageButton
    get() = getAlbumView(R.id.deleteButton)

val Activity.moveButton: ImageButton
    get() = getAlbumView(R.id.moveButton)

val Activity.shareButton: ImageButton
    get() = getAlbumView(R.id.shareButton)

val Activity.exportButton: ImageButton
    get() = getAlbumView(R.id.exportButton)
