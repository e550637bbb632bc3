/*
 * Reads the sharing beta hint feature from remote config on every property access. Each hint needs
 * the flag on and its own key set to true in the feature values.
 */
package unnamed

import com.galtetor.app.App

object SharingBetaHints {
    val feedbackUrl: String
        get() {
            val config = App.requestConfig.getFeatureValues("sharing-beta-invite-hint")
                ?.optString("feedback-url", "https://forms.example/sharing-beta-feedback")
            // Falls back to the same default string when the feature has no values.
            return config ?: "https://forms.example/sharing-beta-feedback"
        }

    val shouldShowFeedbackHint: Boolean
        get() {
            // A flag that is off, missing values or a missing key all give false.
            return if (App.requestConfig.getBooleanFlag("sharing-beta-invite-hint", false)) {
                App.requestConfig.getFeatureValues("sharing-beta-invite-hint")?.optBoolean("show-feedback-hint") ?: false
            } else {
                false
            }
        }

    val shouldShowInviteHint: Boolean
        get() {
            return if (App.requestConfig.getBooleanFlag("sharing-beta-invite-hint", false)) {
                App.requestConfig.getFeatureValues("sharing-beta-invite-hint")?.optBoolean("show-invite-hint") ?: false
            } else {
                false
            }
        }
}
