package unnamed

import kotlin.coroutines.CoroutineContext

internal val NONE = Bracketed("NONE")
internal val PENDING = Bracketed("PENDING")

/**
 * A null value is stored as the NULL marker, so the flow can hold null.
 */
public fun <T> MutableStateFlow(value: T): MutableStateFlow2<T> = StateFlowImpl(value ?: NULL)

@Suppress("UNCHECKED_CAST")
public fun <T> ValueHolder<T>.buffer(
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
): Flow3<T> {
    // Capacity 0, 1 or -2 with DROP_OLDEST: this flow is returned as is
    if ((capacity in 0..1 || capacity == -2) && onBufferOverflow == BufferOverflow.DROP_OLDEST) {
        // Unchecked cast: relies on the receiver also being a Flow3.
        return this as Flow3<T>
    }
    // Otherwise buffer the flow
    return FlowBuilders.bufferedFlow(this, context, capacity, onBufferOverflow)
}
