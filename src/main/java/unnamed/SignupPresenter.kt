/*
 * Drives an email signup screen from local checks through the account signup call to the next
 * onboarding step. On attach, the view is prepared from any preset email. submitEmail runs local
 * checks first and then calls the auth service. A success stores any PIN, updates the shared
 * signupDetails from the account manifest and hands off in finishSignup. Each failure is turned
 * into a view message and a tracked error code. The accountManifestSingle is read several times,
 * and its unsynced record is both read and changed along the way.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.SignupResponseException
import com.getkeepsafe.core.android.api.account.SignupResponse
import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails
import com.galtetor.app.rewrite.redesign.paywall.PaywallManager
import io.reactivex.Completable
import io.reactivex.Single
import java.net.UnknownHostException
import okhttp3.OkHttpClient

class SignupPresenter(
        private val from: String?,
        private val signupDetails: PvSignupDetails,
        private val onboardingConfiguration: OnboardingConfiguration,
        private val applicationContext: Context,
        private val appInit: RewriteManager,
        private val httpClient: OkHttpClient,
        private val commonLogin: CommonLoginSync,
        private val analytics: AnalyticsDispatcher,
        private val accountManifestSingle: Single<AccountManifest>,
        private val pinActions: AccountPinSync,
        private val connectivity: ConnectivityObserver,
        private val emailValidator: EmailDomainMatcher,
        private val paywallManager: PaywallManager,
        private val appLock: AppLockManager,
        private val deviceLocation: DeviceLocation,
) : BasePresenter<EmailEntryView>() {

	/**
	 * A non-blank preset email is passed to validateEmail, while a null or blank one leads to
	 * showError; the welcome-viewed event is sent in both cases, with from possibly null.
	 */
	override fun attachView(view: EmailEntryView) {
		super.attachView(view)
		val email = signupDetails.presetEmail

		if (!email.isNullOrBlank()) {
			view.validateEmail(email)
		} else {
			view.showError()
		}

		analytics.dispatchEvent(AnalyticsEvents.WELCOME_VIEWED, mapOf("from" to from))
	}

	/**
	 * Does nothing when no campaign is set; otherwise clears it on the unsynced record and reports
	 * it as skipped because of a new signup.
	 */
	private fun AccountManifest.clearReactivationCampaign() {
		val campaign = unsyncedRecord.reactivationCampaign ?: return
		unsyncedRecord.reactivationCampaign = null
		analytics.dispatchEvent(AnalyticsEvents.reactivationSkippedNewSignup,
				mapOf("source" to "reactivation", "campaign" to campaign))
	}

	/**
	 * The method is "invitation" when the invited flag is set, else "email"; the error class name
	 * and message are null when no throwable is passed.
	 */
	private fun trackSignupResult(wasInvited: Boolean, success: Boolean,
			errorCode: Int? = null, error: Throwable? = null)
	{
		val method = if (wasInvited) "invitation" else "email"
		analytics.trackSignup(method, success, errorCode, error?.javaClass?.simpleName, error?.message)
	}

	fun prefillEmail(email: String) {
		view?.showConfirmation(email)
	}

	fun clearEmailField() {
		view?.showError()
	}

	fun startSignupFlow(email: String?) {
		analytics.trackEvent(AnalyticsEvents.loginFlowStarted, "from" to "signup")
		enabler.navigateToAll(
			OnboardingWelcomeScreen(shouldAnimateEntrance = false),
			OnboardingLoginRoute("signup", email)
		)
	}

	/**
	 * Returns before any network call on an empty address, on a failed format check, or on a
	 * domain that can't be extracted; unless overrideSoftChecks is true, it also stops on a
	 * provider suggestion or a reserved name.
	 */
	fun submitEmail(activity: Activity, email: String, overrideSoftChecks: Boolean = false) {
		if (email.isEmpty()) {
			view?.hideKeyboard()
			return
		}

		val domain = emailValidator.extractDomain(email)
		if (!emailValidator.isValidEmail(email) || domain == null) {
			view?.showLoading()
			return
		}

		if (!overrideSoftChecks) {
			emailValidator.matchProvider(email)?.let {
				view?.showSuggestion(it)
				return
			}

			if (emailValidator.isReservedName(email)) {
				view?.showQualifiedDomain(domain)
				return
			}
		}

		view?.setLoading(true)

		val isPrefill = email == signupDetails.presetEmail
		analytics.trackEvent(AnalyticsEvents.enterEmail, "prefill-used" to isPrefill)

		// True when the manifest's unsynced record holds a non-blank invitation code; it is
		// reported as the invited flag and decides whether a 404 clears that code.
		val hasStoredEmail = !accountManifestSingle.blockingGet().unsyncedRecord.invitationCode.isNullOrBlank()

		// Test addresses force the paywall on debug and test builds
		val isForcePaywallEmail: Boolean =
				email.startsWith("legacy", true) && email.endsWith("@company.example", true)

		// The paywall is forced only for the test addresses, and only on debug builds or under the
		// device testing check.
		val forcePaywall: Boolean =
				(DebugFlags.isDebug() && isForcePaywallEmail) ||
						(DeviceUtils.isWaldoTesting() && isForcePaywallEmail)

		AccountAuthService(
				httpClient,
				DebugFlags.isDebug(),
				accountManifestSingle.blockingGet(),
				"com.getkeepsafe.morpheus",
				applicationContext, commonLogin)

				.signup(
						email,
						null,
						deviceLocation.resolvedCountry,
						AppBrand.brand.endpointAppType(),
						forcePaywall)

				.map {
					val body = it.body()
					// A response without a body is turned into a SignupResponseException, so
					// onError shows the address as taken and records error code -3.
					if (body == null) {
						analytics.trackEventSimple(AnalyticsEvents.sysUnexpectedSignupResponse)
						throw SignupResponseException(null)
					}

					// Subscribed without waiting, so the success path does not wait for this call
					// to finish.
					appInit.onSignup(body, username = null,
							email = email, wasInvited = hasStoredEmail)
							.subscribe()

					body
				}

				.subscribeSingleTrackedWithCallbacks(disposables,
						onSuccess = fun(it: SignupResponse?) {
							val experiment = it?.retention_experiment ?: "none"
							val trackingId = it?.tracking_id ?: "none"
							analytics.dispatchEvent(
									AnalyticsEvents.signupEmailSuccess,
									mapOf(
											"invited" to hasStoredEmail,
											"retention" to experiment,
											"is rewrite" to (it?.rewrite ?: "none"),
											"tracking id" to trackingId,
											"boot flag set" to appInit.hasRewriteFlag(),
											"boot flag value" to appInit.shouldUseRewrite("SignupSuccess")
									)
							)

							trackSignupResult(hasStoredEmail, success = true)

							// The PIN step finishes before the manifest is read. The reactivation
							// campaign is then cleared and the account status copied into
							// signupDetails, and a BASIC account marks the onboarding trial as
							// needed before the flow finishes.
							prepareSession()
									.andThen(accountManifestSingle)
									.subscribeSingleTracked(disposables) { manifest ->
										manifest.clearReactivationCampaign()

										val accountStatus = manifest.profileRecord.accountStatus2
										signupDetails.accountStatus = accountStatus
										if (accountStatus == AccountStatus.BASIC) {
											paywallManager.markOnboardingTrialNeeded()
										}
										finishSignup(activity)
									}
						},
						onError = fun(throwable: Throwable) {
							// -2 covers unclassified failures; a body-less response becomes -3,
							// and an ApiException uses its HTTP status.
							var errorCode: Int? = -2
							Logger.error(throwable, "Api Error")
							view?.setLoading(false)
							if (throwable is SignupResponseException) {
								view?.showEmailTaken(email)
								errorCode = -3
							} else if (throwable is ApiException) {
								errorCode = throwable.statusCode
								when (throwable.statusCode) {
									404 -> {
										// On 404, any invitation code held on the unsynced record
										// is cleared.
										if (hasStoredEmail) {
											accountManifestSingle.blockingGet().unsyncedRecord.invitationCode = null
										}

										view?.showNoDomainError()
									}

									441 -> view?.showEmailAddedWarning(email)
									else -> view?.showNoDomainError()
								}
							} else if (throwable is UnknownHostException || !connectivity.isConnected()) {
								view?.hideSuggestions()
							} else {
								view?.showNoDomainError()
							}

							trackSignupResult(hasStoredEmail, success = false,
									errorCode = errorCode, error = throwable)
						})
	}

	/**
	 * The import call is started without waiting. When the rewrite flag for SignUp is on, the app
	 * lock is released and signupDetails is marked logged in before onboarding proceeds from
	 * signup; otherwise the next screen is opened with unlock requested.
	 */
	private fun finishSignup(activity: Activity) {
		appInit.onSignupCompleteImport(null, null).subscribe()
		analytics.trackEvent(AnalyticsEvents.welcomeCreateAccount, "required-name" to false)
		if (appInit.shouldUseRewrite("SignUp")) {
			appLock.unlock()
			signupDetails.isLoggedIn = true
			onboardingConfiguration.proceedFrom(enabler, "signup", signupDetails)
		} else {
			appInit.openNextScreen(activity, "SignUp", unlock = true)
		}
	}

	fun onEmailTextChanged(value: CharSequence) {
		// Next stays disabled while the text is empty or whitespace only.
		view?.setNextEnabled(value.isNotBlank())
	}

	/**
	 * Completes at once unless both pinEntry and pinType are set; in that case the PIN is saved in
	 * REAL decoy mode.
	 */
	fun prepareSession(): Completable = with(signupDetails) {
		if (pinEntry == null || pinType == null) Completable.complete()
		else pinActions.setPin(pinEntry!!, pinType!!, DecoyMode.REAL)
	}

}
