/*
 * Runs a paywall screen and the purchase flow behind it. PaywallPresenter picks its analytics
 * event scheme once from upsell type, source and account status. It loads prices for every
 * configured offering, labels the view with a primary monthly offering, and routes back, skip and
 * downgrade navigation. PaywallPresenterBase buys through BillingManager, verifies the receipt,
 * and maps billing errors to typed exceptions. On a recoverable error it watches purchases for 30
 * seconds, then polls the account until it reports paid and navigates to MainScreen. Analytics
 * properties merge base and account-derived values and are cached after the first delivery.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import com.galtetor.app.App
import com.galtetor.app.cash.CashException
import com.galtetor.app.rewrite.redesign.paywall.PurchaseCancelledException
import com.galtetor.app.rewrite.redesign.paywall.PurchaseInvalidException
import com.galtetor.app.rewrite.redesign.paywall.PurchaseUnavailableException
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallConfig
import com.galtetor.app.rewrite.redesign.paywall.RecoverablePurchaseException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The event scheme handed to the base comes from create(upsellType, source, accountStatus) and
 * never changes afterwards. Every trackEvent call, from here or from the base, includes the extra
 * properties this class adds through baseProps.
 */
class PaywallPresenter(
    private val config: PvPaywallConfig,
    private val upsellType: UpsellType,
    private val source: String,
    private val configContext: String,
    private val shouldConfirmSkipOffer: Boolean,
    private val hasTrial: Boolean,
    private val hasInstallments: Boolean,
    private val accountStatus: AccountStatus,
    private val accountManifestSingle: Single<AccountManifest>,
    private val timeKeeper: TimeKeeper,
    private val legacyPreferences: PreferenceStore,
    private val cash: BillingManager,
    private val analytics: Analytics,
    connectivity: ConnectivityObserver,
    paymentManager: PurchaseVerifier
) : PaywallPresenterBase<PlanView>(
    create(upsellType, source, accountStatus),
    source,
    connectivity,
    legacyPreferences,
    cash,
    paymentManager,
    accountManifestSingle,
    analytics
) {
    /**
     * Counts back presses on a hard upsell only. It is reset to 0 on each attach.
     */
    private var backCount = 0
    /**
     * Written only by onPlanLoaded from the current primary offering. For a feature upsell on an
     * unpaid status it picks TRIAL over BASIC labels.
     */
    private var isTrialOffer = false
    /**
     * Stays null until a selected monthly plan with a trial or a discount loads. While it is null,
     * a back press on a feature upsell closes at once instead of opening the skip-discount screen.
     */
    private var primaryOffering: MonthlyDetails? = null
    /**
     * The last plan passed to onPlanSelected. It decides whether the cloud feature detail compares
     * against the lifetime quota or the basic quota.
     */
    private var selectedPlan: PvPaywallPlan? = null

    /**
     * Recomputed on every read, but trackEvent caches the merged map after its first delivery, so
     * later events reuse these values. For example, offers "b", "a", "b" and one offering with a
     * null offer give "a,b".
     */
    override val baseProps: Map<String, Any?>
        get() = super.baseProps + mapOf(
            "tracking_key" to config.trackingKey,
            "config_context" to configContext,
            "variant" to config.variant.nameForAnalytics,
            "paywall_has_trial" to hasTrial,
            "paywall_has_installments" to hasInstallments,
            // Dedupe offers if there are multiple products with the same offer.  Will be empty string if there are no offers.
            "offers" to config.offerings.mapNotNull { it.offer }.toSortedSet { a, b -> a.orEmpty().compareTo(b.orEmpty()) }.joinToString(",")
        )

    override fun attachView(view: PlanView) {
        super.attachView(view)
        // Sent through trackEvent, so it carries the account-derived properties. The base
        // attachView has already sent the scheme's view event without them.
        trackEvent(AnalyticsEvents.paywallView)
        // Labels the view at once with the remembered offering, which is null on a first attach,
        // before any price has loaded.
        showPrimaryOffering(primaryOffering)

        when (config.expiringOfferType) {
            SignupStep.ACCOUNT_CREATION -> {
                if (config.expiringOfferDuration != null) {
                    // Only the ACCOUNT_CREATION type with a duration gets an end time: creation
                    // seconds times 1000, plus the duration, minus now. For example, created at
                    // 1,000 s, a duration of 86,400,000 and now 50,000,000 give 37,400,000 left.
                    accountManifestSingle.subscribeSingleTracked(disposables) { accountManifest ->
                        view.setEndTime(accountManifest.profileRecord.accountCreationDateSeconds * 1000L + config.expiringOfferDuration - timeKeeper.now())
                    }
                }
            }
            else -> {
            }
        }
        // The count restarts on every attach, so the two-press rule applies per attach.
        backCount = 0

        accountManifestSingle.subscribeSingleTracked(disposables) { account ->
            account.unsyncedRecord.reactivationCampaign = null
        }

        // Builds one price stream per offering. Each plan carries the offering's index in
        // config.offerings and its key.
        val plans = config.offerings.mapIndexed { index, offering ->
            cash.getProducts(offering.product, offering.plan, offering.offer).map { pair ->
                PvPaywallPlan(index, offering.key, pair.first, pair.second)
            }
        }
        // Plans are handled as soon as each stream emits, in arrival order rather than config
        // order. The subscription is tied to disposables.
        Observable.merge(plans).subscribeObservableNextTracked(disposables) { plan ->
            onPlanLoaded(view, plan)
        }
        view.showFeatures(PremiumFeature.entries)
    }

    /**
     * Only a plan the view reports as selected clears the loading state and can become the primary
     * offering. Plans for other slots are ignored here.
     */
    private fun onPlanLoaded(view: PlanView, plan: PvPaywallPlan) {
        if (view.isPlanSelected(plan)) {
            view.setLoading(false)
            val primary = plan.offering
            if (primary is MonthlyDetails) {
                // An offering with neither a trial nor a discount keeps the previous primary
                // offering. isTrialOffer is true whenever a free trial exists.
                if (primary.freeTrialPeriod != null || primary.formattedDiscountPrice != null) {
                    isTrialOffer = primary.freeTrialPeriod != null
                    primaryOffering = primary
                    showPrimaryOffering(primary)
                }
            }
        }
    }

    fun onBackPressed() {
        if (upsellType == UpsellType.HARD) {
            // Uses a pre-increment, so the first press makes 1 and the second makes 2 and hides
            // the labels. A hard upsell never closes on back.
            if (++backCount >= 2) view?.hideLabels()
        } else {
            if (shouldConfirmSkipOffer && primaryOffering != null) {
                // The listener is registered before navigating so that the REQ_SKIP result reaches
                // onSkipResult.
                enabler.addResultListener(REQ_SKIP) { request, result ->
                    onSkipResult(request, result)
                }
                enabler.navigateForResult(SkipDiscountScreen, REQ_SKIP)
            } else {
                // Only the downgrader source resets legacy preferences before closing.
                if (source == "upsell_downgrader") {
                    legacyPreferences.reset()
                }
                view?.close()
            }
        }
    }

    /**
     * The six listed statuses go to the downgrade screen, with a listener for REQ_DOWNGRADE. Any
     * other status closes once a view is attached, and resets preferences first on a hard upsell.
     */
    fun onUpgradeRequired() {
        trackEvent(events.downgradeEvent)
        when (accountStatus) {
            AccountStatus.FREE_PREMIUM,
            AccountStatus.PRO,
            AccountStatus.FREE_PRO,
            AccountStatus.PREMIUM,
            AccountStatus.PREMIUM_UNLIMITED,
            AccountStatus.SHARED_PREMIUM -> {
                enabler.addResultListener(REQ_DOWNGRADE) { request, result ->
                    onUpgradeResult(request, result)
                }
                enabler.navigateTo(DowngradeScreen(source))
            }
            else -> {
                if (upsellType == UpsellType.HARD) legacyPreferences.reset()
                whenViewAttached(PlanView::close)
            }
        }
    }

    fun onPremiumFeature(feature: PremiumFeature) {
        if (feature == PremiumFeature.BIGGER_PRIVATE_CLOUD) {
            // Compares the premium quota with the selected plan's quota. A LifetimeDetails plan
            // uses the lifetime quota; anything else, including no selection yet, uses the basic
            // quota.
            accountManifestSingle.subscribeSingleTracked(disposables) { accountManifest ->
                val record = accountManifest.profileRecord
                view?.setQuotas(record.premiumSyncQuota,
                    if (selectedPlan?.offering is LifetimeDetails) record.lifetimeSyncQuota else record.basicSyncQuota)
            }
        } else {
            view?.showFeature(feature)
        }
        // Every feature tap is tracked with its key, whichever branch ran.
        analytics.trackEvent(AnalyticsEvents.productDetailViewFeature, "feature" to feature.trackKey)
    }

    fun onLegalLinkClicked() {
        enabler.navigateTo(WebViewScreen(WebViewConfig(LegalLink.PRIVACY_POLICY.url, LegalLink.PRIVACY_POLICY.pageNameRes)))
    }

    /**
     * Stores the plan before the asynchronous quota lookup, so a later onPremiumFeature sees it.
     * The initial automatic selection sends no selection event. A repeated selection is echoed
     * back to the view.
     */
    fun onPlanSelected(plan: PvPaywallPlan, wasAlreadySelected: Boolean, isInitialSet: Boolean) {
        selectedPlan = plan
        view?.showPlan(plan)
        accountManifestSingle.subscribeSingleTracked(disposables) { accountManifest ->
            val record = accountManifest.profileRecord
            view?.setPlanQuota(if (plan.offering is LifetimeDetails) record.lifetimeSyncQuota else record.basicSyncQuota)
        }
        if (!isInitialSet) {
            analytics.dispatchEvent(
                AnalyticsEvents.paywallPlanSelected,
                mapOf(
                    "plan" to plan.getBillingPeriod(),
                    "has discount" to plan.hasIntroductoryPrice(),
                    "has trial" to plan.hasFreeTrial(),
                    "was already selected" to wasAlreadySelected
                )
            )
        }
        if (wasAlreadySelected) view?.selectPlan(plan)
    }

    fun onTermsClicked() {
        enabler.navigateTo(WebViewScreen(WebViewConfig(LegalLink.TERMS_OF_SERVICE.url, LegalLink.TERMS_OF_SERVICE.pageNameRes)))
    }

    /**
     * The parameter shadows the field of the same name, so callers decide which offering labels
     * the view. The footer shows only with more than one configured offering. On a feature upsell,
     * the five paid statuses hide the buttons and get OWNED_PREMIUM with no offering.
     */
    private fun showPrimaryOffering(primaryOffering: MonthlyDetails?) {
        view?.setFooterVisible(config.offerings.size > 1)
        when (upsellType) {
            UpsellType.HARD -> {
                view?.setTitleVisible(true)
                view?.setContentVisible(false)
                when (accountStatus) {
                    AccountStatus.FREE_PREMIUM ->
                        view?.showLabels(PlanType.EXPIRED_COMPLIMENTARY, primaryOffering)
                    else ->
                        view?.showLabels(PlanType.EXPIRED_PREMIUM, primaryOffering)
                }
            }
            UpsellType.FEATURE -> {
                view?.setTitleVisible(false)
                view?.setContentVisible(true)
                when (accountStatus) {
                    AccountStatus.PRO,
                    AccountStatus.FREE_PRO,
                    AccountStatus.PREMIUM,
                    AccountStatus.PREMIUM_UNLIMITED,
                    AccountStatus.SHARED_PREMIUM -> {
                        view?.setButtonsVisible(false)
                        view?.showLabels(PlanType.OWNED_PREMIUM)
                    }
                    else -> {
                        view?.showLabels(
                            if (isTrialOffer) PlanType.TRIAL else PlanType.BASIC,
                            primaryOffering
                        )
                    }
                }
            }
        }
    }

    /**
     * The result bundle is never read, so any result under REQ_SKIP closes the paywall.
     */
    private fun onSkipResult(request: Int, result: Bundle?) {
        when (request) {
            REQ_SKIP -> {
                if (source == "upsell_downgrader") {
                    legacyPreferences.reset()
                }
                view?.close()
            }
        }
    }

    /**
     * Flags that an update is required, then closes once a view is attached.
     */
    private fun onUpgradeResult(request: Int, result: Bundle?) {
        when (request) {
            REQ_DOWNGRADE -> {
                legacyPreferences.setUpdateRequired(true)
                whenViewAttached(PlanView::close)
            }
        }
    }

    companion object {
        /**
         * Request codes that route navigation results to the listener registered for them.
         */
        private const val REQ_DOWNGRADE = 1019
        private const val REQ_SKIP = 1021

        /**
         * Called before the instance exists, so it can depend only on its arguments. For example,
         * HARD with FREE_PREMIUM gives darkScheme, HARD with an unlisted status gives lightScheme,
         * and FEATURE with "onboarding_trial" gives neonScheme.
         */
        fun create(type: UpsellType, source: String, accountStatus: AccountStatus): SubscriptionEvents = when (type) {
            UpsellType.HARD -> when (accountStatus) {
                AccountStatus.FREE_PREMIUM -> darkScheme
                AccountStatus.PRO,
                AccountStatus.FREE_PRO,
                AccountStatus.PREMIUM,
                AccountStatus.PREMIUM_UNLIMITED,
                AccountStatus.SHARED_PREMIUM -> pastelScheme
                else -> lightScheme
            }
            UpsellType.FEATURE -> when {
                source == "onboarding_trial" -> neonScheme
                source == "upsell_downgrader" -> lightScheme
                else -> vividScheme
            }
        }
    }
}

