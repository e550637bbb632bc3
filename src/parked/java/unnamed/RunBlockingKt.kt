/*
 * Runs a coroutine and keeps the calling thread waiting on it, using that thread's event loop.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Runs [block] in a new coroutine and blocks the current thread until it completes.
 */
@Throws(InterruptedException::class)
public fun <T> runBlocking(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScopeOwner.() -> T):T{
    val currentThread = Thread.currentThread()
    val contextInterceptor = context[ContinuationInterceptor]
    val eventLoop: EventLoop?
    val newContext: CoroutineContext
    // With no interceptor in the context, the thread's event loop is fetched or created and added
    // to the context.
    if (contextInterceptor == null) {
        eventLoop = EventLoopHolder.currentOrCreate()
        newContext = CoroutineContexts.newContext(EmptyCoroutineScope, context + eventLoop)
    } else {
        // A given interceptor is used as the loop only if it is an EventLoop for which W1() holds;
        // otherwise the thread's existing loop, possibly null, is used and the context is left as
        // it is.
        eventLoop = (contextInterceptor as? EventLoop)?.takeIf { it.W1() }
            ?: EventLoopHolder.currentOrNull()
        newContext = CoroutineContexts.newContext(EmptyCoroutineScope, context)
    }
    val blockingCoroutine = BlockingCoroutine<T>(newContext, currentThread, eventLoop)
    blockingCoroutine.P0(CoroutineStart.DEFAULT, blockingCoroutine, block)
    return blockingCoroutine.R0()
}
