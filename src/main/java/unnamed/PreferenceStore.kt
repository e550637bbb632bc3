/*
 * Thin wrapper over AppPreferences2 bound to one Context. The calculator-icon flag is read and
 * written through the same key, so the setter's value is what the getter returns.
 */
package unnamed

import android.content.Context

class PreferenceStore(private val context: Context) {
    fun isCalculatorIconActivationNeeded() =
        AppPreferences2.getBoolean2(context, "calculator-icon-activation-needed")

    fun clearAdQuestionnaireNeeded() {
        AppPreferences2.setBoolean(context, "ad-questionnaire-needed", false)
    }

    fun getIconCount() = AppPreferences2.getAppLifetimeOpenCount(context)

    fun reset() {
        AppPreferences2.initUpsellDowngraderTimes(context)
    }

    fun setCalculatorIconActivationNeeded(state: Boolean) {
        AppPreferences2.setBoolean(context, "calculator-icon-activation-needed", state)
    }

    fun setUpdateRequired(state: Boolean) {
        AppPreferences2.setPremiumChangeDialogRequired(context, state)
    }
}
