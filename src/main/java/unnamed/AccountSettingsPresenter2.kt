/*
 * Presents the account settings screen. Attaching subscribes to the email accounts and the account
 * statuses and pushes each emission to the view, and it also runs a one-off duplicate-pin cleanup
 * on the manifest. Most user actions check connectivity first; when offline they show a retry
 * dialog that calls the same method again. A purchase restore needs a verified email: it starts
 * restorePurchases and then waits up to 30 seconds for the first purchase whose verification is
 * VALID, after which it either sends the user to the main screen or shows an error.
 */
package unnamed

import android.annotation.SuppressLint
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class AccountSettingsPresenter2(
  private val accountManifestRepository: AccountManifestRepository,
  private val appPinSource: () -> String,
  private val accountManager: EmailVerificationManager,
  private val connectivity: ConnectivityObserver,
  private val legacyPreferences: PreferenceStore,
  private val paymentManager: SecretsConfig,
  private val cash: BillingManager,
  private val analytics: Analytics,
) : BasePresenter<AccountSettingsView>() {

  /**
   * Holds the last list from getEmailAccounts. It stays empty until the first emission and is read
   * only by updateEmailView.
   */
  private var emails: List<EmailUiState> = emptyList()

  fun updateEmailView(email: EmailUiState) {
    // The second argument is true only with two or more emails; for example, it is false for a
    // single address or before any list has arrived.
    view?.showEmailOptionsMenu(email, emails.size > 1)
  }

  fun trackSettingsOpened() {
    analytics.trackEventSimple(AnalyticsEvent2.requestedAccountPin)
  }

  @SuppressLint("CheckResult")
  override fun attachView(view: AccountSettingsView) {
    super.attachView(view)

    // Both subscriptions are added to disposables, and each emission goes to the view passed in
    // here rather than to the nullable view property.
    accountManager.getEmailAccounts().subscribeFlowableTracked(disposables) { onEmailsLoaded(view, it) }

    accountManager.getAccountStatuses().subscribeFlowableTracked(disposables) {
      onAccountStatus(view, it)
    }

    // Runs once per attach on the io scheduler. Duplicate pins are removed using the current app
    // PIN, and a failure is only logged.
    accountManifestRepository.manifestV2Single()
      .subscribeOn(SchedulerProvider.io())
      .subscribeBy(
        onError = ::onDuplicateCleanupError, onSuccess = { onManifestLoaded(it) })
  }

  override fun start() {
    super.start()

    analytics.trackEventSimple(AnalyticsEvent2.settingsEmailView)
  }

  @SuppressLint("CheckResult")
  fun checkPurchases() {
    if (connectivity.isConnected()) {
      accountManifestRepository.manifestV2Single().subscribeSingleTracked(disposables) { checkPurchaseStates(it) }
    } else {
      // The retry action re-runs this whole method, including the connectivity test.
      view?.showRetryDialog { checkPurchases() }
    }
  }

  fun openHubSettings() {
    analytics.trackEventSimple(AnalyticsEvent2.hubUpgradeClick)
    // The paywall receives the account status read from this same manifest.
    accountManifestRepository.manifestV2Single().subscribeSingleTracked(disposables) { manifest ->
      enabler.navigateTo(PaywallScreen(UpsellType.FEATURE, "hub_settings", manifest.profileRecord.accountStatus2))
    }
  }

  fun onUpgradeClicked() {
    if (connectivity.isConnected()) {
      enabler.navigateForResult(AddEmailScreen, requestCode = 1006)
    } else {
      view?.showRetryDialog { onUpgradeClicked() }
    }
  }

  fun onRemoveEmailClicked(email: EmailUiState) {
    view?.showDeleteEmailDialog(email) {
      // Runs only after the user confirms the dialog. If no record matches the address, nothing is
      // removed and no event is tracked.
      accountManifestRepository.manifestV2Single().subscribeSingleTracked(disposables) { manifest ->
        val child = manifest.findRecordByEmail(email.email)
        if (child != null) {
          manifest.removeRecord(child, true, appPinSource())
          analytics.trackEventSimple(AnalyticsEvent2.multiEmailRemove)
        }
      }
    }
  }

  fun deleteEmail(email: EmailUiState) {
    if (connectivity.isConnected()) {
      enabler.navigateForResult(PvScreenEditEmail(email.email), requestCode = 1006)
    } else {
      view?.showRetryDialog { deleteEmail(email) }
    }
  }

  fun removeEmail(email: EmailUiState) {
    if (connectivity.isConnected()) {
      // Resends verification to this address. If it does not complete within 10 seconds it counts
      // as an error and shows the snackbar; success shows the resent message.
      accountManager.resendVerification(email.email)
        .timeout(10_000, TimeUnit.MILLISECONDS)
        .subscribeCompletableTracked(
          disposables, { view?.showErrorSnackbar() }
        ) { view?.showEmailResentMessage(email) }
    } else {
      view?.showRetryDialog { removeEmail(email) }
    }
  }

  private fun onManifestLoaded(manifest: AccountManifest) {
    manifest.removeDuplicatePins(appPinSource())
  }

  private fun checkPurchaseStates(accountManifest: AccountManifest) {
    // Without a verified email nothing happens at all: no loading indicator, no event and no
    // restore.
    if (AccountPolicy.hasVerifiedEmail(accountManifest)) {
      view?.setLoadingVisible(true)
      analytics.trackEvent(AnalyticsEvent2.transactionRestoreStart, "source" to "account_settings")

      accountManifest.restorePurchases(appPinSource = appPinSource())

      // Purchase states that are not VALID are skipped. The first VALID one ends the wait, and if
      // none arrives within 30 seconds the flow ends in onPurchaseError.
      paymentManager.observePurchases(cash)
        .filter { it.verificationState == VerificationStatus.VALID }
        .firstOrError()
        .timeout(30, TimeUnit.SECONDS)
        .subscribeSingleTrackedWithCallbacks(disposables, this::onPurchaseValid, this::onPurchaseError)
    }
  }

  private fun onPurchaseValid(state: PurchaseState) {
    analytics.trackEvent(AnalyticsEvent2.transactionRestored, "source" to "account_settings")
    // Both this success path and onPurchaseError hide the loading indicator shown in
    // checkPurchaseStates.
    view?.setLoadingVisible(false)
    legacyPreferences.setUpdateRequired(true)
    enabler.navigateToAll(MainScreen())
  }

  private fun onPurchaseError(it: Throwable) {
    if (Logger.treeCount() > 0) {
      Logger.error(it, "Error getting purchase states")
    }
    analytics.trackEvent(AnalyticsEvent2.transactionNotRestored, "source" to "account_settings")
    view?.setLoadingVisible(false)
    view?.showErrorSnackbar()
  }

  companion object

  private fun onEmailsLoaded(view: AccountSettingsView, emails: List<EmailUiState>) {
    this.emails = emails
    view.showEmailList(emails)
  }

  private fun onAccountStatus(view: AccountSettingsView, accountStatus: AccountStatusInfo) {
    view.showAccountStatus(accountStatus)
    view.setRestoreButtonVisible(accountStatus.isRestoreAvailable)
    when (accountStatus.status) {
      // For example, a BASIC account shows the upgrade button, while any status other than BASIC
      // or NO_ADS hides it.
      AccountStatus.BASIC, AccountStatus.NO_ADS -> view.setUpgradeButtonVisible(true)
      else -> view.setUpgradeButtonVisible(false)
    }
  }

  private fun onDuplicateCleanupError(error: Throwable) {
    if (Logger.treeCount() > 0) {
      Logger.error(error, "Error removing duplicate email records")
    }
  }
}
