/*
 * Adapts a coroutine dispatcher to an Executor: a task is dispatched when the dispatcher reports
 * that dispatch is needed, and otherwise runs at once on the calling thread.
 */
package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

class DispatcherExecutor(@JvmField val dispatcher: CoroutineDispatcher) : Executor {
    override fun execute(block: Runnable) {
        // An empty context is used for both the check and the dispatch because no coroutine
        // context exists here.
        if (this.dispatcher.isDispatchNeeded(EmptyCoroutineContext)) {
            this.dispatcher.dispatch(EmptyCoroutineContext, block)
        } else {
            block.run()
        }
    }

    override fun toString(): String {
        return this.dispatcher.toString()
    }
}
