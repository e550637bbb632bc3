/*
 * Selection action that confirms with a dialog and then moves the selected items into the trash
 * folder, the secondary one when isFakeAlbum is true. It also records trash timestamps and tracks
 * an analytics event with the item count.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single

class TrashAlbumAction(
    manifest: Single<MediaManifest>,
    isFakeAlbum: Boolean,
    private val trashPreferences: TrashPreferences = TrashPreferences(isFakeAlbum)
) : SelectionAction {

    private val trashId: String = if (isFakeAlbum) FolderType.SECONDARY_TRASH.id else FolderType.TRASH.id
    private val trashManifest: ItemMover = ManifestEditor(manifest)

    override fun getSelectionTitleRes(): Int {
        return R.plurals.selection_title_delete
    }

    override fun createDialog(activity: Activity, selectionSize: Int): AlertDialog? {
        val message = activity.resources.getQuantityString(
            R.plurals.dialog_delete_selected_message,
            selectionSize,
            selectionSize
        )
        // When the helper returns a dialog, its positive button text is replaced.
        return AlertDialogs.createOkCancelDialog(activity, message)?.apply {
            getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.remove_album_confirm)
        }
    }

    override fun processSelection(items: Collection<DownloadTask>, analytics: Analytics, context: Context): Boolean {
        // lastItemAddedTime is updated on every call. firstMoveToTrashTime is set only while it
        // still holds the -1 sentinel, so the first move is kept. The method always returns true.
        trashPreferences.lastItemAddedTime = System.currentTimeMillis()
        if (trashPreferences.firstMoveToTrashTime == -1L) {
            trashPreferences.firstMoveToTrashTime = System.currentTimeMillis()
        }
        trashManifest.moveItems(items, trashId)
        analytics.track(AnalyticsEvents.moveToTrash, "count" to items.size)
        return true
    }

    companion object TrashAlbumHelper {

        /**
         * Either trash folder is never trashable. Other albums are trashable when the brand has no
         * shared albums, or when ManifestId contains the manifest.
         */
        fun canTrash(manifestId: String, albumId: String): Boolean {
            return !isTrashAlbum(albumId) && (
                    !AppBrand.brand.hasSharedAlbums() || ManifestId.contains(manifestId)
                    )
        }

        fun isTrashAlbum(albumId: String): Boolean {
            return albumId == FolderType.TRASH.id || albumId == FolderType.SECONDARY_TRASH.id
        }
    }

}
