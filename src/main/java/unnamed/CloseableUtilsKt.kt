/*
 * Closes a nullable resource; with a pending cause, a close failure is added to it as suppressed.
 */
package unnamed

import java.io.Closeable

fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
