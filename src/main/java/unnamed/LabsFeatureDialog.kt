/*
 * Shows an alert dialog describing one BrowserModeType feature, which is read from the fragment
 * arguments that newInstance sets. The first button calls presenter.confirm and the second calls
 * presenter.discardChanges. Any dismissal of the dialog reports trackDismissal to the presenter.
 * The presenter is built from the same feature, plus the labs manager from the app settings and
 * the app config.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.galtetor.app.App

class LabsFeatureDialog : BaseMvpDialogFragment<LabsFeatureView, LabFeaturePresenter>(), LabsFeatureView {
    lateinit var viewBinding: DialogLabsFeatureBinding

    /**
     * Read lazily on first use, so the arguments must already be set; a dialog created without
     * newInstance fails inside requireArguments.
     */
    val feature by lazy { readFeatureArgument(this) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewBinding = DialogLabsFeatureBinding.inflate(layoutInflater)
        viewBinding.apply {
            nameText.text = getString(feature.nameRes)
            descriptionText.text = getString(feature.descriptionRes)
            announcementImage.setImageResource(feature.announcementRes)
            firstButton.setOnClickListener { onFirstButtonClick(this@LabsFeatureDialog, it) }
            secondButton.setOnClickListener { onSecondButtonClick(this@LabsFeatureDialog, it) }
        }

        return AlertDialogBuilder(requireActivity())
            .setView(viewBinding.root)
            .create()
    }

    override fun close() {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal handling, so tracking happens whether the dialog closed
        // through close() or another route.
        presenter.trackDismissal()
    }

    override fun newPresenter(): LabFeaturePresenter {
        return LabFeaturePresenter(
            feature,
            App.settings.labsManager,
            App.appConfig
        )
    }

    companion object {
        fun newInstance(feature: BrowserModeType): LabsFeatureDialog {
            return LabsFeatureDialog().apply {
                val bundle = Bundle()
                // The key must match the one that readFeatureArgument reads back.
                bundle.putSerializable("labsFeature", feature)
                arguments = bundle
            }
        }

        private fun readFeatureArgument(fragment: LabsFeatureDialog) = fragment.requireArguments().getSerializable("labsFeature") as BrowserModeType

        private fun onFirstButtonClick(fragment: LabsFeatureDialog, view: View) {
            fragment.presenter.confirm()
        }

        private fun onSecondButtonClick(fragment: LabsFeatureDialog, view: View) {
            fragment.presenter.discardChanges()
        }
    }
}
