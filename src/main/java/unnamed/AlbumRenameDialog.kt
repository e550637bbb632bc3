/*
 * Shows a password prompt for unlocking one album and passes the entered text to the presenter's
 * unlock. The album id and display label travel through fragment arguments set in newInstance. The
 * dialog built in onCreateDialog is kept so that close and release, the ManagedResource callbacks,
 * can dismiss it or mark the password as invalid.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import com.galtetor.app.App

class AlbumRenameDialog : BaseMvpDialogFragment<ManagedResource, AlbumPasswordPresenter>(), ManagedResource {

    /**
     * Set only in onCreateDialog, so calling close or release before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inputDialog: InputDialog
    /**
     * Read lazily from the arguments. A fragment not made through newInstance gets an empty id and
     * name.
     */
    private val albumId: String by lazy { arguments?.getString(ALBUM_ID) ?: "" }
    private val albumName: String by lazy { arguments?.getString(ALBUM_NAME) ?: "" }

    override fun newPresenter() = AlbumPasswordPresenter(albumId, App.settings.albumRepository, App.settings.albumLockManager)

    private fun onInputSubmitted(input: String) {
        presenter.unlock(input)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = InputDialog.Builder(requireContext())
            .setTitle(ResourceIds.unlockAlbum)
            .setMessage(getString(ResourceIds.unlockAlbumMessage, albumName))
            .setMandatory(true)
            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            .setPositiveButton(ResourceIds.unlockAlbum, ::onInputSubmitted)
            .setNegativeText(ResourceIds.cancel)
            .build()
        inputDialog = dialogView
        return dialogView.dialog
    }

    override fun close() {
        inputDialog.dismiss()
    }

    override fun release() {
        inputDialog.showInputError(getString(ResourceIds.invalidPassword))
    }

    companion object Factory {
        private const val ALBUM_ID = "ALBUM_ID"
        private const val ALBUM_NAME = "ALBUM_NAME"

        fun newInstance(context: Context, album: Album2): AlbumRenameDialog {
            val dialog = AlbumRenameDialog()
            dialog.arguments = Bundle().apply {
                putString(ALBUM_ID, album.id)
                putString(ALBUM_NAME, album.getDisplayLabel(context))
            }
            return dialog
        }
    }
}
