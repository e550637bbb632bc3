/*
 * Confirmation dialog for emptying the trash of the real vault, built on the MVP dialog base.
 * newInstance stores the item count in the arguments. onCreateDialog reads that count lazily to
 * fill the message, and both buttons forward the choice to the presenter. close, required by
 * CloseableView, dismisses the dialog.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.galtetor.app.App

class EmptyTrashDialog : BaseMvpDialogFragment<CloseableView, EmptyTrashPresenter>(), CloseableView {
    companion object {
        fun newInstance(trashItemCount: Int): EmptyTrashDialog {
            return EmptyTrashDialog().apply {
                arguments = Bundle().apply {
                    putInt(TRASH_ITEM_COUNT, trashItemCount)
                }
            }
        }

        private const val TRASH_ITEM_COUNT = "TRASH_ITEM_COUNT"
    }

    private val trashItemCount: Int by lazy {
        // Missing arguments or a missing key fall back to zero.
        arguments?.getInt(TRASH_ITEM_COUNT, 0) ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val binding = EmptyTrashBinding.inflate(layoutInflater)
        with(binding) {
            message.setText(context.getStringFormatted(R.string.partialDeleteMessageNew, trashItemCount))
            with(this.title) {
                setText(context.getStringRes(R.string.emptyTrashTitle))
            }
        }
        return AlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setNegativeButton(R.string.cancel) { _, _ -> presenter.onDismissed() }
            .setPositiveButton(R.string.emptyTrashButton) { _, _ -> presenter.onEmptyTrashConfirmed() }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This also runs after either button press dismisses the dialog, so Cancel can reach
        // onDismissed twice.
        presenter.onDismissed()
    }

    override fun newPresenter() = EmptyTrashPresenter(App.settings.albumRepository.getAlbumStore(VaultType.REAL), App.appConfig)

    override fun close() = dismiss()
}
