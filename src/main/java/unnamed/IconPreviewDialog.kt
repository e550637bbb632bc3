/*
 * A bottom-sheet dialog that previews an app icon and forwards select, cancel and dismiss events
 * to a presenter, which calls back close and setAppIcon.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class IconPreviewDialog(activity: AppCompatActivity, private val icon: AppIcon) : BasePresenterBottomSheet<AppIconDialog, AppIconPresenter2>(activity), AppIconDialog {
    private val binding = DialogIconPreviewBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)

        binding.selectButton.setOnClickListener { presenter.onIconSelected() }
        binding.cancelButton.setOnClickListener { presenter.onCancelClicked() }
        setOnCancelListener { presenter.onOtherClicked() }
    }

    override fun close() {
        dismissSafely()
    }

    override fun setAppIcon(icon: AppIcon) {
        binding.iconImage.setImageResource(icon.iconRes)
    }

    /**
     * Built from the given icon plus App's theme manager and app config.
     */
    override fun createPresenter() = App.let { AppIconPresenter2(icon, it.settings.appThemeManager, it.appConfig) }
}
