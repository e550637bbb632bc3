/*
 * Shows a confirmation dialog for deleting one album, whose id is passed in through the fragment
 * arguments bundle and read lazily when the presenter is built with the repository from
 * App.settings. The positive button calls presenter.deleteAlbumAndClose(), and the presenter later
 * closes the screen through close().
 */
package unnamed

import android.app.Dialog
import android.os.Bundle

import com.galtetor.app.App

/**
 * Closes through dismiss() when the presenter asks the screen to close.
 */
class AlbumDeleteDialog : BaseMvpDialogFragment<ClosableScreen, AlbumPresenter2>(), ClosableScreen {
    companion object {
        fun newInstance(album: Album2): AlbumDeleteDialog {
            val dialog = AlbumDeleteDialog()
            val args = Bundle()
            // Fragment arguments are kept when Android recreates the fragment, so the id is still
            // there after recreation.
            args.putString("KEY_ALBUM_ID", album.id)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * If no id was stored, this is an empty string rather than null.
     */
    private val albumId: String by lazy {
        (arguments?.getString("KEY_ALBUM_ID") ?: "")
    }

    override fun newPresenter(): AlbumPresenter2 {
        return AlbumPresenter2(albumId, App.settings.albumRepository)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialogBuilder(requireContext())
                .withTitle(R.string.album_really_delete_header)
                .withMessage(R.string.album_really_delete_text)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.album_really_delete_confirm) { _, _ -> presenter.deleteAlbumAndClose() }
                .create()
    }

    override fun close() {
        dismiss()
    }
}
