/*
 * Coroutine dispatcher that runs tasks on a given Executor and schedules delays on it when it is a
 * ScheduledExecutorService, falling back to DefaultExecutor otherwise. A rejected task cancels the
 * coroutine's context and is then handed to the dispatcher from Dispatchers.getTertiary(). A
 * rejected scheduled task cancels the context and falls back to DefaultExecutor. Two dispatchers
 * are equal only when they wrap the same executor instance.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class ExecutorDispatcher(val executor: Executor) : ExecutorHolder(), Delay {
    override fun executor(): Executor = executor

    init {
        removeFutureOnCancel(executor)
    }

    private fun handleRejectedExecution(context: CoroutineContext, e: RejectedExecutionException) {
        cancel(context, createCancellationException("The task was rejected", e))
    }

    private fun ScheduledExecutorService.scheduleBlock(block: Runnable, context: CoroutineContext, time: Long): ScheduledFuture<*>? {
        return try {
            schedule(block, time, TimeUnit.MILLISECONDS)
        } catch (e: RejectedExecutionException) {
            handleRejectedExecution(context, e)
            null
        }
    }

    override fun scheduleFrame(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        ((executor as? ScheduledExecutorService)?.scheduleBlock(DispatchedResumeTask(this, continuation), continuation.context, timeMillis))?.let {
            cancelFutureOnCancellation(continuation, it)
        } ?: DefaultExecutor.scheduleFrame(timeMillis, continuation)
    }

    /**
     * Shuts down only ExecutorService instances; a plain Executor is left running.
     */
    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }

    /**
     * Executor identity, not equals, defines equality, and hashCode uses identityHashCode to
     * match.
     */
    override fun equals(other: Any?): Boolean = other is ExecutorDispatcher && other.executor === executor

    override fun hashCode(): Int = System.identityHashCode(executor)

    override fun dispatchRunnable(context: CoroutineContext,
                                   block: Runnable) {
        try {
            TimeSourceHolder.current()
            executor.execute(block)
        } catch (e: RejectedExecutionException) {
            TimeSourceHolder.current()
            handleRejectedExecution(context, e)
            Dispatchers.getTertiary().dispatchRunnable(context, block)
        }
    }

    override fun dispatchDelayed(timeMillis: Long, block: Runnable,
                                  context: CoroutineContext
    ): ChildHandle = (executor as? ScheduledExecutorService)
            ?.scheduleBlock(block, context, timeMillis)
            ?.let { FutureDisposable(it) } ?: DefaultExecutor.dispatchDelayed(timeMillis, block, context)

    override fun toString() = executor.toString()
}
