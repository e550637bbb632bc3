/*
 * Bundles an upstream flow with its extra buffer capacity, overflow policy and coroutine context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal class ChannelFlowConfig<T>(
    upstream: Flow3<T>,
    val extraBufferCapacity: Int,
    val onBufferOverflow: BufferOverflow,
    val context: CoroutineContext
) {
    val upstream: Flow3<T> = upstream
}
