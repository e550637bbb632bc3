/*
 * Handles first-time password setup. At construction it either redirects to the front door, when a
 * legacy or new password already exists, or builds a PIN entry screen. Submitted entries are saved
 * through the API client on the io scheduler, and the reply is handled on the main thread. The
 * subscription is kept so dispose can cancel it. Analytics events carry the lock type and the
 * construction source.
 */
package unnamed

import android.content.Intent
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.lockscreen.setpassword.PasswordSetActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Response

class PasswordSetPresenter(view: PasswordSetActivity,
                           settings: PinPreferences,
                           passwordStorage: PinPreferences2,
                           legacyPasswordStorage: PasswordStore,
                           fromLogin: Boolean,
                           source: String) {

    /**
     * Kept as fields because the response handler and buildEventParams read them after
     * construction.
     */
    private val settings: PinPreferences
    private val source: String
    lateinit var lockScreenContainer: PinEntryScreen
        private set

    init {
        this.settings = settings
        this.source = source

        // Redirects when either the legacy or the new password is non-empty;
        // lockScreenContainer then stays uninitialized, and reading it throws.
        if (legacyPasswordStorage.getPassword().isNotEmpty() || passwordStorage.getNewRealPassword().isNotEmpty()) {
            // A password is already set, go to front door
            view.startActivity(FrontDoorActivity.createIntent(view))
            view.finish()
        } else {
            val logo = DrawableIds.setPasswordIcon
            val theme = App.accountStore.themePreferences.getTheme()
            val pinPreferences = App.settings.lockPreferences
            // Start and cancel events report the stored lock type; a type selection maps the
            // chosen LockType to LockType2 by id, falling back to PIN when no id matches.
            lockScreenContainer = PinEntryScreen(view, PinEntryScreen.DefaultPinVerifier(), null, false, false, pinPreferences, pinPreferences.lockType,
                    theme, logo, { trackLockStarted() }, { trackLockCancelled() },
                    { lockType: LockType -> trackLockTypeSelected(LockType2.findById(lockType.id) ?: LockType2.PIN)})
            lockScreenContainer.callback = object : BaseLockScreenView.ResultListener {
                override fun onEntrySubmitted(entry: String) {
                    lockScreenContainer.showInput()
                    // Stored so dispose can cancel an in-flight save; the request runs on the io
                    // scheduler while the reply is observed on the main thread, where the views
                    // are updated.
                    disposable = App.apiClient.saveRealPin(entry, lockScreenContainer.lockType)
                            .subscribeOn(SchedulerProvider.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onError = ::onFailure,
                                    onSuccess = { response -> handleResponse(entry, response) })
                }

                override fun onBackPressed() {
                    // Back sends the user to the home screen in a new task and finishes this
                    // activity, rather than returning to an earlier screen.
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.startActivity(intent)
                    view.finish()
                    PrivateActivity.setPendingUnlockIfIdle()
                }

                override fun onEntryAdded(entry: String) {
                    App.appConfig
                            .logEvent(AnalyticsEvents.createPinMismatch)
                }

                // Any request error only calls hideError; nothing is saved.
                private fun onFailure(e: Throwable) {
                    lockScreenContainer.hideError()
                }

                private fun handleResponse(password: String, response: Response<*>) {
                    // On a successful response the new password replaces the legacy one: the
                    // legacy password is overwritten with an empty string, the fake password is
                    // cleared, the fake-PIN flag is reset and the lock type is stored, with PIN as
                    // the fallback.
                    if (response.isSuccessful) {
                        legacyPasswordStorage.savePassword("")
                        App.updateCachedValue(password)
                        passwordStorage.setNewRealPassword(password)
                        this@PasswordSetPresenter.settings.isFakePin = false
                        legacyPasswordStorage.saveFakePassword(null)
                        this@PasswordSetPresenter.settings.lockType = LockType2.findById(lockScreenContainer.lockType.id) ?: LockType2.PIN
                        view.showRedirectDialog()
                        App.appConfig.logEvent(AnalyticsEvents.createPin)
                        if (fromLogin) {
                            App.appConfig.logEvent(AnalyticsEvents.welcomeLogIn)
                        }
                    } else if (response.code() == 409) {
                        view.showLockTypeTitle(lockScreenContainer, lockScreenContainer.lockType)
                    } else {
                        view.showDefaultTitle(lockScreenContainer)
                    }
                }
            }
        }
    }

    /**
     * Declared after the init block, so this null initializer runs after init; the field is only
     * assigned later, from the submit callback.
     */
    private var disposable: Disposable? = null

    private fun trackLockStarted() {
        App.appConfig
            .logEventWithParams(AnalyticsEvents.confirmPin, buildEventParams(lockType = null) )
    }

    private fun trackLockCancelled() {
        App.appConfig
            .logEventWithParams(AnalyticsEvents.createPinMismatch, buildEventParams(lockType = null) )
    }

    private fun trackLockTypeSelected(lockType: LockType2) {
        App.appConfig
            .logEventWithParams(AnalyticsEvents.changePinType, buildEventParams(lockType))
    }

    /**
     * For example, buildEventParams(null) puts the stored lock type's name under "type", and the
     * construction source under "from".
     */
    fun buildEventParams(lockType: LockType2? = null): Map<String, Any> {
        return mutableMapOf("type" to (lockType ?: settings.lockType).name, "from" to source)
    }

    /**
     * Disposes the pending password request.
     */
    fun dispose() {
        // Does nothing if no entry was ever submitted, because the field is still null.
        disposable?.dispose()
    }
}
