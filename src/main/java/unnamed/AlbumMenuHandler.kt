/*
 * Drives an album's popup menu. onPrepareMenu first hides items that do not fit the album, and
 * onMenuItemSelected then routes the chosen id. Deleting an album and emptying the trash both go
 * through a confirmation dialog before anything happens. In a trash album, confirming calls
 * refreshAsync, dismisses the dialog and logs an analytics event. In any other album, confirming
 * moves the album to trash, shows a snackbar, and tells the AlbumsView which album left the list.
 */
package unnamed

import android.content.DialogInterface
import android.view.Menu
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.media.albumsettings.AlbumSettingsActivity

class AlbumMenuHandler(activity: PrivateActivity, val view: AlbumsView, val container: View) : AlbumPopupMenu(activity, MenuIds.album_menu) {

    override fun onPrepareMenu(menu: Menu, album: Album) {
        // Albums that cannot be edited get no delete entry.
        if (!album.isEditable) {
            menu.removeItem(ViewIds.delete_album)
        }
        // Empty trash only makes sense on the trash album itself.
        if (!album.isTrash) {
            menu.removeItem(ViewIds.empty_trash)
        }
        // Settings are offered only when isNotTrashOrSecondary holds.
        if (!album.isNotTrashOrSecondary) {
            menu.removeItem(ViewIds.album_settings)
        }
    }

    /**
     * Each id left visible by onPrepareMenu must be handled here, since any other id throws. Every
     * handled id returns true.
     */
    override fun onMenuItemSelected(album: Album, @IdRes id: Int, defaultSharedFolderName: String): Boolean {
        when (id) {
            ViewIds.delete_album,
            ViewIds.empty_trash -> showConfirmDialog(album)
            ViewIds.album_settings -> activity.startActivity(AlbumSettingsActivity.createIntent(activity, album.folderId))
            else -> throw IllegalArgumentException("Unexpected menu item")
        }
        return true
    }

    fun showConfirmDialog(album: Album) {
        // The dialog is skipped while the activity is finishing, because it would be attached to a
        // window that is going away.
        if (!activity.isFinishing) {
            if (album.builtInType == FolderType.TRASH) {
                // totalCount both chooses the plural form and fills the number. For example, 3
                // items picks the plural form for 3 and inserts 3.
                val description = activity.resources.getQuantityString(PluralRes.empty_trash_description, album.totalCount, album.totalCount)
                AlertDialog.Builder(activity)
                        .setTitle(ResourceIds.empty_trash_title)
                        .setMessage(description)
                        .setNegativeButton(ResourceIds.cancel) { _, _ -> doNothing() }
                        .setPositiveButton(ResourceIds.empty_trash_confirm) { dialog, _ -> clearAlbumTrash(album, dialog) }
                        .createAndShowSafely()
            } else {
                val message = activity.getString(ResourceIds.delete_album_message)
                val dialog = AlertDialogs.createOkCancelDialog(activity, message)
                // createOkCancelDialog can return null, and then no confirmation is shown and
                // nothing is deleted.
                if (dialog != null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(ResourceIds.delete)
                    // Setting the listener on the button itself replaces the dialog's default
                    // click handling, so onConfirmClick has to dismiss the dialog on its own.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirmClick(album, dialog) }
                }
            }
        }
    }

    private fun doNothing() {}

    private fun clearAlbumTrash(album: Album, dialog: DialogInterface) {
        // The count is read before refreshAsync, so the event logs the number of files the trash
        // held when the user confirmed.
        val filesCount = album.totalCount
        album.refreshAsync()
        dialog.dismiss()
        App.appConfig.logEvent(AnalyticsEvents.emptyTrash, "num" to filesCount)
    }

    private fun onConfirmClick(album: Album, dialog: AlertDialog) {
        // The album is moved before the view is told, so the view learns of a removal that has
        // already been issued.
        album.moveToTrash()
        Snackbar.make(container, ResourceIds.album_moved_to_trash, Snackbar.LENGTH_LONG).show()
        dialog.dismissSafely()
        view.onAlbumRemoved(album.sortKey, album.folderId)
    }
}
