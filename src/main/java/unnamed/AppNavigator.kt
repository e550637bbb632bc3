package unnamed

import android.app.Activity
import android.content.Intent

object AppNavigator {
    /** Starts the app again from its launcher screen in a fresh task, closing this one. */
    fun restartApp(activity: Activity) {
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
        activity.finishAffinity()
    }
}
