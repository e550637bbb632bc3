/*
 * Decides which paywall offer a user sees and whether the onboarding trial applies, from the
 * "paywall-config" switchboard feature, billing product details and flags kept in preferences.
 * subscribePaywallConfig must run for anything to change: until then both subjects stay false and
 * every offerDetails flag is false. Each config emission resets that shared state, then fills it
 * in as product lookups return. observeOnboardingTrial and shouldShowOnboardingTrial read the two
 * subjects, and createPaywallIntent reads offerDetails. markOnboardingTrialNeeded and
 * markOnboardingTrialPrompted set the preference flags that gate the onboarding prompt.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.edit
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import unnamed.AccountManager2
import unnamed.AccountTier
import unnamed.BillingManager
import unnamed.OfferConfigManager
import unnamed.PaywallContextDetails
import unnamed.PaywallTrialManager
import unnamed.ProductDetails2
import unnamed.SwitchboardConfigManager
import unnamed.UpsellType
import unnamed.subscribeObservable
import unnamed.subscribeObservableNextTracked

class PaywallManager(
    private val context: Context,
    private val switchboard: SwitchboardConfigManager,
    private val cash: BillingManager,
    private val productConfiguration: OfferConfigManager,
    private val trialExperiment: PaywallTrialManager,
    private val accountManifestSingle: Single<AccountManager2>
) {
    /**
     * Looked up on each access; Android returns the same instance for the same preferences name.
     */
    private val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences("paywall_manager", Context.MODE_PRIVATE)

    /**
     * Both subjects start at false so that combineLatest in observeOnboardingTrial emits at once,
     * before any product data arrives.
     */
    private val defaultOfferSubject = BehaviorSubject.createDefault(false)
    private val onboardingTrialSubject = BehaviorSubject.createDefault(false)

    /**
     * The key set is fixed to offerKeys, and the entries are mutated in place. Keys outside it,
     * such as "local" or "trial_experiment", read as null, so their flags come out false.
     */
    private val offerDetails = offerKeys.associateWith {
        PaywallContextDetails(
            hasDiscount = false,
            hasTrial = false,
            hasInstallments = false
        )
    }

    fun markOnboardingTrialNeeded() {
        sharedPreferences.edit {
            putBoolean("onboarding_trial_needed", true)
        }
    }

    /**
     * Trial-cohort users are answered by the experiment alone. For everyone else, the result is
     * true only for BASIC accounts that have a discounted or trial default offer, or an
     * onboarding-trial offer while the needed flag is set.
     */
    fun observeOnboardingTrial(): Observable<Boolean> {
        if (trialExperiment.isTrialCohort()) {
            return trialExperiment.observeEligibility()
        }

        // Read once per call, so setting the flag later does not affect an Observable already
        // returned.
        val onboardingTrialTarget = sharedPreferences.getBoolean("onboarding_trial_needed", false)

        return accountManifestSingle.flatMapObservable {
            val accountBasic = it.profileRecord.accountStatus == AccountTier.BASIC

            Observable.combineLatest(
                defaultOfferSubject.distinctUntilChanged(),
                onboardingTrialSubject.distinctUntilChanged(),
                { defaultOffer, onboardingOffer ->
                    accountBasic && (defaultOffer || (onboardingOffer && onboardingTrialTarget))
                }
            )
        }
    }

    /**
     * On each config emission, the handler drops the previous product subscriptions and resets all
     * flags, then rebuilds them per offer key from the offerings in that key's JSON section.
     */
    fun subscribePaywallConfig() {
        val disposable = CompositeDisposable()

        switchboard.observeFeature("paywall-config")
            .subscribeObservable {
                disposable.clear()

                defaultOfferSubject.onNext(false)
                onboardingTrialSubject.onNext(false)
                offerDetails.values.forEach {
                    it.hasTrial = false
                    it.hasDiscount = false
                    it.hasInstallments = false
                }

                if (it.isActive(false)) {
                    offerKeys.forEach { identifierKey ->
                        val paywallConfig = it.values?.optJSONObject(identifierKey)?.let { json ->
                            PvPaywallConfig.fromJson(json)
                        }

                        // These maps are shared by the callbacks of every offering under one offer
                        // key. productKeys keeps the lowest offering index seen per offering key.
                        val productKeys = mutableMapOf<String, Int>()
                        val hasDiscountByKey = mutableMapOf<String, Boolean>()
                        val hasTrialByKey = mutableMapOf<String, Boolean>()
                        val hasInstallmentsByKey = mutableMapOf<String, Boolean>()
                        paywallConfig?.offerings?.mapIndexed { index, offering ->
                            cash.getProducts(offering.product, offering.plan, offering.offer, true)
                                .subscribeObservableNextTracked(disposable) { (_, product) ->
                                    if (product is ProductDetails2) {
                                        // An earlier offering for the same key takes precedence
                                        val current = offering.key?.let { productKeys[it] } ?: Int.MAX_VALUE
                                        // Suppose offerings 0 and 2 share key "a". If index 2
                                        // arrives first it is stored, and then 0 replaces it (0 <=
                                        // 2). If 0 arrives first, 2 is skipped (2 > 0). Offerings
                                        // without a key always pass but record nothing.
                                        if (index <= current) {
                                            val hasTrial = product.freeTrialPeriod != null
                                            val hasDiscount = product.discountPriceAmountMicros != null
                                            // More than one billing cycle counts as installments.
                                            val hasInstallments = product.billingCycleCount > 1

                                            offering.key?.let {
                                                productKeys[it] = index
                                                hasDiscountByKey[it] = hasDiscount
                                                hasTrialByKey[it] = hasTrial
                                                hasInstallmentsByKey[it] = hasInstallments
                                            }

                                            offerDetails[identifierKey]?.let {
                                                // A flag is true if any offering key has it: "a"
                                                // with a trial and "b" without one gives true.
                                                it.hasTrial = hasTrialByKey.values.any { it }
                                            }

                                            offerDetails[identifierKey]?.let {
                                                it.hasDiscount = hasDiscountByKey.values.any { it }
                                            }

                                            offerDetails[identifierKey]?.let {
                                                it.hasInstallments = hasInstallmentsByKey.values.any { it }
                                            }

                                            // Only these two keys feed the subjects. The other
                                            // keys update offerDetails only.
                                            if (identifierKey == "default") {
                                                defaultOfferSubject.onNext(offerDetails["default"].let { it?.hasDiscount == true || it?.hasTrial == true })
                                            }

                                            if (identifierKey == "onboarding_trial") {
                                                onboardingTrialSubject.onNext(offerDetails["onboarding_trial"].let { it?.hasDiscount == true || it?.hasTrial == true })
                                            }
                                        }
                                    }
                                }
                        }
                    }
                }
            }
    }

    fun createPaywallIntent(context: Context, upsellType: UpsellType, accountStatus: AccountTier, source: String, reactivationCampaign: String?): Intent {
        val paywallFeatureObject = switchboard.getFeatureValues("paywall-config")
        // blockingGet blocks the caller until the account is available, and only for FEATURE
        // upsells.
        val userCampaign = if (upsellType == UpsellType.FEATURE) accountManifestSingle.blockingGet().unsyncedRecord.reactivationCampaign else null
        // Requires a non-blank stored campaign equal to the argument, so a null argument never
        // matches.
        val isReactivation = !userCampaign.isNullOrBlank() && userCampaign == reactivationCampaign

        // HARD takes precedence over reactivation. Otherwise the source maps through aliases:
        // "special_offer" gives "onboarding_trial", and an unlisted source gives "default".
        val offerLookup = when {
            upsellType == UpsellType.HARD -> "downgrade"
            isReactivation -> "reactivation_campaign"
            else -> aliases[source] ?: "default"
        }

        val onboardingTrialNeeded = sharedPreferences.getBoolean("onboarding_trial_needed", false)
        val onboardingTrialOfferExists = onboardingTrialSubject.value == true

        // The onboarding trial overrides every other choice once its offer exists and the needed
        // flag is set.
        val offerKey = if (onboardingTrialOfferExists && onboardingTrialNeeded) {
            "onboarding_trial"
        } else {
            offerLookup
        }

        val paywallOfferingObject = paywallFeatureObject?.optJSONObject(offerKey)
        // Falls back to "default" when the chosen section is missing, so contextKey still matches
        // the flags of the config actually used.
        val lookupKey = if (paywallOfferingObject == null) {
            "default"
        } else {
            offerKey
        }
        val paywallConfigObject = paywallOfferingObject ?: paywallFeatureObject?.optJSONObject("default")

        val trialExperimentEligible = upsellType == UpsellType.FEATURE && trialExperiment.isTrialCohort() && trialExperiment.trialEligible
        val defaultConfig = PvPaywallConfig.fromProductConfiguration(productConfiguration)

        // If the user is trial-eligible but has no experiment config, the null goes straight to
        // the local config and the JSON is skipped. A null from fromJson also ends at "local".
        val (contextConfig, contextKey) = when {
            trialExperimentEligible -> trialExperiment.paywallConfig?.let { it to "trial_experiment" }
            paywallConfigObject != null -> PvPaywallConfig.fromJson(paywallConfigObject)?.let { it to lookupKey }
            else -> null
        } ?: (defaultConfig to "local")

        // Discount is shown only for FEATURE upsells. The "local" and "trial_experiment" keys have
        // no offerDetails entry, so all three flags are false for them.
        val discount = if (upsellType == UpsellType.FEATURE) offerDetails[contextKey]?.hasDiscount == true else false
        val trial = offerDetails[contextKey]?.hasTrial == true
        val payments = offerDetails[contextKey]?.hasInstallments == true
        return PvPaywallActivity.createConfigIntent(
            context,
            contextConfig,
            upsellType,
            source,
            contextKey,
            discount,
            trial,
            payments,
            accountStatus
        )
    }

    fun markOnboardingTrialPrompted() {
        trialExperiment.markPromptShown()
        // Once set, this flag makes shouldShowOnboardingTrial return false for users outside the
        // trial cohort.
        sharedPreferences.edit { putBoolean("has_prompted_onboarding_trial", true) }
    }

    fun shouldShowOnboardingTrial(): Single<Boolean> {
        if (trialExperiment.isTrialCohort()) {
            return trialExperiment.shouldShowPaywall()
        }

        val needed = sharedPreferences.getBoolean("onboarding_trial_needed", false)
        val hasPrompted = sharedPreferences.getBoolean("has_prompted_onboarding_trial", false)

        if (!needed || hasPrompted) {
            return Single.just(false)
        } else {
            // Takes the first combined value, which reflects the subjects' current state. If the
            // account has not loaded within 200 ms, or any error occurs, the answer is false.
            return observeOnboardingTrial().firstOrError()
                .timeout(200, TimeUnit.MILLISECONDS)
                .onErrorReturn { false }
        }
    }

    companion object {
        /**
         * These keys decide both which JSON sections are parsed and which offerDetails entries
         * exist.
         */
        private val offerKeys = arrayOf(
            "default",
            "downgrade",
            "onboarding_trial",
            "upsell_downgrader",
            "reactivation_campaign"
        )

        /**
         * Maps a paywall source to an offer key. Sources not listed resolve to "default".
         */
        val aliases = mapOf(
            "onboarding_trial" to "onboarding_trial",
            "special_offer" to "onboarding_trial",
            "upsell_downgrader" to "upsell_downgrader"
        )
    }
}
