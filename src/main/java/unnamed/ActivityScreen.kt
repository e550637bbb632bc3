package unnamed

import androidx.appcompat.app.AppCompatActivity

class ActivityScreen(
    activity: AppCompatActivity
) : BasePresenterBottomSheet<ClosableView, SharingQuotaPresenter>(activity), ClosableView {
    override fun close() {
        dismissSafely(this)
    }

    override fun createPresenter(): SharingQuotaPresenter = SharingQuotaPresenter()

    private val binding = ScreenBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)

        binding.primaryButton.setOnClickListener { presenter.onPrimaryClick() }

        binding.secondaryButton.setOnClickListener { presenter.onSecondaryClick() }
    }
}
