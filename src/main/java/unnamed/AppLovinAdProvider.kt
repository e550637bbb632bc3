/*
 * Adapts AdsManager to the AppLovin MAX SDK: it initializes the SDK with the configured ad unit
 * ids, maps each AdType to one of those ids, and wraps MAX interstitial, banner and MREC objects
 * in the app's holder types. Consent is read from and written to AppLovinPrivacySettings through
 * the given context. getConsentState turns that stored choice into an AnalyticsValue, which
 * ConsentApplier pushes into the SDK both after initialization and whenever refreshAdsState is
 * called. The SDK comes from a Lazy, so it is obtained on first access of sdk rather than at
 * construction.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

/** Ads provider backed by the AppLovin SDK. */
class AppLovinAdProvider(
        context: Context,
        private val adUnits: AdUnits,
        private val appLovinSdkLazy: Lazy<AppLovinSdk>,
        accountManifests: AccountManifestLoader,
        switchboard: SwitchboardConfigManager,
        analytics: AnalyticsDispatcher
): AdsManager(context, accountManifests, switchboard, analytics) {
    /**
     * Every read goes through the Lazy, so the SDK is created on the first access and the same
     * instance is returned after that.
     */
    val sdk: AppLovinSdk
        get() = appLovinSdkLazy.value

    /**
     * True only when the SDK configuration places the user in the GDPR geography and no consent
     * choice has been stored yet; outside GDPR it is always false.
     */
    override fun isConsentGranted(): Boolean {
        return sdk.configuration.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR && !AppLovinPrivacySettings.isUserConsentSet(context)
    }

    override fun canShowBannerView(view: View): Boolean {
        return view is MaxAdView && view.adFormat == MaxAdFormat.BANNER
    }

    /**
     * Gives Unknown when no choice is stored, and otherwise ExplicitYes or ExplicitNo from the
     * stored consent flag.
     */
    override fun getConsentState(): AnalyticsValue {
        if (!AppLovinPrivacySettings.isUserConsentSet(context)) {
            return AnalyticsValue.Unknown()
        }
        return if (AppLovinPrivacySettings.hasUserConsent(context)) {
            AnalyticsValue.ExplicitYes()
        } else if (!AppLovinPrivacySettings.hasUserConsent(context)) {
            AnalyticsValue.ExplicitNo()
        } else {
            AnalyticsValue.Unknown()
        }
    }

    override fun refreshAdsState() {
        // Re-apply the current consent state to the SDK
        ConsentApplier(getConsentState()).applyTo(sdk)
    }

    /**
     * This only records the flag in the privacy settings. refreshAdsState is what passes the
     * resulting state to the SDK.
     */
    override fun saveConsent(hasUserConsent: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
    }

    override fun initializeAdsSdk(context: Context, onSuccess: () -> Unit) {
        // The SDK is initialized only with the ids from adUnits.nonBlankIds(), with "max" as the
        // mediation provider.
        val sdkSettings = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", context)
                .setMediationProvider("max")
                .setAdUnitIds(adUnits.nonBlankIds())
                .build()
        // Reading sdk here resolves the Lazy before its settings are changed; the callback below
        // reads this.sdk, which is the same instance.
        val sdk = sdk
        // Verbose logging and the creative debugger are both turned on only when the debug flag is
        // set.
        sdk.settings.setVerboseLogging(DebugFlags.isDebug())
        sdk.settings.setCreativeDebuggerEnabled(DebugFlags.isDebug())
        // Consent is applied inside the completion callback, after the SDK reports it is
        // initialized, and onSuccess runs last, so callers get an SDK whose consent is already
        // set.
        sdk.initialize(sdkSettings) { configuration ->
            ErrorLogger.log("Successfully initialized AppLovin SDK")
            ErrorLogger.log("Ad Units: $adUnits")
            val shouldShowConsent = getConsentState()
            ConsentApplier(shouldShowConsent).applyTo(this.sdk)
            onSuccess()
        }
    }

    /**
     * Both banner types share adUnits.banner. For example, GALLERY_BANNER and ALBUMS_BANNER
     * resolve to the same id, and MEDIA_VIEWER uses the MREC id.
     */
    override fun getAdUnitId(adType: AdType): String {
        return when(adType) {
            AdType.ALBUMS_BANNER -> adUnits.banner
            AdType.GALLERY_BANNER -> adUnits.banner
            AdType.ALBUMS_INTERSTITIAL -> adUnits.albumInterstitial
            AdType.MEDIA_VIEWER -> adUnits.mrec
            AdType.IMPORT_EXPORT_INTERSTITIAL -> adUnits.importExportInterstitial
            AdType.IMPORT_EXPORT_VIDEO -> adUnits.importExportVideo
        }
    }

    /**
     * Only builds the interstitial and its holder; loading, showing and the callbacks are handled
     * by InterstitialAdHolder.
     */
    override fun createFullscreenAd(type: AdType, activity: Activity, onLoad: (Loadable)-> Unit, onFailure: (Loadable) -> Unit, onView: (Loadable) -> Unit, onClick: (Loadable) -> Unit): Loadable {
        val adUnitId = getAdUnitId(type)
        val interstitial = MaxInterstitialAd(adUnitId, activity)
        return InterstitialAdHolder(interstitial, activity, onLoad, onFailure, onView, onClick)
    }

    /**
     * Always uses the ALBUMS_BANNER id, whatever screen the parent view belongs to.
     */
    override fun createBannerView(parent: View, onLoad: (ManagedView) -> Unit, onFailure: (ManagedView) -> Unit, onClose: (ManagedView) -> Unit): ManagedView {
        val adUnitId = getAdUnitId(AdType.ALBUMS_BANNER)
        val adView = MaxAdView(adUnitId, parent.context)
        return MaxBannerAd(adView, onLoad, onFailure, onClose)
    }

    /**
     * The "native" ad is an MREC-format MaxAdView on the MEDIA_VIEWER id.
     */
    override fun createNativeAd(context: Context, onLoad: (ViewHandle) -> Unit, onFailure: (ViewHandle) -> Unit, onView: (ViewHandle) -> Unit, onClicked: (ViewHandle) -> Unit): ViewHandle {
        val adUnitId = getAdUnitId(AdType.MEDIA_VIEWER)
        val adView = MaxAdView(adUnitId, MaxAdFormat.MREC, context)
        return MrecAdView(adView, onLoad, onFailure, onView, onClicked)
    }
}
