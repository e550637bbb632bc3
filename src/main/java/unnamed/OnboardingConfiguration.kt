/*
 * Drives onboarding as an ordered list of screen keys. createScreen picks the order from a remote
 * feature config, proceedFrom advances along it, and onboarding finishes when the list runs out.
 * Progress past the signup screen is saved as JSON in shared preferences so that
 * resumePendingOnboarding can restore it. screenOrder is shared mutable state, so createScreen or
 * resumePendingOnboarding must run before proceedFrom for a configured order to take effect;
 * otherwise the default order applies. Signup choices reach settings and analytics through
 * applySignupDetails.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails
import com.galtetor.app.rewrite.redesign.paywall.PaywallManager
import io.reactivex.Single
import org.json.JSONArray

class OnboardingConfiguration(
    private val context: Context,
    private val switchboard: Switchboard,
    private val analytics: Analytics,
    private val accountManifestSingle: Single<AccountManifest>,
    private val legacyPreferences: PreferenceStore,
    private val marketingManager: MarketingFeatureAnnouncements,
    private val tooltipManager: TooltipManager,
    private val appearanceSettings: AppearanceSettings,
    private val paywallManager: PaywallManager,
    private val appLock: AppLockManager,
    private val lockScreenSettings: LockScreenSettings,
) {
    /**
     * This is created lazily on the first applySignupDetails call, which blocks on the account
     * manifest Single.
     */
    private var secretDoorSettings: SecretDoorPreferences? = null

    private val defaultScreenOrder: List<String> = listOf("pin", "theme", "signup", "calculator")
    /**
     * This is replaced by createScreen and resumePendingOnboarding, and read by proceedFrom to
     * find the next screen.
     */
    private var screenOrder: List<String> = defaultScreenOrder

    fun applySignupDetails(signupDetails: PvSignupDetails) {
        if (secretDoorSettings == null) {
            secretDoorSettings = SecretDoorPreferences(context, accountManifestSingle.blockingGet())
        }

        // This is a strict comparison with true, so a null enableCalculator counts as not enabled.
        if (signupDetails.enableCalculator == true) {
            secretDoorSettings!!.secretDoorType = SecretDoorType.CALCULATOR
            legacyPreferences.setCalculatorIconActivationNeeded(true)
            tooltipManager.markSeen("calculator", null)
            UserPropertiesRecorder.recordSecretDoor(analytics, secretDoorSettings!!)
        }
        signupDetails.theme?.let {
            appearanceSettings.setTheme(it)
            UserPropertiesRecorder.recordAppearance(analytics, appearanceSettings)
        }
        signupDetails.lockStyle?.let { lockScreenSettings.lockStyle = it }

        // Every LockStyle2 entry is marked as shown, whatever lockStyle was chosen.
        LockStyle2.entries.forEach {
            marketingManager.markFeatureShown(it)
        }
    }

    fun hasPendingOnboarding(): Boolean =
        loadPendingOnboarding() != null

    private fun loadPendingOnboarding(): PendingOnboarding? =
        context.sharedPreferences("onboarding")
            .getString(KEY_PENDING, null)?.let { Gson().fromJson(it, PendingOnboarding::class.java) }

    fun getScreenOrder(): List<String> = screenOrder

    fun createScreen(from: String, presetEmail: String? = null): BaseViewModel {
        val config = switchboard.getFeatureValues("onboarding-configuration")
        // For example, a config signup array of theme, bogus and pin becomes theme then pin,
        // because bogus has no factory. A missing or malformed array falls back to the default
        // order. If every key is unknown, ifEmpty also restores the default. The default is
        // filtered too, so it loses calculator when that factory is absent.
        screenOrder =
            if (DeviceUtils.isLimitedDevice()) {
                listOf("pin", "signup")
            } else {
                (runCatching {
                        val screens = (config?.getJSONArray("signup") ?: JSONArray())
                        List(screens.length()) { i -> screens.getString(i) }
                    }
                    .getOrNull()
                    ?: defaultScreenOrder)
                    .filter { it in screenFactories.keys }
                    .ifEmpty { defaultScreenOrder }
            }
        val details =
            PvSignupDetails(presetEmail = presetEmail)

        // The first key in the resolved order picks the screen that onboarding opens with.
        return screenFactories[screenOrder.first()]?.invoke(from, details)
            ?: PvScreenOnboardingCreatePin(from, details)
    }

    /**
     * Navigate to the next screen based on the onboarding configuration.
     *
     * @param from the currently shown screen in the onboarding flow
     */
    fun proceedFrom(navigator: Navigator, from: String, signupDetails: PvSignupDetails) {
        // Signup details are applied as soon as the signup screen is left, and again when
        // onboarding completes below.
        if (from == "signup") {
            applySignupDetails(signupDetails)
        }

        val currentIndex = screenOrder.indexOf(from)
        // For example, with the order pin, theme, signup, leaving theme gives signup and leaving
        // signup gives null. A from key that is not in the order gives index -1 and so no next
        // screen.
        val nextScreen =
            if (currentIndex != -1 && currentIndex + 1 < screenOrder.size) screenOrder[currentIndex + 1] else null
        val nextRoute = nextScreen?.let { screenFactories[it] }?.invoke(from, signupDetails)

        if (nextRoute != null) {
            navigator.navigateTo(nextRoute)
        } else if (signupDetails.isLoggedIn != true) {
            navigator.navigateTo(OnboardingSignupScreen(from, signupDetails))
        } else {
            applySignupDetails(signupDetails)

            // Only BASIC accounts get the trial paywall stacked after the main screen, and the
            // paywall config subscription starts before navigating.
            val canShowPaywall = signupDetails.accountStatus == AccountStatus.BASIC
            val navigationTargets =
                if (canShowPaywall) {
                    paywallManager.subscribePaywallConfig()
                    arrayOf(
                        MainScreen(),
                        PaywallScreen(UpsellType.FEATURE, "onboarding_trial", AccountStatus.BASIC),
                    )
                } else {
                    arrayOf(MainScreen())
                }

            analytics.track(
                AnalyticsEvent2.onboardingComplete,
                mapOf(
                    "pin type" to (signupDetails.pinType)?.name,
                    "theme" to (signupDetails.theme)?.name,
                    "enable calculator" to (signupDetails.enableCalculator),
                    "will show paywall" to canShowPaywall,
                    "lock style" to (signupDetails.lockStyle),
                    "screens" to screenOrder.joinToString(","),
                ),
            )
            appLock.unlock()
            navigator.navigateToAll(*navigationTargets)
        }
        // Progress is saved only when the next screen lies after signup. A next screen at or
        // before signup, or no next screen at all, clears the saved state. For example, with the
        // order pin, signup, theme, leaving signup gives theme at index 2, which is greater than
        // 1, so it is saved. If signup is absent its index is -1, so every next screen is saved.
        savePendingOnboarding(nextScreen?.let {
            if(screenOrder.indexOf(it) <= screenOrder.indexOf("signup"))
                null
            else
                PendingOnboarding(screenOrder, it, signupDetails)
        })
    }

    fun resumePendingOnboarding(navigator: Navigator) {
        val pendingOnboarding = loadPendingOnboarding()
        // Nothing happens when no state is saved or its screen key has no factory. Only when a
        // screen is built is the saved order installed and the screen shown.
        if (pendingOnboarding != null) {
            screenFactories[pendingOnboarding.screen]
                ?.invoke("resumed onboarding", pendingOnboarding.signupDetails)
                ?.let {
                    screenOrder = pendingOnboarding.screens
                    analytics.track(
                        AnalyticsEvent2.onboardingResumed,
                        mapOf(
                            "screens" to screenOrder.joinToString(","),
                        ),
                    )
                    navigator.navigateToAll(it)
                }
        }
    }

    /**
     * Passing null removes the saved entry, and apply() commits the change asynchronously.
     */
    fun savePendingOnboarding(pending: PendingOnboarding?) {
        context.sharedPreferences("onboarding").edit()
            .also {
                if (pending == null) {
                    it.remove(KEY_PENDING)
                } else {
                    it.putString(KEY_PENDING, Gson().toJson(pending))
                }
            }
            .apply()
    }

    private companion object {
        private const val KEY_PENDING = "pending_onboarding"
        /**
         * This is a read-only map from screen key to factory, computed once when the companion
         * initialises. On the MORPHEUS brand the calculator entry is removed, so calculator keys
         * are filtered out of every order.
         */
        private val screenFactories =
            mutableMapOf<String, (from: String, signupDetails: PvSignupDetails) -> BaseViewModel>(
                "pin" to ::pinScreen,
                "signup" to ::signupScreen,
                "theme" to ::themeScreen,
                "calculator" to ::calculatorScreen,
                "lock_styles" to ::lockStylesScreen,
            ).apply {
                if (AdsEligibility.currentBrand() == AppBrand.MORPHEUS) {
                    remove("calculator")
                }
            }.toMap()

        private fun pinScreen(from: String, signupDetails: PvSignupDetails) =
            PvScreenOnboardingCreatePin(from, signupDetails)

        private fun signupScreen(from: String, signupDetails: PvSignupDetails) =
            OnboardingSignupScreen(from, signupDetails)

        private fun themeScreen(from: String, signupDetails: PvSignupDetails) =
            PvScreenOnboardingSetTheme(from, signupDetails)

        private fun calculatorScreen(from: String, signupDetails: PvSignupDetails) =
            PvScreenOnboardingSetCalculator(from, signupDetails)

        private fun lockStylesScreen(from: String, signupDetails: PvSignupDetails) =
            PvScreenOnboardingLockStyle(from, signupDetails)
    }
}
