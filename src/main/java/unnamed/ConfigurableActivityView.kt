package unnamed

import androidx.appcompat.app.AppCompatActivity

class ConfigurableActivityView(
    private val activity: AppCompatActivity,
    private val config: PinUnlockScreen
) : LockScreenDialog<PinLockView, PinUnlockScreen, PinLockPresenter>(activity, config) {
    override fun createContentView(): PinUnlockPresenter =
        PinUnlockPresenter(this, activity, config, ActivityNavigator(activity))

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val style = config.lockStyle?.name
        // Bars are restyled only for a named, non-default lock style; a null lockStyle skips this.
        // Dark bars are used when the style is not light.
        if (style != null && style != "default") {
            val dark = !config.lockStyle.isLight
            presenter.applyStatusBar(dark, false)
            presenter.applyNavigationBar(dark, false)
        }
    }
}
