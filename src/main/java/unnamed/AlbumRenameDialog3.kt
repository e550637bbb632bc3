/*
 * Drives a two-stage album password prompt through AlbumUnlockPresenter. The first submission
 * calls unlockWithPassword. When the presenter calls onDismiss, the same open prompt is reset for
 * a new password, and later submissions call changePassword. onRetry shows a wrong-password error,
 * and close dismisses the prompt. Create it through newInstance so that the arguments bundle holds
 * the album id and label.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import com.galtetor.app.App

class AlbumRenameDialog3 : BaseMvpDialogFragment<DialogController, AlbumUnlockPresenter>(), DialogController {

    /**
     * These read lazily from the arguments bundle, and a missing argument falls back to an empty
     * string instead of null.
     */
    private val albumId: String by lazy { arguments?.getString(KEY_ALBUM_ID) ?: "" }
    private val albumName: String by lazy { arguments?.getString(KEY_ALBUM_NAME) ?: "" }

    /**
     * This is assigned in onCreateDialog, and every controller callback below assumes it already
     * exists.
     */
    lateinit var inputDialog: InputDialog

    /**
     * Selects which presenter call the positive button makes. Only onDismiss sets it, and only to
     * true.
     */
    private var isEditMode: Boolean = false

    /**
     * The presenter calls this after the unlock step. It turns the prompt into a new-password
     * prompt without closing it.
     */
    override fun onDismiss() {
        inputDialog.setMessage(getString(ResourceIds.enter_new_password))
        inputDialog.setPositiveText(ResourceIds.change_password)
        inputDialog.clearInput()
        inputDialog.showInputError(null)

        isEditMode = true
    }

    override fun newPresenter() = AlbumUnlockPresenter(albumId, App.settings.albumRepository, App.settings.albumLockManager)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        inputDialog = InputDialog.Builder(requireContext()).apply {
            setTitle(ResourceIds.change_password)
            setMessage(getString(ResourceIds.enter_album_password, albumName))
            setMandatory(true)
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            setPositiveButton(ResourceIds.ok) { password ->
                if (isEditMode) presenter.changePassword(password)
                else presenter.unlockWithPassword(password)
            }
            setNegativeText(ResourceIds.cancel)
        }.build()

        return inputDialog.dialog
    }

    override fun close() {
        inputDialog.dismiss()
    }

    override fun onRetry() {
        inputDialog.showInputError(getString(ResourceIds.incorrect_password))
    }

    companion object {
        private const val KEY_ALBUM_ID = "ALBUM_ID"
        private const val KEY_ALBUM_NAME = "ALBUM_NAME"

        fun newInstance(context: Context, album: Album2) = AlbumRenameDialog3().apply {
            arguments = Bundle().apply {
                putString(KEY_ALBUM_ID, album.id)
                putString(KEY_ALBUM_NAME, album.getDisplayLabel(context))
            }
        }
    }
}
