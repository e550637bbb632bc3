/*
 * Builds single-thread executors whose threads are TaskThread instances tagged with a ReportKind,
 * and reads that tag back from any thread.
 */
package unnamed

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@Suppress("MagicNumber")
fun newThreadPool(threadName: String, taskType: ReportKind, keepAlive:
Boolean): ExecutorService {
    val size = 1
    val queue: BlockingQueue<Runnable> = LinkedBlockingQueue(128)
    val factory =
        ThreadFactory { runnable: Runnable ->
            newThread(
                threadName,
                taskType,
                runnable
            )
        }
    // With keepAlive false the core size is 0, so the one thread exits after 30 idle seconds and a
    // new one starts for the next task; once 128 tasks are queued behind a busy thread, further
    // submissions are rejected.
    return ThreadPoolExecutor(
        if (keepAlive) size else 0,
        size,
        30L, // seconds until excess idle thread killed
        TimeUnit.SECONDS,
        queue,
        factory
    )
}

fun newThread(threadName: String, taskType: ReportKind, runnable: Runnable): Thread {
    return TaskThread(runnable, threadName, taskType)
}

val Thread.taskType: ReportKind?
    get() {
        if (this is TaskThread) {
            return this.taskType
        }
        return null
    }
