package unnamed

import android.content.Context

class PreferenceStore(private val context: Context) {
    fun isCalculatorIconActivationNeeded() =
        AppPreferences.getBoolean(context, "calculator-icon-activation-needed")

    fun clearAdQuestionnaireNeeded() {
        AppPreferences.setBoolean(context, "ad-questionnaire-needed", false)
    }

    fun getIconCount() = AppPreferences.getAppLifetimeOpenCount(context)

    /**
     * Only the upsell downgrader times are reinitialised; the calculator icon and questionnaire
     * flags are left unchanged.
     */
    fun reset() {
        AppPreferences.initUpsellDowngraderTimes(context)
    }

    fun setCalculatorIconActivationNeeded(state: Boolean) {
        AppPreferences.setBoolean(context, "calculator-icon-activation-needed", state)
    }

    fun setUpdateRequired(state: Boolean) {
        AppPreferences.setPremiumChangeDialogRequired(context, state)
    }
}
