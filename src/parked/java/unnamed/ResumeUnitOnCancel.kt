/*
 * Resumes the continuation with Unit on completion, ignoring any cause.
 */
package unnamed

internal class ResumeUnitOnCancel(private val continuation: Continuation<Unit>) : CompletionHandlerBase() {
    override fun invoke(cause: Throwable?) {
        continuation.resumeWith(Result.success(Unit))
    }
}
