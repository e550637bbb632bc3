/*
 * Shows a bottom sheet whose two buttons hand off to a SharingQuotaPresenter: the primary button
 * calls logSharingOverQuota, the secondary calls closeView, and close dismisses the sheet.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity

class ActivityScreen(
    activity: AppCompatActivity
) : BasePresenterBottomSheet<ClosableView, SharingQuotaPresenter>(activity), ClosableView {
    override fun close() {
        dismissSafely()
    }

    override fun createPresenter(): SharingQuotaPresenter = SharingQuotaPresenter()

    /**
     * Declared above init so it is inflated before init reads it.
     */
    private val binding = ScreenBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)

        binding.primaryButton.setOnClickListener { presenter.logSharingOverQuota() }

        binding.secondaryButton.setOnClickListener { presenter.closeView() }
    }
}
