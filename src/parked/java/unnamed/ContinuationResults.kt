/*
 * Converts between Result values and a raw state object. Failures travel wrapped in HandledFailure
 * and successes as the bare value; restoreResult maps them back. wrapCancellable also boxes a
 * success together with its cancellation handler when one is given.
 */
package unnamed

object ContinuationResults {
    /**
     * Any state that is not a HandledFailure is cast unchecked to T, so a mismatched type fails
     * only where the value is used.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> restoreResult(state: Any?, uCont: CallerContinuation<T>): Result<T> =
        when (state) {
            is HandledFailure -> Result.failure(state.cause)
            else -> Result.success(state as T)
        }

    @JvmStatic
    @Suppress("NOTHING_TO_INLINE")
    inline fun <T> Result<T>.wrapResult(caller: CancellableContinuation<*>): Any? {

        return when (val failure = exceptionOrNull()) {
            null -> getOrNull() // completed without exception, no wrapping needed
            else -> HandledFailure(failure)
        }
    }

    @JvmStatic
    @Suppress("NOTHING_TO_INLINE")
    inline fun <T> Result<T>.wrapCancellable(onCancellation: ((cause: Throwable) -> Unit)? = null): Any? {


        return when (val failure = exceptionOrNull()) {
            // E.g. success 5 with a handler becomes CompletedWithCancellation(5, handler); without
            // one it stays 5.
            null -> when (onCancellation) {
                null -> getOrNull() // no cancellation handler, no wrapping needed
                else -> CompletedWithCancellation(getOrNull(), onCancellation)
            }
            else -> HandledFailure(failure)
        }
    }
}
