/*
 * Sends every block to the shared IO scheduler under the blocking context, passing true for tail
 * dispatch. A parallelism request at or above MAX_POOL_SIZE returns this dispatcher unchanged.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public object BlockingDispatcher : TaskDispatcher() {
    override fun limitedParallelism(parallelism: Int): TaskDispatcher {
        requirePositiveParallelism(parallelism)
        if (parallelism >= MAX_POOL_SIZE) return this
        return super.limitedParallelism(parallelism)
    }

    override fun dispatchRunnable(context: CoroutineContext, block: Runnable) {
        IoScheduler.dispatchWithContext(block, BLOCKING_CONTEXT, false)
    }

    override fun dispatchTask(context: CoroutineContext, block: Runnable) {
        IoScheduler.dispatchWithContext(block, BLOCKING_CONTEXT, true)
    }
}
