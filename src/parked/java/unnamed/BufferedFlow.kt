/*
 * A channel flow that collects its source flow directly into the collector. buffer() builds a new
 * BufferedFlow over the same source with the given context, capacity and overflow policy, leaving
 * this instance unchanged.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class BufferedFlow<T>(
    flow: Flow3<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
    ) : AbstractChannelFlow<T, T>(flow, context, capacity, onBufferOverflow) {
    override fun getFlow(): Flow3<T> = flow
    override suspend fun collectTo(collector: FlowCollector<T>) {
        flow.collect(collector)
    }
    override fun buffer(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow2<T> {
        return BufferedFlow(flow, context, capacity, onBufferOverflow)
    }
}
