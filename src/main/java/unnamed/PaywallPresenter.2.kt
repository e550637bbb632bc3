package unnamed

import android.app.Activity
import com.galtetor.app.App
import com.galtetor.app.cash.CashException
import com.galtetor.app.rewrite.redesign.paywall.PurchaseCancelledException
import com.galtetor.app.rewrite.redesign.paywall.PurchaseInvalidException
import com.galtetor.app.rewrite.redesign.paywall.PurchaseUnavailableException
import com.galtetor.app.rewrite.redesign.paywall.RecoverablePurchaseException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

open class PaywallPresenter<V : ProgressView2>(
    val events: SubscriptionEvents.Factory,
    private val source: String,
    private val connectivity: ConnectivityObserver,
    private val legacyPreferences: PreferenceStore,
    private val cash: BillingManager,
    private val paymentManager: PurchaseVerifier,
    private val accountManifestSingle: Single<AccountManager2>,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<V>() {

    /**
     * Computed once, on first use, by blocking on the account Single; in startPurchase that first
     * use happens on the calling thread.
     */
    private val accountId = createSynchronizedLazy { loadAccountId() }

    /**
     * Filled by the first trackEvent whose account lookup completes; later events reuse it, so
     * premium props are not refreshed.
     */
    private var cachedProps: Map<String, Any>? = null

    override fun attachView(view: V) {
        super.attachView(view)
        analytics.trackEventSimple(events.viewEvent)
    }

    open fun getBaseProps(): Map<String, Any> {
        return mapOf(
            "source" to source,
            "TOTAL_SESSION_COUNT" to legacyPreferences.iconCount,
        )
    }

    fun startPurchase(activity: Activity, product: SubscriptionSource, offering: SessionInfo) {
        val productDetails: ProductDetails? = when (offering) {
            is ProductDetails -> offering
            else -> null
        }
        // Mutable because verifyStateCompletable later adds "state". With no installment count the
        // default 1 gives false; a count of 12 gives true.
        val basePurchaseProps: MutableMap<String, Any?> = mutableMapOf(
            "sku"                      to product.planId,
            "plan"                     to productDetails?.plan(),
            "offer"                    to productDetails?.offer(),
            "purchase_is_trial"        to (productDetails?.trial() != null),
            "purchase_is_installments" to ((productDetails?.installmentCount() ?: 1) > 1),
        )
        trackEvent(events.buyEvent, basePurchaseProps)
        trackEvent(AnalyticsEvents.transactionStarted, basePurchaseProps)
        // The verifying view is shown on the main thread. The chain then moves to io because
        // verifyPurchase and verifyStateCompletable call blockingGet and sleep.
        cash.purchaseProduct(activity, product, offering, accountId.value)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { whenViewAttached(ProgressView2::showPurchaseVerifying) }
            .observeOn(SchedulerProvider.io())
            .flatMap { purchase -> verifyPurchase(basePurchaseProps, purchase) }
            .onErrorResumeNext { error -> onPurchaseError(basePurchaseProps, error) }
            .onErrorResumeNext { error ->
                if (error is RecoverablePurchaseException) {
                    analytics.trackEvent(AnalyticsEvents.transactionRestoreStart, "source" to "purchase")
                    whenViewAttached(ProgressView2::showPurchaseVerifying)
                    // Used when no purchase with this sku arrives within 30 seconds or the stream
                    // fails. The later step turns it into PurchaseInvalidException.
                    val verificationState = VerificationState.NEEDS_VERIFICATION
                    paymentManager.observePurchases(cash)
                        .filter { it.sku == product.planId }
                        .map { it.state }
                        .first(verificationState)
                        .timeout(30, TimeUnit.SECONDS)
                        .onErrorReturn { verificationState }
                        .doOnSuccess { state ->
                            if (state == VerificationState.VALID) {
                                analytics.trackEvent(AnalyticsEvents.transactionRestored, "source" to "purchase")
                            } else {
                                analytics.dispatchEvent(
                                    AnalyticsEvents.transactionNotRestored,
                                    mapOf("purchase_state" to state.name, "source" to "purchase"),
                                )
                            }
                        }
                } else {
                    Single.error<VerificationState>(error)
                }
            }
            .flatMapCompletable { state -> verifyStateCompletable(basePurchaseProps, state) }
            .subscribeCompletableWithError(
                { finishPurchase() },
                { error ->
                    when (error) {
                        is PurchaseUnavailableException -> whenViewAttached { view ->
                            view.showError(ResourceIds.purchaseUnavailableMessage)
                        }
                        is PurchaseInvalidException -> whenViewAttached { view ->
                            view.showError(ResourceIds.purchaseFailedMessage)
                        }
                        // A cancelled purchase shows no error. Every other error type gets the
                        // generic failure message.
                        !is PurchaseCancelledException -> whenViewAttached { view ->
                            view.showError(ResourceIds.purchaseFailedMessage)
                        }
                    }
                },
            )
    }

    fun restorePurchases() {
        if (connectivity.isConnected()) {
            analytics.trackEvent(AnalyticsEvents.transactionRestoreStart, "source" to "paywall-restore")
            whenViewAttached(ProgressView2::showRestoring)
            // Succeeds on the first VALID purchase of any sku. A timeout or stream error reports
            // not restored and shows the restore error.
            paymentManager.observePurchases(cash)
                .filter { (verificationState) -> verificationState == VerificationState.VALID }
                .firstOrError()
                .timeout(30, TimeUnit.SECONDS)
                .ignoreElement()
                .subscribeCompletableWithError(
                    {
                        analytics.trackEvent(AnalyticsEvents.transactionRestored, "source" to "paywall-restore")
                        finishPurchase()
                    },
                    {
                        analytics.trackEvent(AnalyticsEvents.transactionNotRestored, "source" to "paywall-restore")
                        whenViewAttached(ProgressView2::showRestoringError)
                    },
                )
        } else {
            // Offline taps record no analytics event.
            view?.showOffline()
        }
    }

    fun finishPurchase() {
        legacyPreferences.setUpdateRequired(true)
        enabler.dispatch(NavigationTarget())
    }

    /**
     * On key collisions additionalProps override the cached and base props. Before the cache is
     * filled, each call starts its own account lookup, so events can be dispatched out of call
     * order.
     */
    fun trackEvent(event: AnalyticsEvent, additionalProps: Map<String, Any?> = emptyMap()) {
        val cachedValue = cachedProps
        if (cachedValue != null) {
            analytics.dispatchEvent(event, cachedValue + additionalProps)
        } else {
            accountManifestSingle
                .map { buildPremiumProps(it) }
                .onErrorReturn { emptyMap() }
                .subscribeSingleTracked(disposables) { premiumProps ->
                    val baseProps = getBaseProps()
                    val mergedProps = baseProps + premiumProps
                    analytics.dispatchEvent(event, mergedProps + additionalProps)
                    // Cached without additionalProps so per-event values never leak into later
                    // events.
                    cachedProps = mergedProps
                }
        }
    }

    private fun loadAccountId(): String {
        // Blocks until the account is available.
        return accountManifestSingle.blockingGet().profileRecord.trackingId
    }

    private fun buildPremiumProps(accountManifest: AccountManager2): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        val profile = accountManifest.profileRecord
        result["prem_exp_time"] = profile.premiumExpirationSeconds
        profile.daysUntilPremiumExpiration?.let {
            result["prem_exp_days_left"] = it
        }
        result["prem_exp_seen"] = profile.seenPremiumExpiration
        accountManifest.settingsRecord.retentionExperiment?.let {
            result["retention_experiment"] = it
        }
        return result
    }

    private fun onPurchaseError(basePurchaseProps: Map<String, Any?>, error: Throwable): Single<VerificationState> {
        // Copied so the error fields do not end up in the shared purchase props.
        val props = mutableMapOf<String, Any?>().also { it.putAll(basePurchaseProps) }
        val responseCode: Int? = if (error is CashException) {
            props["error-code"] = error.errorCode
            props["vendor-error-code"] = error.vendorErrorCode
            props["vendor"] = "com.android.billingclient.api"
            error.errorCode
        } else {
            props["message"] = error.message
            props["raw"] = describeThrowableBrief(error)
            null
        }
        // Only 1 (cancelled) and 0 (unavailable) end the flow. Every other code, and any
        // non-billing error, becomes recoverable and triggers the restore lookup.
        when (responseCode) {
            1 -> {
                trackEvent(AnalyticsEvents.transactionCancelled, props)
                return Single.error(PurchaseCancelledException())
            }
            2,
            5,
            -> {
                trackEvent(AnalyticsEvents.transactionFailed, props)
                return Single.error(RecoverablePurchaseException())
            }
            0 -> {
                trackEvent(AnalyticsEvents.transactionFailed, props)
                return Single.error(PurchaseUnavailableException())
            }
            3 -> {
                trackEvent(AnalyticsEvents.transactionAlreadyOwned, props)
                return Single.error(RecoverablePurchaseException())
            }
            else -> {
                trackEvent(AnalyticsEvents.transactionFailed, props)
                return Single.error(RecoverablePurchaseException())
            }
        }
    }

    private fun verifyPurchase(basePurchaseProps: Map<String, Any?>, purchase: PurchaseReceipt): Single<VerificationState> {
        trackEvent(AnalyticsEvents.transactionCompleted, basePurchaseProps)
        // The pending payment is marked before server verification. An INVALID or MALFORMED result
        // clears it again in verifyStateCompletable.
        accountManifestSingle.blockingGet().profileRecord.applyPendingPayment(true)
        legacyPreferences.clearAdQuestionnaireNeeded()
        return paymentManager.verifyPurchase(purchase)
            .flatMap { state ->
                if (purchase.isTrial() || state != VerificationState.VALID) {
                    Single.just(state)
                } else {
                    // A failed acknowledge still stores the original receipt.
                    cash.acknowledge(purchase).onErrorReturn { purchase }
                        .flatMap { receipt ->
                            paymentManager.storePurchase(receipt, state)
                            Single.just(state)
                        }
                }
            }
    }

    private fun verifyStateCompletable(
        basePurchaseProps: MutableMap<String, Any?>,
        verificationState: VerificationState,
    ): Completable {
        // This mutates the caller's map, so the state stays in it.
        basePurchaseProps["state"] = verificationState.name
        trackEvent(AnalyticsEvents.transactionVerification, basePurchaseProps)
        return when (verificationState) {
            VerificationState.VALID -> {
                val accountManifest = accountManifestSingle.blockingGet()
                var status = accountManifest.profileRecord.accountStatus
                var iteration = 0
                // Poll the account a few times until the server reports the paid status.
                while (status.isPaid.not() && iteration < 5) {
                    try {
                        Thread.sleep(1000)
                        accountManifest.changeSetStore?.syncBlocking(5L, TimeUnit.SECONDS, App.cachedValue)
                        status = accountManifest.profileRecord.accountStatus
                    } catch (e: Throwable) {
                        // A failed attempt is ignored; the next iteration tries again.
                    }
                    iteration += 1
                }
                // Still unpaid after polling, so the pending payment is kept. The purchase
                // completes anyway.
                if (status.isPaid.not()) {
                    accountManifest.profileRecord.applyPendingPayment(true)
                }
                analytics.addUserProperty(AnalyticsKey.PREMIUM.key, true)
                Completable.complete()
            }
            VerificationState.INVALID,
            VerificationState.MALFORMED,
            -> {
                if (accountManifestSingle.blockingGet().profileRecord.hasPendingPayment) {
                    accountManifestSingle.blockingGet().profileRecord.applyPendingPayment(false)
                }
                Completable.error(PurchaseInvalidException())
            }
            // Leaves any pending payment flag untouched.
            VerificationState.NEEDS_VERIFICATION -> Completable.error(PurchaseInvalidException())
        }
    }

    companion object
}
