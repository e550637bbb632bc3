/*
 * Reduces the nine booleans from MainPresenter.prompts(), plus live checks on the presenter, to
 * one PromptEvent. Each true condition adds its prompt to a set, and the lowest priority value
 * wins; with no contenders the result is PvPromptNone. reactivationPrompt() runs on every
 * evaluation and may clear a stored campaign as a side effect.
 */
package unnamed

import io.reactivex.functions.Function9

class PromptZipper(private val mainPresenter: MainPresenter) : Function9<Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, PromptEvent> {

    override fun apply(
        changesScreenRequired: Boolean,
        npsSurveyRequired: Boolean,
        completionPromptRequired: Boolean,
        adConsentRequired: Boolean,
        ratingPromptRequired: Boolean,
        offerPromptRequired: Boolean,
        deviceRecoveryRequired: Boolean,
        trialPromptRequired: Boolean,
        deletionWarningRequired: Boolean
    ): PromptEvent {
        val reactivationPrompt: PvPromptReactivationUpsell? = mainPresenter.reactivationPrompt()
        // setOfNotNull drops the null from every takeIf whose condition is false and keeps the
        // listing order.
        val contenders = setOfNotNull<PromptEvent>(
            DecoyVaultDisabledPrompt.takeIf { mainPresenter.getLockScreenSettings.isPinReset },
            reactivationPrompt,
            PromptChangesScreen.takeIf { changesScreenRequired },
            PvPromptCompletion.takeIf { completionPromptRequired },
            PvPromptBrowserTutorial.takeIf { mainPresenter.getLabsManager.shouldShowTutorial(BrowserModeType.BROWSER) },
            NpsPrompt.takeIf { npsSurveyRequired },
            PvPromptAdsConsent.takeIf { adConsentRequired },
            PvPromptRating.takeIf { ratingPromptRequired },
            PvPromptOffer.takeIf { offerPromptRequired },
            MarketingPrompt.takeIf { mainPresenter.getMarketingManager.shouldShowFeature() },
            PromptLabsAnnouncement.takeIf { mainPresenter.getLabsManager.shouldShowPopup() },
            PvPromptDeviceRecovery.takeIf { deviceRecoveryRequired },
            PvPromptUpdate.takeIf { mainPresenter.getUpdateManager.isFlexibleUpdateDue() },
            PvPromptTrial.takeIf { trialPromptRequired },
            PvPromptBackup.takeIf { deletionWarningRequired },
            PvPromptActivateCalculatorIcon.takeIf { mainPresenter.getLegacyPreferences.isCalculatorIconActivationNeeded() }
        )

        // sortedBy is stable, so prompts with equal priority are decided by their order in the
        // list above.
        return contenders
            .sortedBy { it.priority }
            .firstOrNull() ?: PvPromptNone
    }
}