/**
 * Holds the purchase and restore flow and the merging of analytics properties. events supplies the
 * scheme's view, buy and downgrade events.
 */
open class PaywallPresenterBase<V : ProgressView2>(
    val events: SubscriptionEvents,
    private val source: String,
    private val connectivity: ConnectivityObserver,
    private val legacyPreferences: PreferenceStore,
    private val cash: BillingManager,
    private val paymentManager: PurchaseVerifier,
    private val accountManifestSingle: Single<AccountManager2>,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<V>() {

    /**
     * Resolved on the first purchase by blocking on the account manifest, then reused for the
     * presenter's lifetime.
     */
    private val accountId = lazy { loadAccountId() }

    /**
     * Stays null until the first account lookup in trackEvent delivers. After that it holds the
     * base plus premium properties for every later event.
     */
    private var cachedProps: Map<String, Any?>? = null

    override fun attachView(view: V) {
        super.attachView(view)
        analytics.trackEventSimple(events.viewEvent)
    }

    open val baseProps: Map<String, Any?>
        get() = mapOf(
            "source" to source,
            "TOTAL_SESSION_COUNT" to legacyPreferences.getIconCount(),
        )

    fun startPurchase(activity: Activity, product: SubscriptionSource, offering: Offering) {
        // Only a ProductDetails2 offering supplies plan, offer, trial and installment details.
        // Other offerings leave them null or false.
        val productDetails: ProductDetails2? = when (offering) {
            is ProductDetails2 -> offering
            else -> null
        }
        // Installments are true only above one billing cycle: 12 gives true, and null falls back
        // to 1, which gives false. The map is mutable because verifyStateCompletable adds "state"
        // to it later.
        val basePurchaseProps: MutableMap<String, Any?> = mutableMapOf(
            "sku"                      to product.planId,
            "plan"                     to productDetails?.basePlanId,
            "offer"                    to productDetails?.offerId,
            "purchase_is_trial"        to (productDetails?.freeTrialPeriod != null),
            "purchase_is_installments" to ((productDetails?.billingCycleCount ?: 1) > 1),
        )
        trackEvent(events.buyEvent, basePurchaseProps)
        trackEvent(AnalyticsEvents.transactionStarted, basePurchaseProps)
        // The snackbar shows on the main thread, then verification moves to io. A failure first
        // passes through onPurchaseError, which turns it into a typed exception, and only
        // RecoverablePurchaseException takes the fallback below.
        cash.purchaseProduct(activity, product, offering, accountId.value)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { whenViewAttached(ProgressView2::showSnackbar) }
            .observeOn(SchedulerProvider.io())
            .flatMap { purchase -> verifyPurchase(basePurchaseProps, purchase) }
            .onErrorResumeNext { error -> onPurchaseError(basePurchaseProps, error) }
            .onErrorResumeNext { error ->
                if (error is RecoverablePurchaseException) {
                    analytics.trackEvent(AnalyticsEvents.transactionRestoreStart, "source" to "purchase")
                    whenViewAttached(ProgressView2::showSnackbar)
                    // NEEDS_VERIFICATION is the default when no purchase for this sku arrives.
                    // first() returns it if the stream ends empty, and onErrorReturn covers the
                    // 30-second timeout and any stream error.
                    val verificationState = VerificationStatus.NEEDS_VERIFICATION
                    paymentManager.observePurchases(cash)
                        .filter { it.sku == product.planId }
                        .map { it.verificationState }
                        .first(verificationState)
                        .timeout(30, TimeUnit.SECONDS)
                        .onErrorReturn { verificationState }
                        .doOnSuccess { state ->
                            if (state == VerificationStatus.VALID) {
                                analytics.trackEvent(AnalyticsEvents.transactionRestored, "source" to "purchase")
                            } else {
                                analytics.dispatchEvent(
                                    AnalyticsEvents.transactionNotRestored,
                                    mapOf("purchase_state" to state.name, "source" to "purchase"),
                                )
                            }
                        }
                } else {
                    // Any other error skips verification and goes straight to the error handler.
                    Single.error<VerificationStatus>(error)
                }
            }
            .flatMapCompletable { state -> verifyStateCompletable(basePurchaseProps, state) }
            .subscribeCompletableWithError(
                { finishPurchase() },
                { error ->
                    when (error) {
                        is PurchaseUnavailableException -> whenViewAttached { view ->
                            view.showErrorMessage(ResourceIds.purchaseUnavailableMessage)
                        }
                        is PurchaseInvalidException -> whenViewAttached { view ->
                            view.showErrorMessage(ResourceIds.purchaseFailedMessage)
                        }
                        // Unavailable and invalid errors are matched first. Of the rest, a
                        // cancellation shows nothing and every other error shows the generic
                        // failure message.
                        !is PurchaseCancelledException -> whenViewAttached { view ->
                            view.showErrorMessage(ResourceIds.purchaseFailedMessage)
                        }
                    }
                },
            )
    }

    /**
     * Any VALID purchase counts, whatever its product. A timeout after 30 seconds, or the stream
     * ending without one, reports not restored and shows the purchase error.
     */
    fun restorePurchases() {
        if (connectivity.isConnected()) {
            analytics.trackEvent(AnalyticsEvents.transactionRestoreStart, "source" to "paywall-restore")
            whenViewAttached(ProgressView2::showSnackbar)
            paymentManager.observePurchases(cash)
                .filter { it.verificationState == VerificationStatus.VALID }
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
                        whenViewAttached(ProgressView2::showPurchaseError)
                    },
                )
        } else {
            // Offline, nothing is tracked and only the dialog shows.
            view?.showErrorDialog()
        }
    }

    /**
     * Called after a verified purchase or a restore. It marks that an update is required before
     * navigating to MainScreen.
     */
    fun finishPurchase() {
        legacyPreferences.setUpdateRequired(true)
        enabler.navigateToAll(MainScreen())
    }

    /**
     * When the account lookup fails, the event is still sent with empty premium properties. On a
     * key clash, additionalProps win, because the right side of + overrides the left.
     */
    fun trackEvent(event: AnalyticsEvent, additionalProps: Map<String, Any?> = emptyMap()) {
        val cachedValue = cachedProps
        if (cachedValue != null) {
            analytics.dispatchEvent(event, cachedValue + additionalProps)
        } else {
            // Until the first lookup delivers, each call starts its own lookup. Events whose
            // lookups finish later may therefore dispatch out of call order.
            accountManifestSingle
                .map { buildPremiumProps(it) }
                .onErrorReturn { emptyMap() }
                .subscribeSingleTracked(disposables) { premiumProps ->
                    val baseProps = this.baseProps
                    val mergedProps = baseProps + premiumProps
                    analytics.dispatchEvent(event, mergedProps + additionalProps)
                    // Only base plus premium properties are cached, so one event's additionalProps
                    // never reach another event.
                    cachedProps = mergedProps
                }
        }
    }

    private fun loadAccountId(): String {
        // Blocks the calling thread until the account manifest is available.
        return accountManifestSingle.blockingGet().profileRecord.trackingId
    }

    /**
     * Expiration time and the seen flag are always set. Days left and the retention experiment are
     * added only when they are non-null.
     */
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

    private fun onPurchaseError(basePurchaseProps: Map<String, Any?>, error: Throwable): Single<VerificationStatus> {
        val props = mutableMapOf<String, Any?>().also { it.putAll(basePurchaseProps) }
        // A CashException contributes its codes. Any other error contributes its message and a
        // brief description, and its null code falls to the else branch.
        val responseCode: Int? = if (error is CashException) {
            props["error-code"] = error.errorCode
            props["vendor-error-code"] = error.vendorErrorCode
            props["vendor"] = "com.android.billingclient.api"
            error.errorCode
        } else {
            props["message"] = error.message
            props["raw"] = error.describeThrowableBrief()
            null
        }
        // Code 1 becomes a cancellation and code 0 becomes an unavailable purchase. Code 3 tracks
        // already-owned; 2, 5 and every other code track a failure. Codes 2, 3 and 5 and the else
        // branch all return RecoverablePurchaseException, so startPurchase then watches purchases
        // for the sku.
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

    private fun verifyPurchase(basePurchaseProps: Map<String, Any?>, purchase: PurchaseReceipt): Single<VerificationStatus> {
        trackEvent(AnalyticsEvents.transactionCompleted, basePurchaseProps)
        // Marks a pending payment on the profile before verification, so a later non-VALID state
        // can revert it.
        accountManifestSingle.blockingGet().profileRecord.applyPendingPayment(true)
        legacyPreferences.clearAdQuestionnaireNeeded()
        return paymentManager.verifyPurchase(purchase)
            .flatMap { state ->
                if (purchase.isTrial || state != VerificationStatus.VALID) {
                    Single.just(state)
                } else {
                    cash.resolvePurchase(purchase).onErrorReturn { purchase }
                        .flatMap { receipt ->
                            paymentManager.storePurchase(receipt, state)
                            Single.just(state)
                        }
                }
            }
    }

    private fun verifyStateCompletable(
        basePurchaseProps: MutableMap<String, Any?>,
        verificationState: VerificationStatus,
    ): Completable {
        // Writes into the caller's map, so the verification event carries the state.
        basePurchaseProps["state"] = verificationState.name
        trackEvent(AnalyticsEvents.transactionVerification, basePurchaseProps)
        return when (verificationState) {
            VerificationStatus.VALID -> {
                val accountManifest = accountManifestSingle.blockingGet()
                var status = accountManifest.profileRecord.accountStatus
                // Runs at most five rounds of a one-second sleep followed by a blocking sync of up
                // to 5 s. It stops early once the status is paid.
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
                // If the status is still unpaid after polling, the pending payment is applied. The
                // premium user property is set either way, and the flow completes.
                if (status.isPaid.not()) {
                    accountManifest.profileRecord.applyPendingPayment(true)
                }
                analytics.addUserProperty(AnalyticsKey.PREMIUM.key, true)
                Completable.complete()
            }
            VerificationStatus.INVALID,
            VerificationStatus.MALFORMED,
            -> {
                // Reverts a pending payment if one is present, then fails. The failure ends in the
                // purchase-failed message.
                if (accountManifestSingle.blockingGet().profileRecord.hasPendingPayment) {
                    accountManifestSingle.blockingGet().profileRecord.applyPendingPayment(false)
                }
                Completable.error(PurchaseInvalidException())
            }
            // Fails without touching the pending payment. This is the outcome after a recoverable
            // error whose 30-second watch found nothing.
            VerificationStatus.NEEDS_VERIFICATION -> Completable.error(PurchaseInvalidException())
        }
    }

    companion object
}
