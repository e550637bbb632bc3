package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**
 * The calculator secret door at the lock: a working calculator covers the lock screen, and a long
 * press on its logo reveals the PIN entry, whose results go to the lock's listener.
 */
class Calculator(private val activity: Activity, @Suppress("UNUSED_PARAMETER") lockScreenSettings: PinPreferences) {

    private val container = FrameLayout(activity)

    /** The lock screen the scanner door builds, revealed here by the calculator's logo. */
    private val lockScreen = ContainerView(activity).presenter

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
