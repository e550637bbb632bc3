/*
 * Job helpers over coroutine contexts and CompletableBase. cancel and cancelChildren do nothing
 * when the context holds no CompletableBase, while requireJob throws instead. ensureActive throws
 * the job's cancellation exception once the job is inactive.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

fun createSupervisorJob(parent: CompletableBase? = null): CompletableHandler = SupervisorJobImpl(parent)

fun CoroutineContext.cancel(cause: CancellationException? = null) {
    this[CompletableBase]?.cancel(cause)
}

/**
 * Cancels first, then suspends until the job completes.
 */
suspend fun CompletableBase.joinJob() {
    cancel()
    join()
}

fun CompletableBase.disposeOnCancellation(handle: Releasable3): Releasable3 =
        invokeOnCompletion(ChildHandleNode(handle))

fun CompletableBase.ensureActive() {
    if (!isActive()) throw getCancellationException()
}

fun CoroutineContext.cancelChildren() {
    this[CompletableBase]?.cancelChildren()
}

fun CoroutineContext.requireJob(): CompletableBase {
    return this[CompletableBase] ?: throw IllegalStateException("Current context doesn't contain Job in it: $this")
}
