/*
 * Routes an unhandled coroutine exception to each registered handler in turn; a handler throwing
 * ExceptionSuccessfullyProcessed ends processing. Otherwise the context is attached as a
 * suppressed diagnostic and the exception is dispatched as uncaught.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed

public fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    // offer the exception to each registered handler first
    for (handler in PluginRegistry.plugins) {
        try {
            handler.handleException(context, exception)
        } catch (t: ExceptionSuccessfullyProcessed) {
            return
        } catch (t: Throwable) {
            // A failing handler is reported together with the original exception, and the loop
            // moves on to the next handler.
            PluginRegistry.dispatchUncaught(ErrorReporter.wrapHandlerFailure(exception, t))
        }
    }
    try {
        exception.addSuppressed(DiagnosticCoroutineContextException(context))
    } catch (t: Throwable) {
        // a failure to attach the diagnostic is ignored
    }
    PluginRegistry.dispatchUncaught(exception)
}
