/*
 * Builds the delete-album confirmation; onConfirm and withSize return the builder for chaining and
 * must be called before create.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.galtetor.core.utilities.FileUtils

/** Asks before an album is deleted; the message tells how much its files take. */
class DeleteAlbumDialogBuilder(context: Context) : AlertDialogBuilder(context) {
    private var onConfirm: () -> Unit = {}
    /**
     * Shown formatted in the message; without withSize it reads as zero bytes.
     */
    private var size = 0L

    fun onConfirm(callback: () -> Unit): DeleteAlbumDialogBuilder = apply { onConfirm = callback }

    fun withSize(size: Long): DeleteAlbumDialogBuilder = apply { this.size = size }

    override fun create(): AlertDialog {
        setTitle(R.string.album_really_delete_header)
        setMessage("${context.getString(R.string.album_really_delete_text)} (${FileUtils.formatSize(size)})")
        setNegativeButton(R.string.cancel, null)
        // Only the confirm button runs the callback; cancel just closes the dialog.
        setPositiveButton(R.string.album_really_delete_confirm) { _, _ -> onConfirm() }
        return super.create()
    }
}
