package unnamed

import android.content.Context
import androidx.core.content.edit
import com.galtetor.app.App
import org.json.JSONObject

/**
 * An experiment run through the switchboard feature of the same name: while the feature is on, its
 * "cohort" value is this device's cohort. Start and completion are kept on the device; a completed
 * experiment has no current cohort. The testing screens override the feature and the cohort.
 */
abstract class ExperimentBase(
    private val context: Context,
    private val switchboard: SwitchboardConfigManager = App.requestConfig,
    private val appConfig: AnalyticsDispatcher
) {
    abstract fun experimentName(): String

    abstract fun cohortNames(): List<String>

    val name: String get() = experimentName()

    val cohorts: List<String> get() = cohortNames()

    private val preferences get() = context.sharedPreferences("com.kii.safe.switchboard.experiments")

    fun isEnabled(): Boolean = switchboard.getBooleanFlag(name, false)

    fun getSelectedCohort(): String? = switchboard.getFeatureValues(name)?.optString("cohort")?.takeIf { it.isNotEmpty() }

    fun currentCohort(): String? =
        if (isEnabled() && !preferences.getBoolean("$name-completed", false)) getSelectedCohort() else null

    fun setEnabled(switchboard: SwitchboardConfigManager, isEnabled: Boolean) = switchboard.setFeatureOverride(name, isEnabled)

    fun setCohort(switchboard: SwitchboardConfigManager, cohort: String?) =
        switchboard.setValuesOverride(name, cohort?.let { JSONObject().put("cohort", it) })

    /** Records on the analytics user that this device has seen its cohort. */
    fun recordExposure() {
        currentCohort()?.let { appConfig.setUserProperty("experiment-$name", it) }
    }

    fun start() {
        preferences.edit { putBoolean("$name-started", true).remove("$name-completed") }
        recordExposure()
    }

    fun complete() {
        preferences.edit { putBoolean("$name-completed", true) }
    }
}
