/*
 * Gates an action on a premium feature. It reads the current account manifest and runs the action
 * at once when the account has the feature or the brand cannot sell premium. Otherwise it asks the
 * upsell downgrader whether to show the paywall. All subscriptions are tracked in the caller's
 * CompositeDisposable. requireFeatureFromSource only navigates to the paywall and never runs an
 * action.
 */
package unnamed

import com.galtetor.app.App

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

object PremiumFeatureGate {
    fun requireFeature(
            disposables: CompositeDisposable,
            accountFeature: PremiumFeature2,
            source: String?,
            navigator: ScreenNavigator,
            onFeatureActive: () -> Unit
    ) {
        // The missing-feature path defaults to a no-op, so a paywall navigation is the only
        // visible effect.
        requireFeatureOrElse(disposables, accountFeature, source, navigator, onFeatureActive, ::doNothing)
    }

    fun requireFeatureOrElse(
            disposables: CompositeDisposable,
            accountFeature: PremiumFeature2,
            source: String?,
            navigator: ScreenNavigator,
            onFeatureActive: () -> Unit,
            onFeatureMissing: () -> Unit
    ) {
        App.accountStore.accountManifests()
                .current()
                .subscribeSingleTracked(disposables) { accountManifest ->
                    checkPremiumAndRun(accountFeature, disposables, onFeatureActive, source, navigator, onFeatureMissing, accountManifest)
                }
    }

    fun requireFeatureFromSource(disposables: CompositeDisposable, source: String, navigator: ScreenNavigator) {
        // Opens the paywall only when the downgrade status is true and the brand can sell premium;
        // hasFeature here holds that status, not the account's features.
        fun onSourcePremiumChecked(accountManager: AccountManager2, hasFeature: Boolean) {
            val canBuyPremium = AppBrand.brand.canBuyPremium()
            if (hasFeature && canBuyPremium) {
                navigator.navigateTo(PaywallScreen(UpsellType.FEATURE, source, accountManager.profileRecord.accountStatus))
            }
        }

        // Pairs the manifest with the downgrade status so that both reach the single subscriber
        // together.
        fun getPremiumCheckSingle(accountManager: AccountManager2): Single<Pair<AccountManager2, Boolean>> =
            App.settings.upsellDowngrader
                    .downgradeStatus
                    .map { accountManager to it }

        App.accountStore.accountManifests()
                .current()
                .flatMap(::getPremiumCheckSingle)
                .subscribeSingleTracked(disposables) { onSourcePremiumChecked(it.first, it.second) }
    }

    private fun doNothing() {
    }

    /**
     * Gate actions behind premium paywall if feature is not present
     * This gate also checked whether the brand is paywal capable
     */
    private fun checkPremiumAndRun(
        feature: PremiumFeature2,
        disposable: CompositeDisposable,
        run: () -> Unit,
        source: String?,
        navigator: ScreenNavigator,
        other: () -> Unit,
        accountManifest: AccountManager2
    ) {
        val hasFeature = accountManifest.hasFeature(feature)
        val canBrandPremium = AppBrand.brand.canBuyPremium()

        when {
            // Example: feature missing and brand able to sell premium leads to the downgrade
            // check; feature present, or brand unable to sell, runs the action immediately.
            !hasFeature && canBrandPremium ->
                App.settings.upsellDowngrader.downgradeStatus.subscribeSingleTracked(disposable) { isPremium ->
                    onPremiumChecked(feature, accountManifest, source, navigator, other, run, isPremium)
                }
            else -> run()
        }
    }

    /**
     * Callback from PremiumFeatureGate::checkPremiumAndRun. Handles the actual navigate logic
     */
    private fun onPremiumChecked(
        feature: PremiumFeature2,
        accountManifest: AccountManager2,
        source: String?,
        navigator: ScreenNavigator,
        other: () -> Unit,
        run: () -> Unit,
        isPremium: Boolean
    ) {
        when {
            // A true status shows the paywall, labelled with source or else the feature name, then
            // runs the fallback; a false status runs the action anyway.
            isPremium -> {
                val featureName = feature.name
                navigator.navigateTo(PaywallScreen(UpsellType.FEATURE, source
                        ?: featureName, accountManifest.profileRecord.accountStatus))
                other()
            }
            else -> run()
        }
    }
}
