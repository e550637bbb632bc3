/*
 * Continuation-style callback: a coroutine context plus resumeWith receiving success or failure.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public interface ResumeCallback<in T> {
    public val context: CoroutineContext

    public fun resumeWith(result: Result<T>)
}
