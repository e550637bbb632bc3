/*
 * Runs the lock-screen settings screen. It reads stored settings into the view when built, and
 * turns each user action into a settings write, a view update and an analytics event. Toggles flip
 * a boolean in lockScreenSettings and then show the new value. The face-down lock action is stored
 * together with an intent and a label, and updateTitle shows them. Choosing a new lock type opens
 * a PinEntryScreen whose SubmitCallback sends the PIN to the API, rewrites the stored passwords
 * and lock type only on a successful response, and keeps the request in subscription so
 * disposeSubscription can cancel it.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class LockScreenPresenter2(private val activity: PrivateActivity,
                           private val view: LockSettingsView,
                           private val lockScreenSettings: PinPreferences = App.eventLogger,
                           private val passwordStorage: PinPreferences2 = App.morpheusConfig,
                           private val legacyPasswordStorage: PasswordStore = App.dataStore,
                           private val analytics: AnalyticsDispatcher = App.appConfig) {
    /**
     * Written by SubmitCallback when a PIN is submitted, and holds only the latest save request.
     */
    private var subscription: Disposable? = null

    /**
     * Pushes every stored value to the view before the user can act, so the screen matches saved
     * settings from the start; no analytics are sent here.
     */
    init {
        bindLockTypeText()
        updateBiometricAvailability()
        updateTitle()
        view.setHidden(lockScreenSettings.isHideTouches)
        view.setToggled(lockScreenSettings.isFingerPin)
        view.setChecked2(lockScreenSettings.isPinTimeout)
    }

    /**
     * Does nothing if no PIN save has been started, because subscription is still null.
     */
    fun disposeSubscription() {
        subscription?.dispose()
    }

    fun trackOpenedScreen() {
        analytics.trackEventSimple(AnalyticsEvents.viewLockSettings)
    }

    /**
     * Builds the face-down subtitle from the action label plus the intent label. For example, an
     * OPEN_APP action with the label "Maps" shows the action label followed by " - Maps". For
     * CLOSE_APP the suffix is left off, even if an intent label is still stored from an earlier
     * choice.
     */
    private fun updateTitle() {
        view.setEnabled6(lockScreenSettings.isFaceDownLock)
        val intentLabel = lockScreenSettings.faceDownLockIntentLabel
        var action = FaceDownLockDetector.getActionLabel(activity, lockScreenSettings.faceDownLockAction)
        if (intentLabel != null && lockScreenSettings.faceDownLockAction != "CLOSE_APP") {
            action += " - $intentLabel"
        }
        view.showMessage(action)
    }

    private fun updateBiometricAvailability() {
        view.setSelected(BiometricSupport.isAvailable())
    }

    private fun bindLockTypeText() {
        val lockType = lockScreenSettings.lockType
        view.showLockTypeTitle(lockType.string)
        view.showTypeTitle(lockType.changeString)
    }

    /**
     * A null type falls back to the currently stored lock type. Each call returns a new map, so
     * callers may change it.
     */
    private fun buildAnalyticsParams(type: LockType2? = null): MutableMap<String, Any> {
        val lockType = type ?: lockScreenSettings.lockType
        return mutableMapOf(
                "type" to lockType.name,
                "from" to "lockscreen_settings"
        )
    }

    /**
     * The default is read when the call is made, so it reports whatever lock type is stored at
     * that moment.
     */
    fun trackLockTypeSelected(lockType: LockType2 = lockScreenSettings.lockType) {
        analytics.dispatchEvent(AnalyticsEvents.lockChangePinComplete, buildAnalyticsParams(lockType))
    }

    fun trackLockTypeShown(lockType: LockType2 = lockScreenSettings.lockType) {
        analytics.dispatchEvent(AnalyticsEvents.lockChangePinStart, buildAnalyticsParams(lockType))
    }

    /**
     * Only CLOSE_APP is stored right away. OPEN_APP and OPEN_WEB just open a view step, and the
     * action is stored later by selectOpenAppAction or selectOpenWebAction. Until then,
     * updateTitle shows the previous action. Any other string only refreshes the view and sends
     * the event.
     */
    fun onActionSelected(newAction: String) {
        view.showLockScreen2()
        when (newAction) {
            "CLOSE_APP" -> lockScreenSettings.faceDownLockAction = newAction
            "OPEN_APP" -> view.showOptions()
            "OPEN_WEB" -> view.clearSelection()
        }
        updateTitle()

        App.appConfig.trackEvent(AnalyticsEvents.settingsFacedownLockAction, "type" to newAction)
    }

    /**
     * Does nothing while face-down lock is off.
     */
    fun showActionChoices() {
        if (!lockScreenSettings.isFaceDownLock)
            return
        view.showSingleChoice(arrayOf("CLOSE_APP", "OPEN_APP", "OPEN_WEB"), lockScreenSettings.faceDownLockAction)
    }

    /**
     * The app id becomes the intent and the app label becomes the suffix shown by updateTitle.
     */
    fun selectOpenAppAction(info: AppInfo3) {
        lockScreenSettings.faceDownLockAction = "OPEN_APP"
        lockScreenSettings.faceDownLockIntent = info.appId
        lockScreenSettings.faceDownLockIntentLabel = info.appLabel
        updateTitle()
    }

    /**
     * App.lockGuard.refresh is called after the new flag is written.
     */
    fun toggleVisibility() {
        lockScreenSettings.isFaceDownLock = !lockScreenSettings.isFaceDownLock
        val enabled = lockScreenSettings.isFaceDownLock
        view.setEnabled6(enabled)
        App.lockGuard.refresh()

        if (enabled) {
            App.appConfig.trackEventSimple(AnalyticsEvents.settingsFacedownLockOn)
        } else {
            App.appConfig.trackEventSimple(AnalyticsEvents.settingsFacedownLockOff)
        }
    }

    /**
     * The URL serves as both intent and label, so the subtitle ends with " - " and the URL.
     */
    fun selectOpenWebAction(url: String) {
        lockScreenSettings.faceDownLockAction = "OPEN_WEB"
        lockScreenSettings.faceDownLockIntent = url
        lockScreenSettings.faceDownLockIntentLabel = url
        updateTitle()
    }

    /**
     * The toggle and its event live in the block handed to launchUpgrade for TOUCHID; this method
     * changes nothing directly.
     */
    fun onTouchIdClicked() {
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature2.TOUCHID) {
            lockScreenSettings.isFingerPin = !lockScreenSettings.isFingerPin
            view.setToggled(lockScreenSettings.isFingerPin)

            if (lockScreenSettings.isFingerPin) {
                App.appConfig.trackEventSimple(AnalyticsEvents.settingsFingerPinOn)
            } else {
                App.appConfig.trackEventSimple(AnalyticsEvents.settingsFingerPinOff)
            }
        }
    }

    fun toggleSecureFlag() {
        lockScreenSettings.isHideTouches = !lockScreenSettings.isHideTouches
        view.setHidden(lockScreenSettings.isHideTouches)

        if (lockScreenSettings.isHideTouches) {
            App.appConfig.trackEventSimple(AnalyticsEvents.settingsHideTouchesOn)
        } else {
            App.appConfig.trackEventSimple(AnalyticsEvents.settingsHideTouchesOff)
        }
    }

    /**
     * The same type only reopens the prompt. With a fake PIN set, the view is told the new type
     * without any PIN entry or save. Only other cases open the PIN entry dialog.
     */
    fun onLockTypeSelected(newType: LockType2) {
        if (lockScreenSettings.lockType == newType) {
            view.showSetPasswordPrompt()
        } else if (lockScreenSettings.isFakePin) {
            view.showSetPasswordPrompt()
            view.setLockType(newType)
        } else {
            showLockTypeDialog(newType)
        }
    }

    fun onPinTimeoutClicked() {
        // As with Touch ID, the flag is flipped only inside the block passed to launchUpgrade for
        // PIN_TIMEOUT.
        UpgradeDialogLauncher.launchUpgrade(activity, PremiumFeature2.PIN_TIMEOUT) {
            lockScreenSettings.isPinTimeout = !lockScreenSettings.isPinTimeout
            val enabled = lockScreenSettings.isPinTimeout
            App.appConfig.trackEvent(AnalyticsEvents.enabledPinTimeout, "enabled" to if (enabled) "yes" else "no")

            view.setChecked2(enabled)
        }
    }

    /**
     * Sends changePinType and then lockChangePinStart. The LockType2 is mapped to LockType by id,
     * falling back to PIN. The callback is set before the screen is attached.
     */
    fun showLockTypeDialog(newType: LockType2) {
        analytics.trackEvent(AnalyticsEvents.changePinType, "type" to newType.name, "from" to "lockscreen_settings")
        trackLockTypeShown(newType)
        val screen = PinEntryScreen(activity,
                lockScreenSettings = App.settings.lockPreferences,
                lockType = LockType.fromId(newType.id) ?: LockType.PIN,
                theme = App.accountStore.themePreferences.getTheme(),
                logoGrayscale = DrawableIds.lockScreenBackground,
                trackConfirmPin = {
                    App.appConfig.dispatchEvent(AnalyticsEvents.confirmPin, buildAnalyticsParams(newType))
                },
                trackPinMismatch = {
                    App.appConfig.dispatchEvent(AnalyticsEvents.createPinMismatch, buildAnalyticsParams(newType))
                },
                trackChangePinType = { analytics.trackEvent(AnalyticsEvents.changePinType, "type" to it.name, "from" to "lockscreen_settings") })

        screen.setInputType(LockType.fromId(newType.id) ?: LockType.PIN)
        screen.callback = SubmitCallback(screen, this, newType)
        view.attachToRoot(screen.rootLayout, screen)
    }


    /**
     * Nested, so it can reach the presenter's private stores, view and subscription.
     */
    class SubmitCallback(private val screen: PinEntryScreen,
                         private val presenter: LockScreenPresenter2,
                         private val lockType: LockType2): BaseLockScreenView.LockListener {
        /**
         * Nothing happens per keystroke; all work starts on submit.
         */
        override fun onEntryChanged(entry: String) {
        }

        /**
         * The Disposable is kept in presenter.subscription rather than dropped, so the request
         * runs off the main thread while results come back on it.
         */
        @SuppressLint("CheckResult")
        override fun onEntrySubmitted(entry: String) {
            screen.showInput()
            val single = App.apiClient.saveRealPin(entry, screen.lockType)
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(AndroidSchedulers.mainThread())

            presenter.subscription = single.subscribeBy(
                    onError = {
                        screen.hideError()
                    },
                    onSuccess = { resp ->
                        // The legacy store and everything after this are written only when the
                        // response reports success.
                        if (!resp.isSuccessful()) {
                            // A failed request and an unsuccessful response end the same way: the
                            // error is hidden and no setting is written.
                            screen.hideError()
                            return@subscribeBy
                        }
                        presenter.legacyPasswordStorage.savePassword("")
                        presenter.lockScreenSettings.lockType = LockType2.findById(screen.lockType.id) ?: LockType2.PIN
                        presenter.passwordStorage.setNewRealPassword(entry)
                        presenter.view.showSetPasswordPrompt()
                        presenter.view.hideOptions()
                        if (presenter.lockScreenSettings.isFakePin) {
                            // Clearing the fake PIN flag, together with emptying both fake
                            // password stores below, means a fake PIN set earlier does not outlive
                            // a new real PIN. The stored lock type comes from screen.lockType,
                            // while the analytics use the lockType given to this callback.
                            presenter.lockScreenSettings.isFakePin = false
                        }
                        presenter.legacyPasswordStorage.saveFakePassword(null)
                        presenter.passwordStorage.setNewFakePassword("")
                        presenter.view.dismissPrompt()
                        presenter.bindLockTypeText()
                        presenter.trackLockTypeSelected(lockType)

                        App.appConfig.dispatchEvent(AnalyticsEvents.setPin, presenter.buildAnalyticsParams(lockType))
                    })
        }

        /**
         * Back closes the options and restores the prompt, but it neither saves anything nor
         * disposes a pending request.
         */
        override fun onBackPressed() {
            presenter.view.hideOptions()
            presenter.view.showSetPasswordPrompt()
        }
    }

    /**
     * The ordinal is used as the selected index, which matches the order of values().
     */
    fun showLockTypes() {
        view.showLockChoice(LockType2.values(), lockScreenSettings.lockType.ordinal)
    }
}
