/*
 * Presents account settings and email management to an attached AccountEmailView, reading the
 * account through the injected Single of AccountManager2. Each email action maps the account to a
 * Boolean on the io scheduler, then on the main thread feeds it to one view toggle; any error
 * gives false. attachView renders the current state and subscribes to the account's streams so
 * every change rerenders. Several paths call blockingGet and so block the calling thread.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Every dependency except premiumStatus has a default from the account store or app config;
 * premiumStatus must always be passed in.
 */
class AccountSettingsPresenter(private val accountManifest: Single<AccountManager2> = App.accountStore.manifestRepository().manifestV2Single(),
                               private val premiumStatus: UpsellDowngrader,
                               private val cash: BillingManager = App.accountStore.billingManager(),
                               private val paymentManager: PurchaseVerifier = App.accountStore.paymentManager(),
                               private val analytics: Analytics = App.appConfig): BasePresenter<AccountEmailView>() {
    fun trackSettingsOpened() {
        analytics.trackEventSimple(AnalyticsEvents.requestedAccountPin)
    }

    @SuppressLint("CheckResult")
    fun verifyEmailExists(email: String) {
        // With no view attached nothing subscribes; the captured view gets the result even if it
        // is detached meanwhile.
        val view = view ?: return
        // The event is tracked inside map, on the io thread, and only when verifyPinForEmail
        // returns true.
        accountManifest.map { i -> i.verifyPinForEmail(email, App.cachedValue)
                .also { if  (it) analytics.trackEventSimple(AnalyticsEvents.multiEmailMakePrimary) } }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorLogger.e(it) }
                .subscribeBy({ view.setRemoveEnabled(false) }, { view.setRemoveEnabled(it) })
    }

    @SuppressLint("CheckResult")
    fun verifyEmailRecord(email: String) {
        val view = view ?: return
        // If findRecordByEmail returns null, the also block is skipped and the map yields false;
        // otherwise the record is removed with App.cachedValue, the event is tracked and the map
        // yields true.
        accountManifest.map { i -> i.findRecordByEmail(email)
                ?.also {i.removeRecord(it, pin = App.cachedValue)
                    analytics.trackEventSimple(AnalyticsEvents.multiEmailRemove) } != null }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorLogger.e(it) }
                .subscribeBy({ view.setVerifyEnabled(false) }, { view.setVerifyEnabled(it) })
    }

    @SuppressLint("CheckResult")
    fun verifyEmailSubscribed(email: String) {
        val view = view ?: return
        // The ?. call makes a nullable Boolean, and comparing with true turns both null and false
        // into false.
        accountManifest.map { i -> i.findRecordByEmail(email)
                ?.tryStartVerification(App.cachedValue)
                .also { if (it == true) analytics.trackEventSimple(AnalyticsEvents.multiEmailResendVerification) } == true }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorLogger.e(it) }
                .subscribeBy({ view.setResendEnabled(false) }, { view.setResendEnabled(it) })
    }

    @SuppressLint("CheckResult")
    fun restorePurchases() {
        val view = view ?: return
        view.setSendingState(true)
        analytics.trackEvent(AnalyticsEvents.transactionRestoreStart, "source" to "account_settings")
        // Without a verified email the flow ends here as not restored and never observes
        // purchases.
        if (!AccountPolicy.hasVerifiedEmail(accountManifest.blockingGet())) {
            view.setSendingState(false)
            view.setRestoredState(false)
            return
        }
        accountManifest.blockingGet().restorePurchases(App.cachedValue)
        // Wait for the first valid purchase, giving up after 30 seconds
        paymentManager.observePurchases(cash)
                .subscribeOn(SchedulerProvider.io())
                .filter { it.verificationState == VerificationStatus.VALID }
                .firstOrError()
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorLogger.e(it) }
                .subscribeBy({
                       // Reached on a stream error, on completion with no VALID purchase
                       // (firstOrError) or after the 30 second timeout; every case reports not
                       // restored.
                       if (Logger2.treeCount() > 0) {
                           Logger2.logError(it, "Error getting pruchase states")
                       }
                       analytics.trackEvent(AnalyticsEvents.transactionNotRestored, "source" to "account_settings")
                       // Reads the presenter's current view, which may be null by the time the
                       // result arrives.
                       this.view?.setSendingState(false)
                       this.view?.setRestoredState(false)
                   },
                   {
                       analytics.trackEvent(AnalyticsEvents.transactionRestored, "source" to "account_settings")
                       this.view?.setSendingState(false)
                       this.view?.setRestoredState(it != null)
                   })
    }
    
    fun updateAccountName(newName: String) {
        // Rereads the manifest from the account store rather than the injected Single and blocks
        // on it to show the tracking id.
        VaultShareHelper.renameAccount(newName)
        view?.showAccountInfo(newName, App.accountStore.manifestRepository().manifestV2Single().blockingGet().unsyncedRecord.trackingId)
    }
    
    private fun refreshAccountState() {
        view?.let { view ->
            val currentAccount = accountManifest.blockingGet()
            view.showAccountInfo(currentAccount.settingsRecord.name, currentAccount.profileRecord.trackingId2)
            getCurrentPlan().let { (status, remaining) ->
                view.showRemovalStatus(status, remaining)
                // Delete is enabled only for a BASIC tier, with no pending payment, on a brand
                // that can buy premium; a PREMIUM account always gets false.
                view.setDeleteEnabled(AppBrand.brand.canBuyPremium() && !currentAccount.profileRecord.hasPendingPayment2 && status == AccountTier.BASIC)
            }
            try {
                accountManifest.toObservable()
                        .flatMapIterable { i -> i.getEmailRecords(true, App.cachedValue) }
                        .map { AccountEmail.real(it) }
                        .toList()
                        .blockingGet().let { list ->
                            view.showPrimaryEmail(list[0])
                            view.showOtherEmails(list.drop(1))
                        }
            } catch (e: Exception) {
                // Any exception, including list[0] on an empty list, falls back to showEmailAdded.
                view.showEmailAdded()
            }
            view.setLinkVisible(SharingPrefs.isSharingEnabled())
        }
    }

    // Remaining count applies only to paid tiers; -1 means none to show
    fun getCurrentPlan(): Pair<AccountTier, Int> {
        val status = accountManifest.blockingGet().profileRecord.accountStatus2
        // For the six paid tiers the count comes from premiumStatus only when isLowOnRemaining,
        // with a null count becoming 0. For example, PRO low with 5 days gives (PRO, 5), PRO not
        // low gives (PRO, -1) and BASIC gives (BASIC, -1).
        val remainingDays = when (status) {
            AccountTier.PREMIUM,
            AccountTier.FREE_PREMIUM,
            AccountTier.PREMIUM_UNLIMITED,
            AccountTier.SHARED_PREMIUM,
            AccountTier.PRO,
            AccountTier.FREE_PRO -> if (premiumStatus.isLowOnRemaining) premiumStatus.remainingDays ?: 0 else -1

            else -> -1
        }
        return status to remainingDays
    }

    @SuppressLint("CheckResult")
    override fun attachView(view: AccountEmailView) {
        super.attachView(view)
        refreshAccountState()
        accountManifest.subscribeOn(SchedulerProvider.io())
                .subscribeBy({
               if (Logger2.treeCount() > 0) {
                   Logger2.logError(it, "Error removing duplicate email records")
               }
           }, { it.removeDuplicatePins(App.cachedValue) })

        // Record, change and removal emissions are mapped to Unit and merged, so an emission from
        // any of them triggers a full refresh on the main thread; the subscription is added to
        // disposables.
        accountManifest.flatMapToFlowable {
            Flowable.merge(it.recordsFlowable.map {  },
                    it.changes().map { },
                    it.removedRecordsFlowable.map {  })
        }.observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(onError = {
               if (Logger2.treeCount() > 0) {
                   Logger2.warning(it, "Error in account change stream")
               }
           }, onNext = { refreshAccountState() })
        .addTo(disposables)
    }

    override fun detachView() {
        super.detachView()
        analytics.trackEventSimple(AnalyticsEvents.multiEmailView)
    }

    @SuppressLint("CheckResult")
    fun verifyEmailSubscription(email: String) {
        val view = view ?: return
        // registerAccount's result drives the primary toggle, and the add event is tracked only on
        // true.
        accountManifest.map { i -> i.registerAccount(email, App.cachedValue) }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorLogger.e(it) }
                .subscribeBy({ view.setPrimaryEnabled(false) }, { if (it) analytics.trackEventSimple(AnalyticsEvents.multiEmailAdd)
                    view.setPrimaryEnabled(it) })
    }

    @SuppressLint("CheckResult")
    fun changeEmail(originalEmail: String, newEmail: String) {
        val view = view ?: return
        accountManifest.map { i -> i.changeEmail(originalEmail, newEmail, App.cachedValue)
                .also { if (it) analytics.trackEventSimple(AnalyticsEvents.multiEmailEdit) } }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorLogger.e(it) }
                .subscribeBy({ view.setDeleteEnabled(false) }, { view.setDeleteEnabled(it) })
    }
}
