/*
 * Runnable that resumes the held continuation with Unit through the dispatcher's
 * resumeUndispatched.
 */
package unnamed

internal class DispatchedResumeTask(
    private val dispatcher: TaskDispatcher,
    private val continuation: CancellableContinuation<Unit>
) : Runnable {
    override fun run() = with(continuation) { dispatcher.resumeUndispatched(Unit) }
}
