package unnamed

import android.app.Dialog
import android.view.WindowManager
import androidx.annotation.MainThread
import androidx.appcompat.app.AlertDialog

@MainThread
fun <T : Dialog> T.dismissSafely() {
    // Any exception from dismiss is swallowed.
    try {
        dismiss()
    } catch (e: Exception) {
        // do nothing
    }
}

@MainThread
fun <T : Dialog> T.showSafely(): T? {
    // Returns null on BadTokenException, or rethrows it when DebugFlags.crashOnErrors is set.
    // Other exceptions propagate.
    return try {
        show()
        this
    } catch (e: WindowManager.BadTokenException) {
        // if there is no activity probably we are in the background
        if (DebugFlags.crashOnErrors) throw e else null
    }
}

@MainThread
fun <T : AlertDialog.Builder> T.createAndShowSafely(): AlertDialog? {
    return create().showSafely()
}

/** The same for callers that pass the builder. */
@MainThread
@JvmName("createAndShowSafelyOf")
fun createAndShowSafely(builder: AlertDialog.Builder): AlertDialog? = builder.createAndShowSafely()

/** Creates the dialog and shows it; null when it could not be shown. */
@MainThread
fun AlertDialog.Builder.showSafely(): AlertDialog? = createAndShowSafely()
