/*
 * Decides whether a paywall trial offer applies, from a cohort number kept in the
 * "trial_experiment" preferences and a fixed table of configs per cohort. Eligibility starts with
 * the billing manager's product lookups, keeps only offerings that have an offer id, then checks
 * the account (basic tier, no pending payment). For account-creation offers it also checks a time
 * window counted from when the account was created. refreshEligibility subscribes to that chain
 * and caches the latest result in trialEligible, and setCohort rewrites the cohort and subscribes
 * again. A cohort with no table entry, including the default -1, gives false or -1 on every path.
 */
package unnamed

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import androidx.core.content.edit
import com.galtetor.app.rewrite.redesign.paywall.PaywallTheme
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallConfig
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallOffering
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import unnamed.AccountTier.BASIC
import unnamed.SignupStep.ACCOUNT_CREATION

class PaywallTrialManager(
    val context: Context,
    val accountManifestSingle: Single<AccountManager2>,
    val timeKeeper: TimeKeeper,
    val cash: BillingManager
) {
    /**
     * Latest value from the eligibility subscription. It is reset to false on each refresh, so it
     * reads false until the chain first emits.
     */
    var trialEligible = false
        private set
    /**
     * Handle of the current eligibility subscription, disposed before each new one so only one
     * subscription writes trialEligible.
     */
    private var eligibilityDisposable: Disposable? = null

    /**
     * Runs after the two properties above are initialised, because Kotlin runs initialisers in
     * declaration order; if this block came first, their initialisers would reset the flag and
     * drop the subscription handle.
     */
    init {
        refreshEligibility()
    }

    /**
     * Read fresh on each access; -1 when no cohort was ever stored, and -1 matches no key in
     * configsByCohort.
     */
    val cohort get() = trialPreferences().getInt("cohort", -1)

    fun isTrialCohort() = cohort in trialCohorts

    /**
     * Emits true once the expiring offer window has run out. It emits just false when the cohort
     * has no config, no duration, or an offer type other than ACCOUNT_CREATION.
     */
    fun observeTrialWindow(): Observable<Boolean> {
        val offerConfig = configsByCohort[cohort] ?: return Observable.just(false)
        val duration = offerConfig.expiringOfferDuration

        if (duration != null) {
            if (offerConfig.expiringOfferType == ACCOUNT_CREATION) {
                return accountManifestSingle.flatMapObservable { it.observeTrialStart(duration, this) }
            }
        }

        return Observable.just(false)
    }

    val paywallConfig get() = configsByCohort[cohort]

    /**
     * Sets the flag that makes shouldShowPaywall return false from then on.
     */
    fun markPromptShown() {
        trialPreferences().edit {
            putBoolean("has_prompted_paywall_trial", true)
        }
    }

    /**
     * Builds one product stream per offering and merges them, so emissions from any offering pass
     * through; only pairs that pass hasActiveOffering reach subscribers.
     */
    fun observeActiveOffers(offerings: List<PvPaywallOffering>): Observable<Pair<SubscriptionSource, Offering>> {
        val productObservables = offerings.map { offering ->
            cash.getProducts(offering.product, offering.plan, offering.offer, true)
        }
        return Observable.merge(productObservables).filter { it.hasActiveOffering() }
    }

    /**
     * -1 means no account-creation expiring offer applies, 0 means the window has ended, and any
     * other value is the remaining milliseconds.
     */
    fun trialRemainingMillis(): Single<Long> {
        val offerConfig = configsByCohort[cohort] ?: return Single.just(-1L)
        val duration = offerConfig.expiringOfferDuration

        if (duration != null) {
            if (offerConfig.expiringOfferType == ACCOUNT_CREATION) {
                return accountManifestSingle.flatMap { it.delayUntilTrial(duration, this) }
            }
        }

        return Single.just(-1L)
    }

    private fun trialPreferences(): SharedPreferences {
        return context.getSharedPreferences("trial_experiment", MODE_PRIVATE)
    }

    /**
     * Called from init and after setCohort; the result is written whenever the chain emits, so
     * trialEligible stays false until then.
     */
    fun refreshEligibility() {
        trialEligible = false

        val currentDisposable = eligibilityDisposable
        if (currentDisposable != null) {
            currentDisposable.dispose()
        }
        eligibilityDisposable = observeEligibility().subscribeObservable {
            trialEligible = it
        }
    }

    /**
     * For an active offering, the account must be BASIC with no pending payment, and then the
     * window result is inverted. Cohorts 103 and 106 have no window, so they give true; cohort 105
     * gives true until one hour after account creation, then false. Each active-offering emission
     * reruns the account check, so several values can arrive.
     */
    fun observeEligibility(): Observable<Boolean> {
        val offerConfig = configsByCohort[cohort]
            ?: return Observable.just(false)

        return offerConfig.offerings
            .let(::observeActiveOffers)
            .flatMap { checkBasicEligibility(it) }
            .flatMap { negateWhenEligible(it) }
    }

    /**
     * Inverts because observeTrialWindow reports expiry: an open window means the user is still
     * eligible.
     */
    private fun negateWhenEligible(isEligible: Boolean): Observable<Boolean> {
        return if (isEligible) {
            observeTrialWindow().map { !it }
        } else {
            Observable.just(false)
        }
    }

    /**
     * The pair only triggers the check and its content is unused; the account is read again for
     * each emission.
     */
    private fun checkBasicEligibility(@Suppress("UNUSED_PARAMETER") it: Pair<SubscriptionSource, Offering>): Observable<Boolean> {
        return accountManifestSingle.flatMapObservable { it.basicAccountEligible() }
    }

    /**
     * edit applies asynchronously by default but updates the in-memory preferences at once, so the
     * refresh below already reads the new cohort.
     */
    fun setCohort(cohort: Int) {
        trialPreferences().edit {
            putInt("cohort", cohort)
        }
        refreshEligibility()
    }

    /**
     * Only the first eligibility value counts; if none arrives within 200 ms, or the stream errors
     * or completes empty, the answer is false.
     */
    fun shouldShowPaywall(): Single<Boolean> {
        val hasPrompted = trialPreferences().getBoolean("has_prompted_paywall_trial", false)
        return if (configsByCohort[cohort] != null && !hasPrompted) {
            observeEligibility()
                .firstOrError()
                .timeout(200, TimeUnit.MILLISECONDS)
                .onErrorReturn { false }
        } else {
            Single.just(false)
        }
    }

    companion object {
        /**
         * Cohorts that count as trial cohorts; each one also has an entry in configsByCohort.
         */
        private val trialCohorts = setOf(103, 105, 106)

        /**
         * The brand selects the SKU prefix; the annual and monthly SKUs differ only in that prefix
         * between brands.
         */
        private val annualSku = if (AppBrand.brand == AppFlavor.MORPHEUS) "calculator_premium_2022_annual_35.99" else "galtetor_premium_2022_annual_35.99"

        private val monthlySku = if (AppBrand.brand == AppFlavor.MORPHEUS) "calculator_premium_2022_monthly_12.99" else "galtetor_premium_2022_monthly_12.99"

        /**
         * Only cohort 105 sets an expiring ACCOUNT_CREATION offer, lasting 60 * 60 * 1000 ms (one
         * hour). Cohorts 103 and 106 have no window, and 106 offers a monthly plan next to the
         * annual one.
         */
        private val configsByCohort = mapOf(
            103 to PvPaywallConfig(
                trackingKey = "ret-103-trial",
                variant = PaywallTheme.CALM,
                offerings = listOf(
                    PvPaywallOffering("annual", annualSku, "p1y", "onboarding-trial-7-days-2025")
                ),
            ),
            105 to PvPaywallConfig(
                trackingKey = "ret-105-trial",
                variant = PaywallTheme.SHIELD,
                offerings = listOf(
                    PvPaywallOffering("annual", annualSku, "p1y", "onboarding-trial-7-days-and-33-off-renewal-2025")
                ),
                expiringOfferType = ACCOUNT_CREATION,
                expiringOfferDuration = 60 * 60 * 1000L
            ),
            106 to PvPaywallConfig(
                trackingKey = "ret-106-trial",
                variant = PaywallTheme.CALM,
                offerings = listOf(
                    PvPaywallOffering("annual", annualSku, "p1y", "onboarding-trial-7-days-2025"),
                    PvPaywallOffering("monthly", monthlySku, "p1m")
                ),
            )
        )

        /**
         * Example: an account created at 1,000 s gives 1,000,000 ms plus 3,600,000 = 4,600,000. If
         * now is 4,000,000, it emits false at once, then true when a 600,000 ms timer fires.
         */
        private fun AccountManager2.observeTrialStart(duration: Long, manager: PaywallTrialManager): Observable<Boolean> {
            val trialStart = profileRecord.accountCreationDateSeconds2 * 1000 + duration
            if (manager.timeKeeper.nowMillis() >= trialStart) {
                // offer window has already run out
                return Observable.just(true)
            }
            return Observable.timer(trialStart - manager.timeKeeper.nowMillis(), TimeUnit.MILLISECONDS)
                .map { true }
                .startWith(false)
        }

        /**
         * Uses the same boundary as observeTrialStart but returns a single snapshot: with the
         * numbers above it returns 600,000, and 0 at or after 4,600,000.
         */
        private fun AccountManager2.delayUntilTrial(duration: Long, manager: PaywallTrialManager): Single<Long> {
            val trialStart = profileRecord.accountCreationDateSeconds2 * 1000 + duration
            if (manager.timeKeeper.nowMillis() >= trialStart) {
                // offer window has already run out
                return Single.just(0L)
            }
            return Single.just(trialStart - manager.timeKeeper.nowMillis())
        }

        /**
         * Emits one value computed from the current profile record and does not follow later
         * profile changes.
         */
        private fun AccountManager2.basicAccountEligible(): Observable<Boolean> {
            return Observable.just(profileRecord.let { it.accountStatus2 == BASIC && !it.hasPendingPayment2 })
        }

        /**
         * Only a ProductDetails2 offer (an offering with an offer id) counts; any other Offering is
         * treated as inactive.
         */
        private fun Pair<SubscriptionSource, Offering>.hasActiveOffering(): Boolean {
            val info = second
            when (info) {
                is ProductDetails2 -> {
                    return info.offerId != null
                }
                else -> {
                    return false
                }
            }
        }
    }
}
