package unnamed

import com.galtetor.app.App

/** The experiment behind the Android changes screen (feature "android-changes-screen"). */
object AndroidChangesExperiment :
    ExperimentBase(App.instance, appConfig = App.appConfig) {

    override fun experimentName() = "android-changes-screen"

    override fun cohortNames() = listOf("control", "cohort-1")
}
