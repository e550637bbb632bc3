/*
 * Extension functions that return typed child views of an album picker or share sheet layout, each
 * found by its ViewIds id. Each uses requireViewById, which throws instead of returning null when
 * the id is absent, so a caller gets a view or an exception. Nothing is cached, and every call
 * searches the tree again.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.base.widget.SafeViewFlipper

// The views of the legacy album picker and share sheet (AlbumPickerSheet) and of their rows.

fun View.getAlbumMenuTitle(): TextView = requireViewById(ViewIds.album_menu_title)

fun View.getAlbumMenuStatistics(): TextView = requireViewById(ViewIds.album_menu_statistics)

fun View.getAlbumMenuThumb(): ImageView = requireViewById(ViewIds.album_menu_thumb)

fun View.getAlbumMenuButton(): View = requireViewById(ViewIds.album_menu_button)

fun View.findAppIconRecyclerView(): RecyclerView = requireViewById(ViewIds.app_icon_recycler_view)

fun View.findShareToAppTitle(): TextView = requireViewById(ViewIds.share_to_app_title)

fun View.findSharedAlbumRecyclerView(): RecyclerView = requireViewById(ViewIds.shared_album_recycler_view)

fun View.findAddToSharedAlbumTitle(): TextView = requireViewById(ViewIds.add_to_shared_album_title)

/**
 * The view under view_flipper must be a SafeViewFlipper for this return type.
 */
fun View.findViewFlipper(): SafeViewFlipper = requireViewById(ViewIds.view_flipper)

fun View.findAppIcon(): ImageView = requireViewById(ViewIds.app_icon)

fun View.findAppName(): TextView = requireViewById(ViewIds.app_name)
