/*
 * Shows an input dialog for an album and passes the entered text to the presenter's checkPassword.
 * The album id reaches the fragment through the arguments Bundle that newInstance fills, and
 * newPresenter reads that id. The fragment also serves as the ClosableResource2 view, so calling
 * close dismisses it.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import com.galtetor.app.App

class RenameAlbumDialog : BaseMvpDialogFragment<ClosableResource2, AlbumPresenter3>(), ClosableResource2 {
    /**
     * Becomes an empty string when there are no arguments or no stored id. Because it is lazy, the
     * first read fixes the value.
     */
    private val albumId by lazy { arguments?.getString(KEY_ALBUM_ID) ?: "" }
    private lateinit var inputDialog: InputDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = InputDialog.Builder(requireContext())
                .setTitle(R.string.rename_album_title)
                .setMessage(R.string.rename_album_message)
                .setInputHint(R.string.rename_album_hint)
                .setNegativeText(R.string.cancel)
                .setPositiveButton(R.string.rename_album_action) { albumName -> submitInput(albumName) }
                .setMandatory(true)
                .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // The built InputDialog is kept so that its dialog can be returned to the fragment
        // framework.
        inputDialog = dialogBuilder.build()

        return inputDialog.dialog
    }

    override fun newPresenter(): AlbumPresenter3 {
        // Reading albumId here triggers the lazy lookup, so the arguments must already be set, as
        // newInstance does.
        return AlbumPresenter3(albumId, App.settings.albumRepository, App.settings.albumLockManager, App.appConfig)
    }

    companion object {
        private const val KEY_ALBUM_ID = "KEY_ALBUM_ID"

        fun newInstance(album: Album2): RenameAlbumDialog {
            val fragment = RenameAlbumDialog()
            val args = Bundle().apply {
                putString(KEY_ALBUM_ID, album.id)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The parameter holds the text typed into the input field, not an album object.
     */
    private fun submitInput(album: String) {
        presenter.checkPassword(album)
    }

    override fun close() {
        dismiss()
    }
}
