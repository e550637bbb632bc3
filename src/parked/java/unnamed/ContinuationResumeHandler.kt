/*
 * When invoked, resumes the wrapped continuation from the job's current state: with the cause if
 * that state is a HandledFailure, otherwise with the unboxed state as a value.
 */
package unnamed

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ContinuationResumeHandler<T>(
    private val continuation: CancellableContinuation<T>
) : BaseClass() {

    override fun invoke(p1: Throwable?) {
        onCancelled(p1)
    }

    override fun onCancelled(cause: Throwable?) {
        when (val result = job().currentState()) {
            is HandledFailure -> {
                continuation.resumeWithException(result.cause)
            }
            else -> {
                continuation.resume(unbox(result))
            }
        }
    }
}
