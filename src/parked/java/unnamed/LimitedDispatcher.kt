package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Limits the parallelism of a given [TaskDispatcher] to a fixed number without allocating dedicated threads.
 * Delegates [FrameSource] implementation if the original dispatcher implements [FrameSource], otherwise the default one is used.
 * Original dispatcher does not have to implement this interface.
 *
 * ## Implementation details
 *
 * This dispatcher is implemented as a special view of a [dispatcher] that ensures that at most [parallelism]
 * of its own tasks are executed in the underlying dispatcher at any given point of time.
 *
 * In order to limit parallelism this dispatcher manages its own _internal queue_ of tasks.
 * When a caller invokes [dispatchRunnable] or [dispatchTask], the block is added to the internal queue, then it tries to acquire permit
 * from the parallelism restriction to submit an instance of an internal [Worker] to the original dispatcher.
 * If there are no permits available, it exits and one of the already submitted workers picks the added block up
 * through [nextTask].
 */
internal class LimitedDispatcher(
    private val dispatcher: TaskDispatcher, // 调度器
    private val parallelism: Int // 并行度
) : TaskDispatcher(), FrameSource by (dispatcher as? FrameSource ?: getDelay()) { // FrameSource

    /**
     * Read without the lock in dispatch as a quick check, and changed only through
     * runningWorkersUpdater under workerAllocationLock, so it must stay volatile.
     */
    @Volatile
    private var runningWorkers = 0 // 运行的Worker

    private val queue = DataSourceBase<Runnable>(false) // 队列

    private val workerAllocationLock = Any() // 锁

    override fun dispatchRunnable(context: CoroutineContext, block: Runnable) {
        dispatch(block, tailDispatch = false)
    }

    override fun dispatchTask(context: CoroutineContext, block: Runnable) {
        dispatch(block, tailDispatch = true)
    }

    /**
     * The block is queued before any permit check, so a busy worker can still pick it up through
     * nextTask when no new worker is started.
     */
    private fun dispatch(block: Runnable, tailDispatch: Boolean) {
        // 先放进队列
        queue.addLast(block)

        // 并行度
        if (runningWorkers >= parallelism) return

        // 获得一个Worker, 要是失败了就立即返回
        if (!tryAcquireWorker()) return

        // 继续拿block
        val taskToSchedule = nextTask() ?: return

        // 设置给Worker去执行
        val worker = Worker(taskToSchedule)
        if (tailDispatch) {
            dispatcher.dispatchTask(this, worker)
        } else {
            dispatcher.dispatchRunnable(this, worker)
        }
    }

    /**
     * When the queue looks empty, the permit is released and the size is checked again under the
     * same lock as tryAcquireWorker. A block added in between makes the worker take the permit
     * back and loop, so no queued block is left without a worker.
     */
    private fun nextTask(): Runnable? {
        while (true) {
            val task = queue.removeFirstOrNull()
            if (task != null) return task
            // Deallocate Worker
            synchronized(workerAllocationLock) {
                runningWorkersUpdater.decrementAndGet(this)
                if (queue.size == 0) return null
                runningWorkersUpdater.incrementAndGet(this)
            }
        }
    }

    private fun tryAcquireWorker(): Boolean {
        synchronized(workerAllocationLock) {
            if (runningWorkers >= parallelism) return false
            runningWorkersUpdater.incrementAndGet(this)
            return true
        }
    }

    private inner class Worker(private var currentTask: Runnable) : Runnable {

        override fun run() {
            var fairnessCounter = 0
            while (true) {
                try {
                    currentTask.run()
                } catch (e: Throwable) {
                    // Failures are reported and the loop continues, so one failing block does not
                    // end the worker while it still holds its permit.
                    ErrorReporter.handleException(EmptyCoroutineContext, e)
                }

                val task = nextTask() ?: return
                currentTask = task
                // 连续执行16个任务后, 若底层调度器需要调度, 就把自己重新派发出去
                if (++fairnessCounter >= 16 && dispatcher.requiresDispatch(this@LimitedDispatcher)) {
                    // 我给别人让一手
                    dispatcher.dispatchRunnable(this@LimitedDispatcher, this)
                    return
                }
            }
        }
    }

    companion object {
        /**
         * The field name string must match runningWorkers exactly, and that field must stay a
         * volatile Int.
         */
        private val runningWorkersUpdater =
            AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher::class.java, "runningWorkers")
    }
}
