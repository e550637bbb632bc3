package unnamed

import android.app.Dialog
import android.os.Bundle
import com.galtetor.app.App

/** Asks for a new album's name and creates the album in the vault given to [newInstance]. */
class AddAlbumDialog : BaseMvpDialogFragment<Releasable4, AddAlbumPresenter>(), Releasable4 {

    /** Read from the arguments, so it survives the fragment's recreation; the real vault if absent. */
    private val vaultType: DecoyMode by lazy {
        arguments?.getString(KEY_VAULT_TYPE)?.let { DecoyMode.valueOf(it) } ?: DecoyMode.REAL
    }

    private lateinit var inputDialog: InputDialog

    override fun newPresenter() = AddAlbumPresenter(vaultType, App.settings.albumRepository)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        inputDialog = InputDialog.Builder(requireContext())
            .setTitle(R.string.create_album)
            .setInputHint(ResourceIds.albumNameHint)
            .setNegativeText(ResourceIds.cancel)
            .setPositiveButton(R.string.create_album) { presenter.createAlbum(it) }
            .setMandatory(true)
            .setInputValidator { it.isNotBlank() }
            .build()
        return inputDialog.dialog
    }

    override fun close() {
        dismiss()
    }

    override fun release() {
        inputDialog.showInputError(getString(ResourceIds.albumNameError))
    }

    companion object {
        private const val KEY_VAULT_TYPE = "KEY_VAULT_TYPE"

        fun newInstance(vaultType: DecoyMode): AddAlbumDialog = AddAlbumDialog().apply {
            arguments = Bundle().apply { putString(KEY_VAULT_TYPE, vaultType.name) }
        }
    }
}
