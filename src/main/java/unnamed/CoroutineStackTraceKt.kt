/*
 * Builds a synthetic stack frame with class "_COROUTINE.<name>" and method "_", reusing the file
 * and line of the throwable's top frame.
 */
package unnamed

private val COROUTINE_SUFFIX = "_COROUTINE"

internal fun createCoroutineFrame(throwable: Throwable, name: String): StackTraceElement =
    throwable.buildCoroutineFrame(name)

private fun Throwable.buildCoroutineFrame(name: String): StackTraceElement {
    val firstFrame = stackTrace[0]
    return StackTraceElement(COROUTINE_SUFFIX + "." + name, "_", firstFrame.fileName, firstFrame.lineNumber)
}
