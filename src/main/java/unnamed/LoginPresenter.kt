/*
 * Drives an access-code login screen for an existing account. attachView fills in a preset code
 * and reports a view event. requestLogin registers this device through AccountApi and shows home
 * when done. submitAccessCode checks the code's length, logs in through a lazily built
 * AccountAuthService, validates the response and hands it to appInit, then picks the next screen
 * from account state and rewrite flags. Each step reads the account manifest from
 * accountManifestSingle, often by blocking, and the companion functions receive the presenter
 * explicitly so they can reach its fields and view.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.LoginResponseException
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import retrofit2.Response

class LoginPresenter constructor(
        private val from: String?,
        private val presetCode: String?,
        private val applicationContext: Context,
        private val appInit: RewriteManager,
        private val httpClient: OkHttpClient,
        private val commonLogin: CommonLoginSync,
        private val analytics: AnalyticsDispatcher,
        private val accountManifestSingle: Single<AccountManager2>,
        private val connectivity: ConnectivityObserver,
        private val appLock: AppLockManager
)
    : BasePresenter2<AuthFlowView>() {

    /**
     * Creation waits until apiClient is first read inside loginWithAccessCode, and createApiClient
     * then blocks on accountManifestSingle until the manifest is available.
     */
    private val lazyApiClient = LazyFactory.createSynchronizedLazy {
        createApiClient(this)
    }

    private val apiClient: AccountAuthService
        get() {
            return lazyApiClient.value
        }

    override fun attachView(view: AuthFlowView) {
        super.attachView(view)
        // A preset code is shown only when one was passed in; the loading state is shown in either
        // case.
        presetCode?.let(view::showVerificationCode)
        view.showLoading()
        analytics.dispatchEvent(LoginEvents.VIEW_ACCESS_CODE, mapOf("from" to from))
    }

    fun showAccessCode() {
        // blockingGet holds the calling thread until the manifest Single emits, and rethrows if
        // that Single fails.
        val accountManifest = accountManifestSingle.blockingGet()
        val accountEmail: String = accountManifest.settingsRecord.email
        view?.showEmail(accountEmail)
        analytics.trackEventSimple(LoginEvents.REQUEST_ACCESS_CODE_EMAIL_SUPPORT)
    }

    fun requestLogin() {
        analytics.trackEventSimple(LoginEvents.REQUEST_ACCESS_CODE_RESET)
        val view = this.view
        // Both outcome handlers, onLoginComplete and onLoginError, set busy back to false.
        view?.setBusy(true)

        // Registering with disposables ties this subscription to the presenter's disposable set;
        // the result of registerDevice is dropped and only completion or error reaches the
        // callbacks.
        subscribeCompletableTracked(
                accountManifestSingle.flatMapCompletable {
                    loginWithManifest(this, it)
                },
                disposables,
                { onLoginError(this, it) },
                { onLoginComplete(this) }
        )
    }

    fun submitAccessCode(activity: Activity, accessCode: String) {
        // An empty code makes no network call. Codes of one to three characters show an error, for
        // example "123", while "1234" or longer starts the login request.
        if (accessCode.isEmpty()) {
            view?.showSuccess()
        } else if (accessCode.length >= 4) {
            analytics.trackEventSimple(LoginEvents.VERIFY_ACCESS_CODE)
            // Only onAccessCodeLoginError clears this loading state again; the success path
            // navigates away or clears the input instead.
            view?.setLoadingState(true)
            accountManifestSingle.flatMap { loginWithAccessCode(this, accessCode, it) }.subscribeSingleTrackedWithCallbacks(
                    disposables,
                    { onAccessCodeLoginSuccess(this, activity, it) },
                    { onAccessCodeLoginError(this, it) }
            )
        } else {
            view?.showError()
        }
    }

    fun onAccessCodeChanged(value: CharSequence) {
        // Whitespace-only input counts as blank, so a code of spaces keeps the button disabled.
        view?.setButtonEnabled(!value.isBlank())
    }

    fun showAccessCodeError() {
        enabler.navigateToAll(OnboardingWelcomeScreen(false), OnboardingLoginRoute("access code error"))
    }

    companion object {
        private fun createApiClient(presenter: LoginPresenter): AccountAuthService {
            val httpClient = presenter.httpClient
            val accountManifest = presenter.accountManifestSingle.blockingGet()
            // The debug flag is passed to the service as its fallback-environment switch.
            val useFallbackEnv = DebugFlags.isDebug()
            return AccountAuthService(
                    httpClient,
                    useFallbackEnv,
                    accountManifest,
                    "com.getkeepsafe.morpheus",
                    presenter.applicationContext,
                    presenter.commonLogin)
        }

        /**
         * Registers the device with the unsynced record's application id, PEM-encoded public key
         * and device id, plus the device name, account email and locale language.
         * successOrThrowMapper decides which responses become errors, and ignoreElement drops the
         * response value.
         */
        private fun loginWithManifest(presenter: LoginPresenter, accountManifest: AccountManager2): Completable {
            return AccountApi(
                    accountManifest.createAccountAuth(),
                    presenter.httpClient,
                    presenter.applicationContext,
                    DebugFlags.isDebug())
                    .registerDevice(
                            accountManifest.unsyncedRecord.applicationId,
                            PlatformHelper.toPem(accountManifest.unsyncedRecord.publicKey),
                            accountManifest.unsyncedRecord.deviceId,
                            DeviceInfo3.getDeviceName(presenter.applicationContext),
                            accountManifest.settingsRecord.email,
                            presenter.applicationContext.resources.configuration.locale.language,
                            AppBrand.brand.endpointAppType(),
                            "com.getkeepsafe.morpheus")
                    .map(successOrThrowMapper())
                    .ignoreElement()
        }

        /**
         * Because handleLoginResponse runs in doOnSuccess, any exception it throws turns the
         * emission into an error, and that error is delivered to onAccessCodeLoginError rather
         * than to the success callback.
         */
        private fun loginWithAccessCode(presenter: LoginPresenter, accessCode: String, accountManifest: AccountManager2): SingleSource<Response<LoginResponse>> {
            return presenter.apiClient
                    .login(accessCode, AppBrand.brand.endpointAppType(), accountManifest.unsyncedRecord.applicationId, null)
                    .doOnSuccess { response: Response<LoginResponse> ->
                        handleLoginResponse(presenter, response)
                    }
        }

        private fun handleLoginResponse(presenter: LoginPresenter, response: Response<LoginResponse>) {
            val body = response.body()
            // A missing body or an invalid rewrite status is reported with the raw body text and
            // then rethrown as LoginResponseException, which fails the login Single.
            if (body == null || !body.isValidRewriteStatus()) {
                presenter.analytics.dispatchEvent(AnalyticsEvents.sysUnexpectedLoginResponse, mapOf(
                        "source" to "login",
                        "login response is null" to (body == null),
                        "rewrite status" to body?.rewrite_status,
                        "response body" to (body?.toString() ?: "null")))
                throw LoginResponseException(body)
            }

            // onLogin is started and not awaited, so the success analytics below are sent
            // regardless of its outcome.
            presenter.appInit.onLogin(body).subscribe()

            presenter.analytics.dispatchEvent(AnalyticsEvents.loginSuccess, mapOf(
                    "source" to "code verification",
                    "retention" to (body.retention_experiment ?: "none"),
                    "rewrite status" to (body.rewrite_status ?: "none"),
                    "tracking id" to body.tracking_id,
                    "boot flag set" to App.instance2.rewriteManager.hasRewriteFlag(),
                    "boot flag value" to App.instance2.rewriteManager.shouldUseRewrite("CodeVerification")))
        }

        private fun onAccessCodeLoginSuccess(presenter: LoginPresenter, activity: Activity, response: Response<LoginResponse>) {
            presenter.analytics.trackLogin(true)

            presenter.appInit.onLoginComplete().subscribe()

            // No user id, no account email and no stored password mark an account with no local
            // credentials; the rewrite flag then decides between the set-password screen and just
            // clearing the input.
            if (TextUtils.isEmpty(App.accountStore.getUserId()) && App.accountStore.accountManifests.manifestV2.settingsRecord.email.isEmpty() && App.dataStore.getPassword().isEmpty()) {
                if (presenter.appInit.shouldUseRewrite("onLogin password set")) {
                    presenter.enabler.navigateTo(SetPasswordScreen(true, true, "login"))
                } else {
                    presenter.view?.clearInput()
                }
            } else {
                presenter.analytics.trackEventSimple(AnalyticsEvents.welcomeLogIn)
                // For an account that already has credentials, the rewrite flag chooses between
                // unlocking and opening MainScreen directly or delegating to openNextScreen.
                if (presenter.appInit.shouldUseRewrite("onLogin redirect to main")) {
                    presenter.appLock.unlock()
                    presenter.enabler.navigateTo(MainScreen())
                } else {
                    presenter.appInit.openNextScreen(activity, "VerifyCode", true)
                }
            }
        }

        private fun onAccessCodeLoginError(presenter: LoginPresenter, error: Throwable) {
            Logger.ErrorLogger.log(error, "Error logging in with access code")
            presenter.view?.setLoadingState(false)
            // Branches are tested in order and the first match wins, so the connectivity check
            // only runs for errors not matched above. For example, an ApiException with status 500
            // shows hideProgress while offline and navigateToLogin(false) while online.
            when {
                error is AuthenticationRequiredException -> {
                    // Clears the common login data and the rewrite flag, then blocks to sync the
                    // manifest, all before the retry prompt is shown.
                    presenter.commonLogin.deleteCommonLoginData(App.instance2)
                    presenter.appInit.invalidateRewriteFlag("VerifyCodeActivity")
                    presenter.accountManifestSingle.blockingGet().sync()

                    presenter.analytics.trackEventSimple(AnalyticsEvents.existingDataFoundView)
                    presenter.view?.showRetry()
                }
                error is ApiException && error.statusCode == 403 -> presenter.view?.showEmpty()
                error is ApiException && error.statusCode == 400 -> presenter.view?.showDialog()
                error is ApiException && error.statusCode == 406 -> presenter.view?.showSending()
                error is IllegalStateException -> presenter.view?.navigateToLogin(true)
                error is UnknownHostException || !presenter.connectivity.isConnected() -> presenter.view?.hideProgress()
                else -> presenter.view?.navigateToLogin(false)
            }
        }

        private fun onLoginComplete(presenter: LoginPresenter) {
            val view = presenter.view
            view?.setBusy(false)
            view?.showHome()
        }

        private fun onLoginError(presenter: LoginPresenter, error: Throwable) {
            presenter.view?.setBusy(false)
            presenter.view?.navigateToLogin(false)
            // API errors report their status code, class name and message. Any other error reports
            // -2 in place of a status code, along with its message.
            if (error is ApiException) {
                presenter.analytics.trackLogin(false, error.statusCode, error.javaClass.name, error.message)
            } else {
                presenter.analytics.trackLogin(false, -2, errorMessage = error.message)
            }
        }
    }
}
