package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.galtetor.app.App

/**
 * The calculator secret door at the lock: a working calculator covers the lock screen, and a long
 * press on its logo reveals the PIN entry, whose results go to the lock's listener.
 */
class Calculator(private val activity: Activity, lockScreenSettings: PinPreferences) {

    private val container = FrameLayout(activity)

    private val lockScreen = LockScreenView2(
        activity,
        checkFakePin = lockScreenSettings.isFakePin,
        theme = Theme.DEFAULT,
        logo = DrawableIds.lockBackgroundDefault,
        commonLogin = App.apiClient,
        analytics = App.appConfig,
        passwordStorage = App.pinPreferences,
        accountPinActions = AccountPinActions(
            App.accountStore.accountManifests.manifestV2.createAccountAuth(),
            App.httpClient,
            App.instance,
            DebugFlags.isDebug()
        ),
        lockScreenSettings = lockScreenSettings,
        buildConfigApplicationId = "com.getkeepsafe.morpheus",
        isDebug = DebugFlags.isDebug(),
        from = "calculator"
    )

    private val calculator = CalculatorFragment(activity, false, "unlock").apply {
        setOnEnableListener {
            container.removeAllViews()
            container.addView(lockScreen.rootLayout)
        }
        attach(container, LayoutInflater.from(activity))
    }

    fun setResultListener(listener: BaseLockScreenView.ResultListener) {
        lockScreen.callback = listener
    }

    fun getLockContainer(): LockScreenView2 = lockScreen

    fun getLockView(): View = container
}
