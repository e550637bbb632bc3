/*
 * When invoked, hands the child continuation the cancellation cause derived from job.
 */
package unnamed

class ChildHandle(
    @JvmField val child: CancellableContinuationImpl<*>
) : JobNode() {

    override fun invoke(cause: Throwable?) {
        child.parentCancelled(child.getContinuationCancellationCause(job))
    }
}
