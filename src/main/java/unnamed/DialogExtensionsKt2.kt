package unnamed

import android.content.DialogInterface

/**
 * A null receiver does nothing, and any Throwable thrown by dismiss is swallowed.
 */
fun DialogInterface?.dismissSafely() {
    try {
        this?.dismiss()
    } catch (ignored: Throwable) {
    }
}
