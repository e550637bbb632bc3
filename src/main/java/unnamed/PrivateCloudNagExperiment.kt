/*
 * A singleton experiment with two cohorts, control and variant, whose names form the cohort list.
 * isVariant compares the current cohort name with the variant's name.
 */
package unnamed

import com.galtetor.app.App

object PrivateCloudNagExperiment :
    ExperimentBase(App.instance, appConfig = App.appConfig) {

    enum class Cohort(val cohortName: String) {
        CONTROL("control"),
        VARIANT("cohort-1")
    }

    fun isVariant(): Boolean {
        return currentCohort() == Cohort.VARIANT.cohortName
    }

    override fun experimentName() = "private-cloud-nag"

    override fun cohortNames() = Cohort.values().map { it.cohortName }.toList()
}
