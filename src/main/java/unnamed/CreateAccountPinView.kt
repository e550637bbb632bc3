package unnamed

import android.app.Activity
import android.widget.FrameLayout
import com.galtetor.app.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The PIN step after a sister app's login (CreateAccountPinActivity): the new PIN is entered
 * twice, saved with the account and on this install, and then the host is told
 * (onFallbackSuccessfulListener). A failed save lets the user try again.
 */
class CreateAccountPinView(
    activity: Activity,
    accountStore: AppKeyManagerHub,
    private val prefs: LockPreferences,
    private val tracker: AnalyticsDispatcher,
    logoRes: Int,
    private val onFallbackSuccessfulListener: () -> Unit
) : FrameLayout(activity) {
    private var request: Disposable? = null
    private val screen = PinEntryScreen(
        activity,
        lockScreenSettings = prefs,
        theme = accountStore.themePreferences.getTheme(),
        logoGrayscale = logoRes,
        trackConfirmPin = { tracker.trackEventSimple(AnalyticsEvents.confirmPin) },
        trackPinMismatch = { tracker.trackEventSimple(AnalyticsEvents.createPinMismatch) },
        trackChangePinType = { tracker.trackEvent(AnalyticsEvents.changePinType, "type" to it.name) })

    init {
        addView(screen.rootLayout)
        screen.callback = object : BaseLockScreenView.ResultListener {
            override fun onEntrySubmitted(entry: String) = savePin(entry)
        }
    }

    private fun savePin(pin: String) {
        screen.showInput()
        val lockType = screen.lockType
        request = App.apiClient.saveRealPin(pin, lockType)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    App.updateCachedValue(pin)
                    App.morpheusConfig.setNewRealPassword(pin)
                    prefs.lockType = lockType
                    tracker.trackEventSimple(AnalyticsEvents.createPin)
                    onFallbackSuccessfulListener()
                } else {
                    screen.showErrorAndReset(context.getString(R.string.login_error_message))
                }
            }, { screen.showErrorAndReset(context.getString(R.string.login_error_message)) })
    }

    /** Drops a save still in flight (the host screen is paused). */
    fun onPause() {
        request?.dispose()
    }
}
