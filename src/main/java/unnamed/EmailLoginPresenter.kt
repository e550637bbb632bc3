/*
 * Drives the email login screen: binding prefills or focuses the email field and logs a view
 * event, and submitting validates the address, registers the device through AccountApi and moves
 * on to the access-code screen. The submit chain starts from accountManifestSingle, writes the
 * email into the manifest, sends the registration and sets the login stage only after success.
 * Failures are logged and sorted into account-not-found, connectivity and support cases. Every
 * view call goes through the nullable view reference, so none of them run while it is null.
 */
package unnamed

import android.content.Context
import com.getkeepsafe.core.android.api.ApiException
import io.reactivex.Single
import okhttp3.OkHttpClient
import java.net.UnknownHostException

/**
 * Presenter for handling email-based login flow.
 *
 * @param from where the user came from, reported to analytics
 * @param presetEmail an email may be preset on the login form
 */
class EmailLoginPresenter(
    private val from: String?,
    private val presetEmail: String?,
    private val applicationContext: Context,
    private val onboardingConfiguration: OnboardingConfiguration,
    private val httpClient: OkHttpClient,
    private val analytics: Analytics,
    private val accountManifestSingle: Single<AccountManager2>,
    private val connectivity: ConnectivityObserver,
    private val emailValidator: EmailDomainMatcher
) : BasePresenter2<EmailLoginView>() {

    override fun bindView(view: EmailLoginView) {
        super.bindView(view)
        // Clears a spinner left from an earlier submit, because on success the presenter navigates
        // away without turning loading off.
        view.setLoading(false)

        // A blank preset such as "  " counts as absent, so the field gets focus instead.
        if (!presetEmail.isNullOrBlank()) {
            view.setPresetEmail(presetEmail)
        } else {
            view.focusEmailInput()
        }
        analytics.dispatchEvent(
            LoginEvents.VIEW_ACCOUNT_ENTER_EMAIL,
            mapOf("from" to from)
        )
    }

    fun showEmail(email: String) {
        view?.openSupportEmail(email)
    }

    fun navigateToLogin(email: String?) {
        // Hands the navigator two screens in order: the welcome screen, then the login screen that
        // the onboarding configuration builds for this email.
        navigator.navigateToAll(
            OnboardingWelcomeScreen(false),
            onboardingConfiguration.createScreen("login", email)
        )

        // The screen order is sent as one comma-joined string, so the list [a, b, c] becomes
        // "a,b,c".
        analytics.dispatchEvent(
            AnalyticsEvents.signupFlowStarted,
            mapOf(
                "from" to "login",
                "screens" to onboardingConfiguration.getScreenOrder().joinToString(",")
            )
        )
    }

    fun showDefaultState() {
        view?.focusEmailInput()
    }

    fun submitEmail(email: String) {
        // An empty string skips the validator, but it gets the same invalid-email error as a
        // rejected address.
        if (email.isEmpty()) {
            view?.showInvalidEmailError()
            return
        }

        if (!emailValidator.isValidEmail(email)) {
            view?.showInvalidEmailError()
            return
        }

        view?.setLoading(true)
        analytics.trackEventSimple(LoginEvents.ENTER_EMAIL_TO_LOGIN)

        // Nothing here runs until the subscribe below. The email is written into the manifest's
        // settings record inside flatMap before the request, so it stays set even if registration
        // fails.
        val recoverySingle = accountManifestSingle
            .flatMap { accountManifest ->
                accountManifest.settingsRecord.email = email
                val apiClient = AccountApi(
                    accountManifest.createAccountAuth(),
                    httpClient,
                    applicationContext,
                    DebugFlags.isDebug()
                )

                val appType = AppBrand.getInstance()
                    .endpointAppType()
                val accountId = accountManifest.unsyncedRecord.applicationId
                val pem = PlatformHelper.toPem(accountManifest.unsyncedRecord.publicKey)
                val signature = accountManifest.unsyncedRecord.deviceId
                val deviceId = DeviceInfo3.getDeviceName(applicationContext)
                val language = applicationContext.resources.configuration.locale.language

                // doOnSuccess sets the login stage to EMAIL_SUBMITTED only when the response
                // passes successOrThrowMapper without an error.
                apiClient.registerDevice(
                    accountId,
                    pem,
                    signature,
                    deviceId,
                    email,
                    language,
                    appType,
                    "com.getkeepsafe.morpheus"
                )
                    .map(successOrThrowMapper())
                    .doOnSuccess { accountManifest.unsyncedRecord.localState = LoginStage.EMAIL_SUBMITTED }
            }

        // The subscription is added to disposables. On success the presenter goes straight to the
        // access-code screen.
        recoverySingle.subscribeSingleTrackedWithCallbacks(
            disposables,
            { navigator.navigateTo(OnboardingAccessCode("login")) },
            { e ->
                ErrorLogger.log(
                    e,
                    "Error requesting access code"
                )

                // The branch order matters. An ApiException with status 440 takes the
                // account-not-found path even when the device is offline. Otherwise an
                // UnknownHostException or a lost connection shows the error dialog; a status of
                // 500 while offline, for example, lands here. Anything else shows the support
                // dialog, and loading is turned off in every case.
                if (e is ApiException && e.statusCode == 440) {
                    analytics.trackEventSimple(LoginEvents.ACCOUNT_NOT_FOUND_VIEW)
                    view?.showEmailError(email)
                } else if (e is UnknownHostException || !connectivity.isConnected()) {
                    view?.showErrorDialog()
                } else {
                    view?.showContactSupportDialog()
                }

                view?.setLoading(false)
            }
        )
    }

    fun updateSubmitEnabled(value: CharSequence) {
        // The button is enabled only when the trimmed text is non-empty, so " a " enables it and "
        // " disables it.
        view?.setForgotButtonEnabled(value.trim().isNotEmpty())
    }
}
