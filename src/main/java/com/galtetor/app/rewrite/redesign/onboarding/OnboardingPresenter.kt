/*
 * Drives the welcome screen. When a view attaches, it logs a welcome event with the current
 * install state, shows debug overrides in debug builds, swaps the slogan when the account manifest
 * holds an invitation code, and starts the first-launch tutorial if needed. The click handlers log
 * analytics and then navigate through enabler to login, the screen tour or the overrides screen. A
 * preference key in the companion records that the tutorial was completed, so shouldShowTutorial
 * returns false once markTutorialFinished has run.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicReference
import unnamed.AccountManifest
import unnamed.ActivityUtils
import unnamed.Analytics
import unnamed.AnalyticsEvent2
import unnamed.AdsEligibility
import unnamed.AppBrand
import unnamed.BasePresenter
import unnamed.DebugFlags
import unnamed.InstallStateResolver.InstallState2
import unnamed.Logger2
import unnamed.OnboardingConfiguration
import unnamed.OnboardingLoginRoute
import unnamed.PrivateCloudListener
import unnamed.subscribeSingleTrackedWithCallbacks
import unnamed.ScreenRoute
import unnamed.SharingPrefs

class OnboardingPresenter(
        private val context: Context,
        private val onboardingConfiguration: OnboardingConfiguration,
        private val accountManifestSingle: Single<AccountManifest>,
        private val installStateReference: AtomicReference<InstallState2>,
        private val analytics: Analytics) : BasePresenter<PrivateCloudListener>() {

    override fun attachView(view: PrivateCloudListener) = super.attachView(view).also {
        analytics.trackEvent(AnalyticsEvent2.viewWelcome,
                "install state" to installStateReference.get())

        if (DebugFlags.isDebugBuild()) {
            view.showContent()
        }

        // The manifest is read asynchronously. The slogan changes only when the brand supports
        // shared albums, sharing is on, and the invitation code is neither null nor blank; a
        // failure is only logged.
        accountManifestSingle.subscribeSingleTrackedWithCallbacks(disposables, { accountManifest ->
            if (AdsEligibility.getBrand().hasSharedAlbums() && SharingPrefs.isSharingEnabled()) {
                val invitationCode = accountManifest.unsyncedRecord.invitationCode
                if (!invitationCode.isNullOrBlank()) {
                    view.showLoading()
                }
            }
        }, { throwable ->
            Logger2.e(throwable)
        })

        if (shouldShowTutorial(context)) {
            view.showError()
        }
    }

    fun openSignUpScreen() {
        analytics.trackEvent(AnalyticsEvent2.loginFlowStarted, "from" to "welcome")

        enabler.navigateTo(OnboardingLoginRoute("welcome"))
    }

    fun openScreensTour() {
        enabler.navigateTo(onboardingConfiguration.createScreen("welcome"))

        // The screen order is sent as one comma-joined string, so screens a and b become "a,b".
        analytics.dispatchEvent(AnalyticsEvent2.signupFlowStarted, mapOf(
                "from" to  "welcome",
                "screens" to onboardingConfiguration.getScreenOrder().joinToString(separator = ",")
        ))
    }

    fun openSwitchboardOverrides() {
        if (DebugFlags.isDebugBuild()) {
            enabler.navigateTo(ScreenRoute)
        }
    }

    fun markTutorialFinished() {
        ActivityUtils.setBoolean(context, BRAND_FIRST_LAUNCH_TUTORIAL_SHOWN, true)
    }

    companion object {
        const val BRAND_FIRST_LAUNCH_TUTORIAL_SHOWN = "morpheus-tutorial-finished"

        /**
         * True only for the MORPHEUS brand, and only while the tutorial key has not been set to
         * true.
         */
        fun shouldShowTutorial(context: Context) = AdsEligibility.getBrand() == AppBrand.MORPHEUS &&
                !ActivityUtils.getBoolean2(context, BRAND_FIRST_LAUNCH_TUTORIAL_SHOWN)
    }
}
