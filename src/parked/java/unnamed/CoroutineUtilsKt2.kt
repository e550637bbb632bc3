/*
 * Runs a suspend block under a new context without dispatching. ensureSafeFlow returns
 * ChannelCollector and NoOpFlowCollector sinks unchanged and wraps every other sink in
 * UndispatchedContextCollector with the emit context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun <T, V> withUndispatchedContext(
        newContext: CoroutineContext,
        value: V,
        countOrElement: Any = threadContextElements(newContext),
        block: suspend (V) -> T
): T {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldValue = updateThreadContext(newContext, countOrElement)
        try {
            block.startCoroutineUninterceptedOrReturn(value, CallerFrameContinuation(uCont, newContext))
        } finally {
            // This runs once the block first suspends or returns, so the caller's thread context
            // is restored before control goes back to it.
            restoreThreadContext(newContext, oldValue)
        }
    }
}

fun <T> ValueSink<T>.withEmitContext(emitContext: CoroutineContext): ValueSink<T> {
    return ensureSafeFlow(emitContext)
}

internal fun <T> ValueSink<T>.ensureSafeFlow(emitContext: CoroutineContext): ValueSink<T> =
        when (this) {
            is ChannelCollector -> this
            is NoOpFlowCollector<*> -> this
            else -> UndispatchedContextCollector(this, emitContext)
        }
