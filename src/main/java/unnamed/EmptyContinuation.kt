package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A continuation with an empty context that ignores every result.
 */
object EmptyContinuation: Continuation<Any> {
    override val context: CoroutineContext = EmptyCoroutineContext

    /**
     * Any result, including a failure, is dropped and no exception is rethrown.
     */
    override fun resumeWith(result: Result<Any>) {
        // results are ignored
    }
}
