/*
 * Shows a bottom sheet with two buttons that forward their clicks to an AnalyticsPresenter2. The
 * sheet is also the presenter's ClosableResource, so the presenter can close it through close().
 * Every dismissal reports an exit to the presenter.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class ActionDialog(activity: AppCompatActivity) : BasePresenterBottomSheet<ClosableResource, AnalyticsPresenter2>(activity), ClosableResource {
    private val binding = DialogActionBinding.inflate(layoutInflater)

    init {

        BottomSheetHelper.showInBottomSheet(this, binding.root)

        binding.firstButton.setOnClickListener(::onFirstButtonClick)
        binding.secondButton.setOnClickListener(::onSecondButtonClick)
        // Runs on every dismissal, including the dismiss() that close() performs, so trackExit
        // also follows closes made by the presenter.
        setOnDismissListener(::onDismissed)
    }

    private fun onFirstButtonClick(view: View) {
        presenter.completeAndClose()
    }

    private fun onSecondButtonClick(view: View) {
        presenter.closeView()
    }

    private fun onDismissed(di: DialogInterface) {
        presenter.trackExit()
    }

    override fun createPresenter(): AnalyticsPresenter2 {
        return AnalyticsPresenter2(App.appConfig)
    }

    override fun close() {
        dismiss()
    }
}
