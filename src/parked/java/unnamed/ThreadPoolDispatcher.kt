/*
 * Sends runnables to one SchedulerExecutor built from the constructor's pool sizes, keep-alive and
 * name. dispatchRunnable does a regular dispatch, while dispatchTask always asks for tail dispatch
 * and dispatchInternal passes the caller's choice along with a Counter. executor() returns that
 * same instance.
 */
package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

open class ThreadPoolDispatcher(
  private val corePoolSize: Int,
  private val maxPoolSize: Int,
  private val idleWorkerKeepAliveNs: Long,
  private val schedulerName: String
) : ExecutorHolder() {

  /**
   * Created once when the object is built and shared by every dispatch method.
   */
  private var executor = createExecutor()
  override fun executor(): Executor = executor

  private fun createExecutor() = SchedulerExecutor(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

  internal fun dispatchInternal(block: Runnable, context: Counter, tailDispatch: Boolean) {
    executor.dispatch(block, context, tailDispatch)
  }


  override fun dispatchRunnable(context: CoroutineContext, block: Runnable) {
    executor.dispatch(block) // perform a regular dispatch
  }

  override fun dispatchTask(context: CoroutineContext, block: Runnable) {
    executor.dispatch(block, tailDispatch = true)
  }
}
