package unnamed

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Manages the state of the ad components within the app.
 */
abstract class AdsManager(
    protected val context: Context,
    private val accountManifests: AccountManifestLoader,
    protected val switchboard: SwitchboardConfigManager,
    protected val analytics: AnalyticsDispatcher
) {

    /** The account manifest for the current account. */
    protected val accountManifest: AccountManager2 by lazy {
        // Loaded on first access and reused for the life of this manager, so a later change to the
        // manifest source is not seen here.
        accountManifests.manifestV2
    }

    /** Pending ads initialization, cached while it is in progress. */
    private var initializationCompletable: Completable? = null

    /** Whether ads have been initialized. */
    private var initialized = false

    private var videoAdShown = false
    private var bannerLoaded = false
    /**
     * The albums interstitial check compares against this so the same lifetime open count never
     * shows the ad twice.
     */
    private var lastAlbumsAdCount: Int = -1  // -1 means never shown

    /**
     * Creates a new banner ad inside the [parent] layout, anchored to the bottom of the screen,
     * and pads the [dependentView] so the banner does not overlap it.
     */
    fun createBannerAd(parent: CoordinatorLayout, dependentView: View?): ManagedView {
        // Views are built with the parent's context, not the constructor's context.
        val context = parent.context

        // push the last view up to avoid being overlapped by the ad banner
        val paddingBottom = if (dependentView != null) dependentView.paddingBottom else 0

        // create our layout parameters
        val bannerHeight = context.dpToPx(50f).toInt()
        val bannerParams =
            CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight)
        bannerParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        // create the view and configure our behavior
        val adView = createBannerView(
            parent,
            onLoad = {
                // push the last item to avoid being overlapped by the ad banner
                it.view.visibility = View.VISIBLE
                if (dependentView != null) {
                    // An existing padding larger than the banner is kept. With padding 16px and a
                    // 150px banner the result is 150px; on failure it goes back to 16px.
                    val newPadding = Math.max(paddingBottom, bannerParams.height)
                    dependentView.setPadding(
                        dependentView.paddingLeft,
                        dependentView.paddingTop,
                        dependentView.paddingRight,
                        newPadding
                    )
                }
            },
            onFailure = {
                // remove the padding
                it.view.visibility = View.GONE
                if (dependentView != null) {
                    dependentView.setPadding(
                        dependentView.paddingLeft,
                        dependentView.paddingTop,
                        dependentView.paddingRight,
                        paddingBottom
                    )
                }
            },
            onClose = {
                bannerLoaded = true
            }
        )

        // set layout params
        adView.view.layoutParams = bannerParams

        // default state is gone/collapsed
        adView.view.visibility = View.GONE

        adView.view.setPadding(
            0,
            adView.view.paddingTop,
            0,
            adView.view.paddingBottom
        )

        // add the view at the very bottom of this layout
        if (ViewCompat.isLaidOut(parent)) {
            parent.addView(adView.view)
            adView.load()
        } else {
            // wait to attach and load our view until the layout is laid out
            parent.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A global layout listener fires on every layout pass, and adding the view
                    // causes another pass. Removing the listener first makes the view get added
                    // and loaded exactly once.
                    parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    parent.addView(adView.view)
                    adView.load()
                }
            })
        }

        return adView
    }

    /** Creates an ad view for the given parent. */
    fun createBannerAdView(
        parent: View,
        onLoad: (ad: ManagedView) -> Unit,
        onFailure: () -> Unit = { },
        onClose: () -> Unit = { }
    ): ManagedView {
        // create the view and configure our behavior
        val adView = createBannerView(
            parent,
            onLoad = { onLoad(it) },
            onFailure = { onFailure() },
            onClose = { onClose() }
        )

        // Unlike createBannerAd, this never adds the view to the parent, so the caller must attach
        // it.
        if (ViewCompat.isLaidOut(parent)) {
            adView.load()
        } else {
            // wait to load our view until the layout is laid out
            parent.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before loading so the ad loads only once, however many layout passes
                    // follow.
                    parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    adView.load()
                }
            })
        }

        return adView
    }

    protected abstract fun createBannerView(
        parent: View,
        onLoad: (ad: ManagedView) -> Unit,
        onFailure: (ad: ManagedView) -> Unit,
        onClose: (ad: ManagedView) -> Unit
    ): ManagedView

    protected abstract fun canShowBannerView(view: View): Boolean

    /**
     * Creates a fullscreen ad of the given type and tracks its load, view and click events.
     */
    fun loadFullscreenAd(type: AdType, activity: Activity): Loadable {
        // Only the listed types send analytics. ALBUMS_INTERSTITIAL is not tracked on load, and
        // any other type sends no load, view or click events.
        return createFullscreenAd(
            type, activity,
            onLoad = {
                when (type) {
                    AdType.IMPORT_EXPORT_VIDEO -> {
                        analytics.trackEventSimple(AnalyticsEvents.videoInterstitialLoaded)
                    }
                    AdType.IMPORT_EXPORT_INTERSTITIAL -> {
                        analytics.trackEventSimple(AnalyticsEvents.staticInterstitialLoaded)
                    }
                    else -> {}
                }
            },
            onFailure = { },
            onView = {
                when (type) {
                    AdType.IMPORT_EXPORT_VIDEO -> {
                        // After this, IMPORT_EXPORT_VIDEO stays disabled until resetFlags is
                        // called.
                        videoAdShown = true
                        analytics.trackEventSimple(AnalyticsEvents.videoInterstitialShown)
                    }
                    AdType.IMPORT_EXPORT_INTERSTITIAL -> {
                        analytics.trackEventSimple(AnalyticsEvents.staticInterstitialShown)
                    }
                    AdType.ALBUMS_INTERSTITIAL -> {
                        // Records the open count at the moment of viewing, so isAdTypeEnabled
                        // refuses another albums interstitial until the count changes.
                        lastAlbumsAdCount = AppPreferences2.getAppLifetimeOpenCount(activity)
                        analytics.trackEventSimple(AnalyticsEvents.staticInterstitialShown)
                    }
                    else -> {}
                }
            },
            onClick = {
                when (type) {
                    AdType.IMPORT_EXPORT_VIDEO -> {
                        analytics.trackEventSimple(AnalyticsEvents.videoInterstitialClicked)
                    }
                    AdType.IMPORT_EXPORT_INTERSTITIAL -> {
                        analytics.trackEventSimple(AnalyticsEvents.staticInterstitialClicked)
                    }
                    AdType.ALBUMS_INTERSTITIAL -> {
                        analytics.trackEventSimple(AnalyticsEvents.staticInterstitialClicked)
                    }
                    else -> {}
                }
            }
        )
    }

    protected abstract fun createFullscreenAd(
        type: AdType,
        activity: Activity,
        onLoad: (Loadable) -> Unit,
        onFailure: (Loadable) -> Unit,
        onView: (Loadable) -> Unit,
        onClick: (Loadable) -> Unit
    ): Loadable

    /**
     * Creates a native ad and tracks its view and click events.
     */
    fun loadNativeAd(context: Context): ViewHandle {
        return createNativeAd(
            context,
            onLoad = { },
            onFailure = { },
            onView = {
                analytics.trackEventSimple(AnalyticsEvents.adsMediaviewerView)
            },
            onClicked = {
                analytics.trackEventSimple(AnalyticsEvents.adsMediaviewerClick)
            }
        )
    }

    protected abstract fun createNativeAd(
        context: Context,
        onLoad: (ViewHandle) -> Unit,
        onFailure: (ViewHandle) -> Unit,
        onView: (ViewHandle) -> Unit,
        onClicked: (ViewHandle) -> Unit
    ): ViewHandle

    /**
     * Initializes the manager if it hasn't been initialized already.
     */
    fun initializeAds(): Completable {
        // Each early exit leaves initialized false. A later call, for example after the email is
        // verified, can still start initialization.
        if (initialized) {
            Logger2.log("Ads manager has already been initialized.")
            return Completable.complete()
        }
        // must be logged in to init ads
        if (!AccountPolicy.hasVerifiedEmail(accountManifest)) {
            Logger2.log("Account has not been logged in, deferring initializing ads manager.")
            return Completable.complete()
        }
        // no ads for premium users
        if (AccountPolicy.isPaidPlan(accountManifest)) {
            Logger2.log("Account is premium, skipping ads manager initialization.")
            return Completable.complete()
        }
        // init if necessary
        var completable = initializationCompletable
        if (completable == null) {
            var observable = Completable.create {
                Logger2.log("Initializing ads manager...")
                // This completes only when the SDK invokes onSuccess; nothing here signals an
                // error.
                initializeAdsSdk(context) { it.onComplete() }
            }
            // This block clears the cached pending value and sets initialized, so later calls take
            // the first early return.
            observable = observable.doOnComplete {
                Logger2.log("Ads manager initialized.")
                initializationCompletable = null
                initialized = true
            }
            completable = observable.cache()
            initializationCompletable = completable
        }
        return completable
    }

    fun initializeAdsSingle(): Single<Boolean> {
        // Any error from initializeAds is swallowed. The result is just the initialized flag
        // afterwards, so it is false when initialization failed or was skipped.
        return Single.fromCallable {
            try {
                initializeAds().blockingAwait()
            } catch (ignored: Throwable) {
            }
            return@fromCallable initialized
        }
    }

    protected abstract fun initializeAdsSdk(context: Context, onSuccess: () -> Unit)

    @VisibleForTesting
    protected abstract fun getAdUnitId(adType: AdType): String

    /**
     * Returns true if an ad type is enabled.
     */
    fun isAdTypeEnabled(type: AdType): Boolean {
        // if we have no ad unit id then we cannot show the ad
        if (getAdUnitId(type).isEmpty()) {
            // no ad unit id
            return false
        }

        // if the ad config is disabled then don't show ads even if the ad type is supposed to be enabled
        val adConfigEnabled = switchboard.getBooleanFlag("ad-config", defaultValue = true)

        // get the value
        val adConfig = switchboard.getFeatureValues("ad-config") ?: return false

        // only can show if both the ad is enabled and the ad configuration is on
        val adTypeEnabled = adConfigEnabled && adConfig.optBoolean(type.key + "-enabled", false)

        // The when covers every AdType with no else branch, so adding a type requires adding a
        // branch here.
        return when (type) {
            AdType.IMPORT_EXPORT_INTERSTITIAL -> {
                // the static interstitial follows the ad config
                adTypeEnabled
            }
            AdType.IMPORT_EXPORT_VIDEO -> {
                // only show the video if we haven't shown one yet and the music stream is not muted
                adTypeEnabled && !videoAdShown && !(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                    .isStreamMuted(AudioManager.STREAM_MUSIC)
            }
            AdType.ALBUMS_INTERSTITIAL -> {
                val currentCount = AppPreferences2.getAppLifetimeOpenCount(context)
                val cadence = getCadence(type)
                // With cadence 3, the ad qualifies on opens 3, 6, 9, and so on. A cadence of 0 or
                // less disables it and also keeps the modulo away from zero.
                return adTypeEnabled &&
                    cadence > 0 &&
                    (currentCount % cadence == 0) &&
                    (lastAlbumsAdCount == -1 || lastAlbumsAdCount != currentCount)
            }
            AdType.ALBUMS_BANNER -> {
                return adTypeEnabled
            }
            AdType.GALLERY_BANNER -> {
                return adTypeEnabled
            }
            AdType.MEDIA_VIEWER -> {
                val cadence = getCadence(type)
                return adTypeEnabled && cadence > 0
            }
        }
    }

    /**
     * Saves the user's consent, logs the change and refreshes the ads state.
     */
    fun updateConsent(userConsent: Boolean) {
        val oldConsent = getConsentState()
        saveConsent(userConsent)
        logConsentChange(
            oldConsent,
            if (userConsent) AnalyticsValue.ExplicitYes() else AnalyticsValue.ExplicitNo()
        )
        // Runs after the consent is saved, so the refresh sees the new value.
        refreshAdsState()
    }

    fun shouldShowAd(type: AdType): Boolean {
        return shouldShowAds() && isAdTypeEnabled(type)
    }

    fun canShowAds(): Boolean {
        return shouldShowAds() && isConsentGranted()
    }

    fun showConsentScreen(activity: Activity, isTesting: Boolean = false) {
        // isTesting shows the prompt even when ads cannot currently be shown.
        if (!isTesting && !canShowAds()) {
            return
        }

        try {
            val dialogLayout = LayoutInflater.from(activity).inflate(R.layout.gdpr_consent, null)
            val messageText = dialogLayout.gdprConsentMessage

            messageText.movementMethod = LinkMovementMethod.getInstance()

            // Captured before the dialog opens, so either button logs the change against the state
            // at prompt time.
            val oldConsent = getConsentState()
            val dialogBuilder = AlertDialog.Builder(activity)
                    .setView(dialogLayout)
                    .setPositiveButton(R.string.iagree) { _, _ ->
                        Logger2.log("GDPR consent accepted")
                        saveConsent(true)
                        logConsentChange(oldConsent, AnalyticsValue.ExplicitYes())
                    }
                    .setNegativeButton(R.string.ididntagree) { _, _ ->
                        Logger2.log("GDPR consent declined")
                        saveConsent(false)
                        logConsentChange(oldConsent, AnalyticsValue.ExplicitNo())
                    }

            dialogBuilder.setCancelable(false)

            val dialog = dialogBuilder.create()

            // Tapping the message dismisses the dialog without saving any consent.
            messageText.setOnClickListener {
                dialog.dismissSafely()
            }

            // Sent before show(). If show() throws, this event is followed by the failure event
            // instead of the shown event.
            analytics.trackEventSimple(AnalyticsEvents.gdprAdConsentPromptLoadSucceed)

            dialog.show()

            analytics.trackEventSimple(AnalyticsEvents.gdprAdConsentPromptShown)
        } catch (e: Exception) {
            // Any failure to build or show the prompt is only reported, never rethrown. A missing
            // message is sent as an empty string.
            analytics.trackEvent(
                AnalyticsEvents.gdprAdConsentPromptLoadFailed,
                "error_message" to (e.message ?: "")
            )
        }
    }

    /**
     * Returns true if ads may be shown: the manager is initialized, the current role can see ads
     * and the account is not on a paid plan but allows ads.
     */
    fun shouldShowAds(): Boolean {
        // initialized comes first, so this is false until initialization has completed.
        return initialized &&
            AppBrand.brand().canSeeAds() &&
            !AccountPolicy.isPaidPlan(accountManifest) &&
            AccountPolicy.isAdsAllowed(accountManifest)
    }

    protected abstract fun isConsentGranted(): Boolean

    protected abstract fun getConsentState(): AnalyticsValue

    protected abstract fun saveConsent(hasUserConsent: Boolean)

    fun logSessionStart() {
        if (shouldShowAds() && isConsentGranted()) {
            analytics.trackEventSimple(AnalyticsEvents.gdprAdConsentPromptStarted)
        }
    }

    protected abstract fun refreshAdsState()

    protected fun logConsentChange(old: AnalyticsValue, new: AnalyticsValue) {
        // Nothing is logged when the state did not change. The personal-information flag is true
        // only for ExplicitYes.
        if (old != new) {
            val consent = new == AnalyticsValue.ExplicitYes()
            analytics.trackEvent(
                AnalyticsEvents.gdprAdConsentStatusChanged,
                "canCollectPersonalInformation" to consent,
                "old" to old.analyticsString,
                "new" to new.analyticsString
            )
        }
    }

    fun getCadence(type: AdType): Int {
        // Returns 0 when the config or the key is missing, and callers treat 0 as disabled.
        val adConfigValues = switchboard.getFeatureValues("ad-config") ?: return 0
        return adConfigValues.optInt(type.key + "-cadence", 0)
    }

    /**
     * lastAlbumsAdCount is not reset here.
     */
    fun resetFlags() {
        videoAdShown = false
        bannerLoaded = false
    }

    /** The manager under the names its callers use. */
    fun initialize(): Completable = initializeAds()
    fun initialization(): Completable = initializeAds()
    fun ready(): Completable = initializeAds()
    fun preload() = initializeAds().subscribe({}, { Logger2.log(it, "Ads initialization failed") })
    fun isInitialized(): Single<Boolean> = initializeAdsSingle()
    fun observeAdsInitialized(): Single<Boolean> = initializeAdsSingle()
    fun isPlacementEnabled(type: AdType): Boolean = shouldShowAd(type)
    fun isReady(type: AdType): Boolean = shouldShowAd(type)
    @get:JvmName("adsEnabled") val isAdsEnabled: Boolean get() = shouldShowAds()
    fun isAdsEnabled(): Boolean = shouldShowAds()
    fun areAdsEnabled(): Boolean = shouldShowAds()
    fun needsConsent(): Boolean = canShowAds()
    fun showScreen(activity: Activity) = showConsentScreen(activity)
    fun createAd(type: AdType, activity: Activity): Loadable = loadFullscreenAd(type, activity)
    fun attachBanner(parent: CoordinatorLayout, dependentView: View?): ManagedView = createBannerAd(parent, dependentView)

    companion object
}
