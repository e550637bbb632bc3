/*
 * Wraps a suspending block as a Flow2 whose collection runs the block against the supplied
 * ReadableFlow scope; create rebuilds it with new context, capacity and overflow settings.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

open class BlockChannelFlow<T>(
        public val block: suspend ReadableFlow<T>.() -> Unit,
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = -2, // buffered
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : Flow2<T>(context, capacity, onBufferOverflow) {
    override suspend fun collectBlock(scope: ReadableFlow<T>) {
        block(scope)
    }

    /**
     * Keeps the same block while swapping settings, so a reconfigured copy runs identical code.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow2<T> {
        return BlockChannelFlow(block, context, capacity, onBufferOverflow)
    }

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
