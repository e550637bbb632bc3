/*
 * Shows a confirmation dialog for one album, whose id travels in the fragment arguments set by
 * newInstance. Each button forwards to an AlbumSharingPermissionPresenter built from that id, and
 * the presenter can dismiss the dialog through close.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.galtetor.app.App

class AlbumRemoveConfirmDialog : BaseMvpDialogFragment<ClosableResource2, AlbumSharingPermissionPresenter>(), ClosableResource2 {
    companion object {
        fun newInstance(albumId: String): AlbumRemoveConfirmDialog {
            val dialog = AlbumRemoveConfirmDialog()
            val args = Bundle()
            args.putString(ARGS_ALBUM_ID, albumId)
            dialog.arguments = args
            return dialog
        }

        /**
         * Falls back to an empty string when the arguments or the key are absent.
         */
        private fun readAlbumId(fragment: AlbumRemoveConfirmDialog) = fragment.arguments?.getString(ARGS_ALBUM_ID) ?: ""

        /**
         * The negative button asks the presenter to unshare the album asynchronously.
         */
        private fun onCancelClicked(fragment: AlbumRemoveConfirmDialog, di: DialogInterface, i: Int) {
            fragment.presenter.unshareAlbumAsync()
        }

        /**
         * The positive button asks the presenter to request notification permission.
         */
        private fun onDeleteClicked(fragment: AlbumRemoveConfirmDialog, di: DialogInterface, i: Int) {
            fragment.presenter.requestNotificationPermission()
        }

        private const val ARGS_ALBUM_ID = "ALBUM_ID"

    }

    /**
     * Reads the arguments only on first access, so the id must be read after newInstance has set
     * the arguments.
     */
    val albumIdLazy = lazy { readAlbumId(this) }
    private val albumId by albumIdLazy

    /**
     * This and setCancelable(false) on the builder stop back presses and outside taps from
     * dismissing the dialog, so the buttons or close must end it.
     */
    init {
        isCancelable = false
    }

    override fun newPresenter(): AlbumSharingPermissionPresenter {
        // The presenter needs an attached activity for its PermissionRequestManager, so creating
        // it while detached throws.
        val fragmentActivity = activity ?: throw IllegalStateException("activity is null")
        return AlbumSharingPermissionPresenter(albumId, PermissionRequestManager(fragmentActivity), App.settings.sharingRepository)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val dialog = AlertDialogBuilder(context)
            .setTitle(R.string.album_setting_remove_confirm_title)
            .setMessage(R.string.album_setting_remove_confirm_message)
            .setCancelable(false)
            .setNegativeButton(R.string.album_setting_remove_confirm_negative) { di, i ->
                onCancelClicked(this, di, i)
            }
            .setPositiveButton(R.string.album_setting_remove_confirm_positive) { di, i ->
                onDeleteClicked(this, di, i)
            }
        return dialog.create()
    }

    /**
     * Called by the presenter through ClosableResource2 to dismiss the dialog.
     */
    override fun close() {
        dismiss()
    }
}
