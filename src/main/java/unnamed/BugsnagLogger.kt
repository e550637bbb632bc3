/*
 * Implements LogSink by forwarding each message, with or without a throwable, to android.util.Log
 * under the fixed tag "Bugsnag". Each level maps to the matching Log call, and the object holds no
 * state.
 */
package unnamed

import android.util.Log

internal object BugsnagLogger : LogSink {
    override fun warn(msg: String, throwable: Throwable) {
        Log.w("Bugsnag", msg, throwable)
    }

    override fun warn(msg: String) {
        Log.w("Bugsnag", msg)
    }

    override fun info(msg: String) {
        Log.i("Bugsnag", msg)
    }

    override fun debug(msg: String, throwable: Throwable) {
        Log.d("Bugsnag", msg, throwable)
    }

    override fun debug(msg: String) {
        Log.d("Bugsnag", msg)
    }

    override fun error(msg: String, throwable: Throwable) {
        Log.e("Bugsnag", msg, throwable)
    }

    override fun error(msg: String) {
        Log.e("Bugsnag", msg)
    }
}
