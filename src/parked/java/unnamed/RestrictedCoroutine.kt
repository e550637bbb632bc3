/*
 * Base class for continuations limited to EmptyCoroutineContext: it reports that context and
 * refuses a completion that runs under any other.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class RestrictedCoroutine(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    init {
        // Only checked when there is a completion to resume.
        if (completion != null) {
            // This is an identity comparison, and a failure makes require throw
            // IllegalArgumentException.
            require(completion.context === EmptyCoroutineContext) {
                "Coroutines with restricted suspension must have EmptyCoroutineContext"
            }
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
