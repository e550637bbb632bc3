/*
 * A lock-screen content view that is also its own InputMethodConfirmView. It builds its
 * PinSetupPresenter from App.settings and App.appConfig, and shows a themed confirmation dialog
 * when asked to confirm a lock input method change.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.galtetor.app.App

class ConfirmInputMethodPresenter(
        activity: AppCompatActivity,
        private val inputMethod: LockType,
        val config: PinChangeDialog,
        navigator: ScreenNavigator)
    : BaseLockScreenContentView<InputMethodConfirmView, PinChangeDialog, PinSetupPresenter>(
        null, activity, navigator), InputMethodConfirmView {

    override fun createPresenter() = PinSetupPresenter(
                inputMethod,
                App.settings.accountPinSync,
                App.settings.lockPreferences,
                config,
                App.appConfig)

    override fun confirmInputMethod(inputMethod: LockType, onConfirm: () -> Unit) {
        val themedContext = ContextThemeWrapper(activity,
                ThemeResources.dialogTheme)

        (AlertDialogBuilder(themedContext)
                .withTitle(StringIds.confirmInputMethodTitle)
                .withMessage(StringIds.confirmInputMethodMessage)
                .setNegativeButton(StringIds.cancel, null)
                .setPositiveButton(StringIds.ok) { di, which ->
                    onConfirm() }).createAndShowSafely()
    }
}
