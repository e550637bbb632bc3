package unnamed

import kotlinx.coroutines.internal.UndeliveredElementException
import kotlin.coroutines.CoroutineContext

/**
 * Creates a handler that calls [handleUndelivered] for [element] with the specified [handler].
 */
public fun <E> onUndeliveredHandler(handler: (E) -> Unit, element: E, context: CoroutineContext): (Throwable) -> Unit =
    { handleUndelivered(handler, element, context) }
/**
 * Invokes [handler] with [element] and reports any resulting exception to the error handler of [context].
 */
public fun <E> handleUndelivered(handler: (E) -> Unit, element: E, context: CoroutineContext) {
    // Reported only when the handler threw, since invokeSafely then returns non-null.
    invokeSafely(handler, element, null)
        ?.let { ErrorReporter.handleException(context, it) }
}
/**
 * Invokes [handler] with the specified [element] and handles any exceptions thrown.
 */
public fun <E> invokeSafely(
    handler: (E) -> Unit,
    element: E,
    undeliveredElementException: UndeliveredElementException? = null
): UndeliveredElementException? {
    try {
        handler.invoke(element)
    } catch (e: Throwable) {
        return when {
            // Wraps e in a new exception when none was given or the given one already has e as its
            // cause; otherwise e is attached as suppressed.
            undeliveredElementException == null || undeliveredElementException.cause === e ->
                UndeliveredElementException("Exception in undelivered element handler for $element", e)
            else -> undeliveredElementException.apply { addSuppressed(e) }
        }
    }
    // Without a throw, the given exception comes back unchanged, null by default.
    return undeliveredElementException
}
