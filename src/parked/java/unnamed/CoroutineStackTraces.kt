/*
 * sanitizeException returns the same exception instance unchanged. The object also computes a
 * caller stack element and two class names when it is initialized.
 */
package unnamed

object CoroutineStackTraces {
    private val creationStackTraceElement: StackTraceElement = CallerLocator().getCallerStackTrace()
    /**
     * Any failure in the lookup yields the fixed fallback name.
     */
    private val baseContinuationClassName: String = runCatching {
        ContinuationImpl::class.java.canonicalName
    }.getOrDefault("kotlin.coroutines.jvm.internal.BaseContinuationImpl")
    private val stackTraceRecoveryClassName: String = runCatching {
        CoroutineStackTraces::class.java.canonicalName
    }.getOrDefault("kotlinx.coroutines.internal.StackTraceRecoveryKt")

    @JvmStatic
    fun <E : Throwable> sanitizeException(exception: E): E {
        return exception
    }
}
