/*
 * Builds a CancellationException with both message and cause, attaching the cause through
 * initCause.
 */
package unnamed

import java.util.concurrent.CancellationException

fun newCancellationException(message: String?, cause: Throwable?): CancellationException {
    val cancellation = CancellationException(message)
    cancellation.initCause(cause)
    return cancellation
}
