/*
 * Shows a one-time showcase around the import button and records that the user has been through
 * it. show builds a cancelable showcase for the given view and keeps it in tutorial, with a
 * private listener. A click on the target and a dismissal both clear the persisted needed flag and
 * track the completion event. The click calls onCompleted; the dismissal calls onDismissed and
 * clears tutorial.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View

class ImportTutorial(private val analytics: Analytics) {

    companion object {
        /**
         * The flag is reset to false by either listener callback, so once the showcase is clicked
         * or dismissed this check reports it as no longer needed.
         */
        fun isNeeded(context: Context) = AppPreferences2.getBoolean2(context, "import-tutorial-needed")
    }

    private var tutorial: Showcase? = null

    /**
     * Closes a showing tutorial, if any, and drops the reference so a later dismiss does nothing.
     */
    fun dismiss() {
        tutorial?.dismiss(false)
        tutorial = null
    }

    fun show(activity: Activity, importButton: View, onCompleted: () -> Unit, onDismissed: () -> Unit) {
        val title = activity.getString(R.string.import_tutorial_title)
        val message = activity.getString(R.string.import_tutorial_message)

        val config = ShowcaseBuilder.forView(importButton, title, message).cancelable(true)
        tutorial = Showcase.showFor(activity, config, TutorialListener(activity, this, onCompleted, onDismissed))
    }

    private class TutorialListener(private val activity: Activity,
                                   private val importTutorial: ImportTutorial,
                                   private val onCompleted: () -> Unit,
                                   private val onDismissed: () -> Unit) : Showcase.Listener() {

        /**
         * Set by a click so that, if onTargetDismissed runs afterwards, it neither tracks the
         * completion event again nor calls onDismissed.
         */
        private var confirmed = false

        override fun onTargetClick(view: Showcase?) {
            AppPreferences2.setBoolean(activity, "import-tutorial-needed", false)
            importTutorial.analytics.track(AnalyticsEvents.importTutorialComplete)
            confirmed = true
            view?.dismiss(true)
            onCompleted()
        }

        override fun onTargetDismissed(view: Showcase?, userInitiated: Boolean) {
            AppPreferences2.setBoolean(activity, "import-tutorial-needed", false)
            if (!confirmed) importTutorial.analytics.track(AnalyticsEvents.importTutorialComplete)
            view?.dismiss(false)
            if (!confirmed) onDismissed()
            // Only this path clears the outer reference; a click alone leaves it set.
            importTutorial.tutorial = null
        }
    }
}
