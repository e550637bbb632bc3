/*
 * A closeable TaskDispatcher that exposes an Executor. Key finds it in a coroutine context only
 * when the TaskDispatcher element is an ExecutorHolder.
 */
package unnamed

import java.io.Closeable
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextKey

abstract class ExecutorHolder : TaskDispatcher(), Closeable {
    abstract fun executor(): Executor

    @OptIn(ExperimentalStdlibApi::class)
    companion object Key : AbstractCoroutineContextKey<TaskDispatcher, ExecutorHolder>(TaskDispatcher, { it as? ExecutorHolder })
}
