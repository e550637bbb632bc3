package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine that passes its exceptions to [ErrorReporter] together with its context and
 * treats them as handled.
 */
open class ErrorReportingCoroutine(
    parentContext: CoroutineContext,
    active: Boolean
) : H<Unit>(parentContext, true, active) {
    /**
     * Every exception is reported with this coroutine's context, and true is returned for all of
     * them.
     */
    override fun f0(exception: Throwable): Boolean {
        ErrorReporter.report(context, exception)
        return true
    }
}
