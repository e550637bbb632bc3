/*
 * Shows a PIN unlock screen as a dialog over an activity. Its content is a PinUnlockPresenter
 * built from the activity, the config and an ActivityNavigator. Once attached, it tints the status
 * and navigation bars for any lock style other than "default".
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity

class ConfigurableActivityView(
    private val activity: AppCompatActivity,
    override val config: PinUnlockScreen
) : LockScreenDialog<PinLockView, PinUnlockScreen, PinLockPresenter>(activity, config) {
    override fun createContentView(): PinUnlockPresenter =
        PinUnlockPresenter(this, activity, config, ActivityNavigator(activity))

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val style = config.lockStyle?.id
        // A null style id or "default" leaves the bars untouched; otherwise dark is false unless
        // hasDarkStatusBar is exactly true.
        if (style != null && style != "default") {
            val dark = config.lockStyle?.hasDarkStatusBar == true
            getPresenter().applyStatusBar(dark, false)
            getPresenter().applyNavigationBar(dark, false)
        }
    }
}

/** The lock screen content this dialog shows, under the name it creates it by. */
typealias PinUnlockPresenter = AccessLockFragment
