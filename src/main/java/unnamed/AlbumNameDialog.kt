/*
 * Password prompt for one album that passes the typed text to the presenter's unlockAlbum.
 * newInstance stores the album id and display label in the arguments, and the presenter is built
 * with that id. close dismisses the input dialog, and release keeps it open and shows the
 * incorrect-password message instead.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import com.galtetor.app.App

class AlbumNameDialog: BaseMvpDialogFragment<Releasable4, AlbumPasswordPresenter2>(), Releasable4 {
    /**
     * Lazy, so the bundle is read on first use after newInstance has set it; missing arguments
     * give an empty string.
     */
    private val albumId: String by lazy { readAlbumId(this) }
    private val albumName: String by lazy { readAlbumName(this) }
    /**
     * Set only in onCreateDialog, so close or release called before that throws.
     */
    private lateinit var inputDialog: InputDialog

    override fun newPresenter(): AlbumPasswordPresenter2 {
        return AlbumPasswordPresenter2(albumId, App.settings.albumRepository, App.settings.albumLockManager)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title embeds the album label, and the input is a mandatory password field whose OK
        // button sends the text through onInputSubmitted.
        inputDialog = InputDialog.Builder(requireContext())
            .setTitle(getString(R.string.collection_f_share_unlock_password, albumName))
            .setMessage(R.string.library_b_folder_validate_unlock_subtitle)
            .setMandatory(true)
            .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            .setPositiveButton(R.string.general_ok) { onInputSubmitted(this, it) }
            .setNegativeText(R.string.general_cancel)
            .build()
        return inputDialog.dialog
    }

    override fun close() = inputDialog.dismiss()

    override fun release() {
        inputDialog.showInputError(getString(R.string.vault_f_password_incorrect))
    }

    companion object {
        fun newInstance(context: Context, album: Album2): AlbumNameDialog {
            return AlbumNameDialog().apply {
                arguments = Bundle().apply {
                    putString("ALBUM_ID", album.id)
                    putString("ALBUM_NAME", album.getDisplayLabel(context))
                }
            }
        }
        private fun readAlbumName(dialog: AlbumNameDialog): String = dialog.arguments?.getString("ALBUM_NAME") ?: ""
        private fun readAlbumId(dialog: AlbumNameDialog): String = dialog.arguments?.getString("ALBUM_ID") ?: ""

        private fun onInputSubmitted(dialog: AlbumNameDialog, input: String) {
            dialog.presenter.unlockAlbum(input)
        }
    }
}
