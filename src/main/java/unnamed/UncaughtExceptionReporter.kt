/*
 * Acts as a thread's uncaught exception handler and sorts each crash into one of three paths. An
 * exception that is not ignored is logged, tracked as a crash event with its class, message and
 * stack trace, and recorded as the last crash time before the default handler receives it. An
 * ignored WebSocket failure is tracked under its own event, and an ignored GMS result failure goes
 * to CrashReporting. Neither ignored path calls the default handler.
 */
package unnamed

import com.galtetor.app.App
import kotlin.math.min

/**
 * Uncaught exception handler that reports the exception before passing it to the default handler;
 * known GMS and WebSocket failures off the main thread (id 1) are only logged.
 */
class UncaughtExceptionReporter(
    private val analytics: Analytics,
    private val defaultHandler: Thread.UncaughtExceptionHandler
) : Thread.UncaughtExceptionHandler {

    private fun isGmsResultsException(thread: Thread, throwable: Throwable?): Boolean {
        if (throwable == null || thread.id == 1L || throwable.stackTrace == null || throwable.stackTrace.isEmpty() || throwable.message == null || throwable.message!!.isEmpty()) {
            return false
        }

        val message = throwable.message
        val isResultsSetException = message?.contains("Results have already been set") == true

        // only the top frames of the stack trace are inspected
        val count = min(throwable.stackTrace.size, 4)
        val range = 0 until count
        val frames = throwable.stackTrace.slice(range)

        if (frames.isNullOrEmpty()) {
            return false
        }

        val isGms = frames.any{ it.toString().contains("com.google.android.gms") }
        // Both conditions are required; the message text alone, or a GMS frame alone, is not
        // enough.
        if (isResultsSetException && isGms) {
            return true
        }
        return false
    }

    private fun isWebSocketException(throwable: Throwable?): Boolean {
        if (throwable == null) {
            throwable ?: return false
        }
        // Matches either this close-code IllegalArgumentException or any exception with a frame
        // whose class name contains WebSocketProtocol, searched over the whole trace.
        if (throwable is IllegalArgumentException && throwable.message?.contains("Code must be in range [1000,5000):") == true) {
            return true
        }

        throwable.stackTrace.forEach {
            if (it.className.contains("WebSocketProtocol")) {
                return true
            }
        }
        return false
    }

    private fun shouldIgnore(thread: Thread, throwable: Throwable?): Boolean {
        // The GMS check already rejects thread id 1, so either branch can only match off the main
        // thread.
        return isGmsResultsException(thread, throwable) || (thread.id != 1L && isWebSocketException(throwable))
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (!shouldIgnore(thread, throwable)) {
            Logger.info("Exception uncaught: $throwable")
            try {
                analytics.track(AnalyticsEvents.crash,
                        "type" to throwable.javaClass.name,
                        "message" to throwable.message,
                        "raw" to throwable.stackTraceToString()
                )
                AppPreferences2.setLastCrashTime(App.instance)
            } catch (t: Throwable) {
                Logger.error(t, "Error logging an uncaught exception")
            } finally {
                // Runs in finally so that the default handler still gets the exception even if
                // tracking or saving the crash time throws.
                if (!App.instance.rewriteManager.initialized.get()) {
                    Logger.warn("WARNING: app initialization has not been performed: is a new activity/receiver not calling App#splashOnCreate")
                }
                defaultHandler.uncaughtException(thread, throwable)
            }
        } else if (isWebSocketException(throwable)) {
            analytics.track(AnalyticsEvents.couchbaseWebsocketCloseError,
                "type" to throwable.javaClass.name,
                "message" to throwable.message,
                "raw" to throwable.stackTraceToString()
            )
        } else {
            Logger.info("Exception was caught: $throwable")
            CrashReporting.handleUncaughtError(throwable)
        }
    }
}
