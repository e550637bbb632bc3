@file:JvmName("ExceptionSerializer")

package unnamed

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Add [exception] to [Exception.getSuppressed], only if it's different from [this].
 */
fun Throwable.addSuppressedIfDifferent(exception: Throwable) {
    // A throwable cannot suppress itself, so self-additions are skipped.
    if (this !== exception) addSuppressed(exception)
}

/**
 * Get the stack trace of this throwable as a `String`.
 *
 * @return the `String` representation of the stack trace.
 */
fun Throwable.stackTraceToString(): String {
    val errors = StringWriter()
    val printWriter = PrintWriter(errors)
    printStackTrace(printWriter)
    // Flush before reading, so all printed text reaches the StringWriter.
    printWriter.flush()
    return errors.toString()
}
