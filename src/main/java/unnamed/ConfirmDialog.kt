/*
 * A bottom sheet that inflates its layout at construction, shows it in the sheet and hands
 * close-button taps to its presenter, while close() dismisses the sheet.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class ConfirmDialog(activity: AppCompatActivity) : BasePresenterBottomSheet<ClosableResource3, AnalyticsViewPresenter>(activity), ClosableResource3 {

    private val binding = DialogBinding.inflate(layoutInflater).apply {

        BottomSheetHelper.showInBottomSheet(this@ConfirmDialog, root)
        closeButton.setOnClickListener { presenter.closeView() }
    }

    override fun close() {
        dismiss()
    }

    override fun createPresenter(): AnalyticsViewPresenter {
        return AnalyticsViewPresenter(App.appConfig)
    }
}
