package unnamed

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.galtetor.app.App

/**
 * Hands a consent answer to the ads SDK's privacy settings. An unknown answer leaves them as
 * they are.
 */
class ConsentApplier(private val state: AnalyticsValue) {
    fun applyTo(sdk: AppLovinSdk) {
        if (state !is AnalyticsValue.Unknown) {
            AppLovinPrivacySettings.setHasUserConsent(state is AnalyticsValue.ExplicitYes, App.instance)
        }
    }
}
