package unnamed

import android.os.Bundle
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallConfig
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Paywall screen presenter. The tracking scheme passed to the base class comes from create(),
 * picked by upsell type, source and account status.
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
    connectivity: Connectivity,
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
    private var backCount = 0
    private var isTrialOffer = false
    private var primaryOffering: MonthlyDetails? = null
    private var selectedPlan: PvPaywallPlan? = null

    override val baseProps: Map<String, Any?>
        get() = super.baseProps.mergeWith(mapOf(
            "tracking_key" to config.trackingKey,
            "config_context" to configContext,
            "variant" to config.variant.nameForAnalytics,
            "paywall_has_trial" to hasTrial,
            "paywall_has_installments" to hasInstallments,
            // Dedupe offers if there are multiple products with the same offer.  Will be empty string if there are no offers.
            "offers" to config.offerings.mapNotNull { it.offer }.toSortedSet { a, b -> a.orEmpty().compareTo(b.orEmpty()) }.joinToString(",")
        ))

    override fun attachView(view: PlanView) {
        super.onViewAttached(view)
        trackEvent(AnalyticsEvents.paywallView)
        showPrimaryOffering(primaryOffering)

        when (config.expiringOfferType) {
            SignupStep.ACCOUNT_CREATION -> {
                if (config.expiringOfferDuration != null) {
                    // Milliseconds left on the offer: creation seconds * 1000 + duration - now.
                    // For example, creation 1,000 s, duration 86,400,000 ms and now 1,000,000 ms
                    // leave 86,400,000 ms. The value is not clamped, so it goes negative once the
                    // offer has passed.
                    accountManifestSingle.subscribeSingleTracked(disposables) { accountManifest ->
                        view.setEndTime(accountManifest.profileRecord.accountCreationDateSeconds * 1000L + config.expiringOfferDuration - timeKeeper.now())
                    }
                }
            }
            else -> {
            }
        }
        backCount = 0

        accountManifestSingle.subscribeSingleTracked(disposables) { account ->
            account.unsyncedRecord.setMarker(null)
        }

        val plans = config.offerings.mapIndexed { index, offering ->
            cash.getSubscriptionWithOffer(offering.product, offering.plan, offering.offer).map { pair ->
                PvPaywallPlan(index, offering.key, pair.first, pair.second)
            }
        }
        // merge emits each plan as soon as its lookup finishes, so plans arrive in completion
        // order. The index from mapIndexed keeps each plan's position in config.offerings.
        Observable.merge(plans).subscribeObservableTracked(disposables) { plan ->
            onPlanLoaded(view, plan)
        }
        view.showFeatures(PremiumFeature.entries)
    }

    private fun onPlanLoaded(view: PlanView, plan: PvPaywallPlan) {
        // Only the plan the view reports as selected can change the primary offering. Other plans
        // loading in the background are ignored here.
        if (view.isPlanSelected(plan)) {
            view.setLoading(false)
            val primary = plan.product
            if (primary is MonthlyDetails) {
                // A monthly product with neither a base nor a trial price keeps the previous
                // primary offering. isTrialOffer is true whenever a base price exists.
                if (primary.basePrice != null || primary.trialPrice != null) {
                    isTrialOffer = primary.basePrice != null
                    primaryOffering = primary
                    showPrimaryOffering(primary)
                }
            }
        }
    }

    fun onBackPressed() {
        if (upsellType == UpsellType.HARD) {
            // Counts only for hard upsells. Pre-increment makes the second press and every later
            // one hide the labels. attachView resets the count.
            if (++backCount >= 2) view?.hideLabels()
        } else {
            // The skip confirmation is offered only once a primary offering has loaded. Without
            // one, back closes straight away.
            if (shouldConfirmSkipOffer && primaryOffering != null) {
                // The listener is registered before navigating so the REQ_SKIP result reaches
                // onSkipResult.
                enabler.addResultListener(REQ_SKIP) { request, result ->
                    onSkipResult(request, result)
                }
                enabler.navigateForResult(SkipDiscountScreen.instance, REQ_SKIP)
            } else {
                // Leaving from the "upsell_downgrader" source resets legacy preferences before
                // closing, the same as onSkipResult does.
                if (source == "upsell_downgrader") {
                    legacyPreferences.reset()
                }
                view?.close()
            }
        }
    }

    fun onUpgradeRequired() {
        trackEvent(subscriptionEvents.upgradeEvent)
        // Paid and complimentary statuses go through DowngradeScreen first. Its REQ_DOWNGRADE
        // result marks an update as required, then closes.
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
            accountManifestSingle.subscribeSingleTracked(disposables) { accountManifest ->
                val record = accountManifest.profileRecord
                view?.setQuotas(record.premiumSyncQuota,
                    if (selectedPlan?.product is LifetimeDetails) record.lifetimeSyncQuota else record.basicSyncQuota)
            }
        } else {
            view?.showFeature(feature)
        }
        analytics.trackEvent(AnalyticsEvents.productDetailViewFeature, "feature" to feature.trackKey)
    }

    fun onLegalLinkClicked() {
        enabler.navigateTo(LegalScreen(LegalLink.PRIVACY_POLICY))
    }

    fun onPlanSelected(plan: PvPaywallPlan, wasAlreadySelected: Boolean, isInitialSet: Boolean) {
        selectedPlan = plan
        view?.showPlan(plan)
        accountManifestSingle.subscribeSingleTracked(disposables) { accountManifest ->
            val record = accountManifest.profileRecord
            view?.setPlanQuota(if (plan.product is LifetimeDetails) record.lifetimeSyncQuota else record.basicSyncQuota)
        }
        // The initial programmatic selection is not tracked; only later selections send
        // PAYWALL_PLAN_SELECTED.
        if (!isInitialSet) {
            analytics.dispatchEvent(
                AnalyticsEvents.paywallPlanSelected,
                mapOf(
                    "plan" to plan.billingPeriod,
                    "has discount" to plan.hasIntroductoryPrice(),
                    "has trial" to plan.hasFreeTrial(),
                    "was already selected" to wasAlreadySelected
                )
            )
        }
        if (wasAlreadySelected) view?.selectPlan(plan)
    }

    fun onTermsClicked() {
        enabler.navigateTo(LegalScreen(LegalLink.TERMS_OF_SERVICE))
    }

    private fun showPrimaryOffering(primaryOffering: MonthlyDetails?) {
        // The footer appears only when there is more than one offering to choose between.
        view?.setFooterVisible(config.offerings.size > 1)
        when (upsellType) {
            UpsellType.HARD -> {
                view?.setTitleVisible(true)
                view?.setContentVisible(false)
                // FREE_PREMIUM gets the expired-complimentary labels; every other status gets
                // expired-premium.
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
                        // Accounts that already own a paid tier see no purchase buttons.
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

    private fun onSkipResult(request: Int, result: Bundle?) {
        // Results with any other request code are ignored.
        when (request) {
            REQ_SKIP -> {
                if (source == "upsell_downgrader") {
                    legacyPreferences.reset()
                }
                view?.close()
            }
        }
    }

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
         * Distinct codes keep skip and downgrade results apart in the result listeners.
         */
        private const val REQ_DOWNGRADE = 1019
        private const val REQ_SKIP = 1021

        /**
         * Runs inside the constructor's super call, so it can rely only on its parameters.
         */
        fun create(type: UpsellType, source: String, accountStatus: AccountStatus): SubscriptionEvents = when (type) {
            UpsellType.HARD -> when (accountStatus) {
                AccountStatus.FREE_PREMIUM -> DowngradeDefaults.getDarkScheme()
                AccountStatus.PRO,
                AccountStatus.FREE_PRO,
                AccountStatus.PREMIUM,
                AccountStatus.PREMIUM_UNLIMITED,
                AccountStatus.SHARED_PREMIUM -> DowngradeDefaults.getPastelScheme()
                else -> DowngradeDefaults.getLightScheme()
            }
            UpsellType.FEATURE -> when {
                source == "onboarding_trial" -> DowngradeDefaults.getNeonScheme()
                source == "upsell_downgrader" -> DowngradeDefaults.getLightScheme()
                else -> DowngradeDefaults.getVividScheme()
            }
        }
    }
}
