/*
 * Runs a one-step tutorial that points at the import button. Each execute() shows the step at
 * position and advances; once position passes the end, it records completion and clears the
 * "import-tutorial-needed" preference.
 */
package unnamed

import androidx.annotation.IdRes
import com.galtetor.app.App

class ImportTutorialPresenter(
        private val view: StepHost,
        @IdRes importButtonId: Int,
        private val analytics: Analytics = App.appConfig
) : ExecutableBase() {
    /**
     * Both click and cancel call execute(). With one step, position 0 shows "start" and moves to
     * 1, and the next call completes the tutorial.
     */
    private val steps = listOf(
            StepHost.Step("start",
                    listOf(importButtonId),
                    StepHost.Popover(
                            ResourceIds.importTutorialTitle,
                            ResourceIds.importTutorialMessage
                    ),
                    onClick = {
                        execute()
                    },
                    onCancel = {
                        execute()
                    }
            )
    )

    private var position = 0

    override fun onSuccess() {}

    override fun onError() {}

    override fun execute() {
        if (position >= steps.size) {
            analytics.track(AnalyticsEvents.importTutorialComplete)
            AppPreferences2.setBoolean(App.instance, "import-tutorial-needed", false)
            return
        }
        // A negative position is reset to 0 so the steps list is never indexed below zero.
        if (position < 0) {
            position = 0
        }

        val step = steps[position]
        // The start event is tracked only for the first step, and the view-step event for every
        // step.
        if (position == 0) {
            analytics.track(AnalyticsEvents.importTutorialStart)
        }
        analytics.track(AnalyticsEvents.importTutorialViewStep, Pair("tag", step.tag))
        view.show(step)
        position++
    }
}
