/*
 * Runs a feature's callback when the account already has that feature or the app brand cannot sell
 * premium; otherwise it may show an upgrade-required dialog. Entitlement is read by blocking on
 * the account manifest Single, so the launch calls wait on the calling thread. The dialog path
 * subscribes to a downgrade status, posts the dialog to the UI handler only when that status is
 * true, and logs an analytics view naming the feature. The status source is chosen once, lazily,
 * between two app components by a rewrite flag.
 */
package unnamed

import android.app.Activity
import com.galtetor.app.App
import io.reactivex.Single

object UpgradeDialogLauncher {
    /**
     * Built on first access and reused afterwards, so the rewrite check runs only once.
     */
    private val upgradeActionsLazy = lazy { createUpgradeActions() }

    val upgradeActions: PremiumStatus
        get() = upgradeActionsLazy.value

    fun launchUpgradeWithManifest(activity: Activity, fromFeature: AccountFeature,
                                  appFlavorManifest: AppBrand, callback: Runnable) {
        launchUpgradeOrCallback(
                activity,
                App.accountStore.manifestRepository().accountManifest(),
                fromFeature,
                appFlavorManifest,
                callback)
    }

    fun launchUpgrade(activity: Activity, fromFeature: AccountFeature, callback: Runnable) {
        launchUpgradeWithManifest(activity, fromFeature, AppBrand.brand, callback)
    }

    fun launchUpgradeOrCallback(activity: Activity,
                                accountManifest: Single<AccountManifest>,
                                fromFeature: AccountFeature,
                                appFlavorManifest: AppBrand,
                                callback: Runnable) {
        // When an upgrade is needed the callback is not run at all, even if the downgrade status
        // later keeps the dialog from showing.
        if (isUpgradeRequired(accountManifest, fromFeature, appFlavorManifest)) {
            showUpgradeDialog(activity, fromFeature)
        } else {
            callback.run()
        }
    }

    private fun createUpgradeActions(): PremiumStatus {
        return if (App.instance.rewriteManager.shouldUseRewrite("UpgradeActions")) {
            App.settings.upsellDowngrader
        } else {
            App.session.launchTracker
        }
    }

        fun showUpgradeDialog(activity: Activity, fromFeature: AccountFeature) {
        upgradeActions.downgradeStatus.subscribeSingle { downgraded ->
            showUpgradeDialogAsync(fromFeature, activity, downgraded)
        }
    }

    private fun showUpgradeDialogAsync(fromFeature: AccountFeature,
                                         activity: Activity,
                                         downgraded: Boolean) {
        if (downgraded) {
            val s = fromFeature.name
            UiHandler.post(
                    { showUpgradeDialogFragment(activity, s) },
                    DebugFlags.upgradeToExploreAndroid())
        }
    }

    private fun showUpgradeDialogFragment(activity: Activity, s: String) {
        val dialog = newUpgradeRequiredDialog(s)
        AlertDialogs.showFragmentDialog(activity, dialog, "UpgradeRequiredDialogFragment")
        App.appConfig.track(
            AnalyticsEvents.upgradeRequiredView,
            "from" to s
        )
    }

    fun isUpgradeRequired(accountManifest: Single<AccountManifest>,
                          feature: AccountFeature, appFlavorManifest: AppBrand): Boolean {
        // Example: a missing feature with a brand that can buy premium gives true; a present
        // feature gives false without asking the brand.
        return !accountManifest.blockingGet().hasFeature(feature) &&
                appFlavorManifest.canBuyPremium()
    }
}
