package unnamed

/**
 * Creates a channel with the specified buffer capacity and buffer overflow strategy.
 *
 * @param [capacity] either a non-negative value of fixed capacity, `-2` for the default
 *   buffered capacity, `-1` for a conflated channel, `0` for a rendezvous channel
 *   or [Int.MAX_VALUE] for an unlimited one. Defaults to `0`.
 * @param [onBufferOverflow] configures an action on buffer overflow. Defaults to
 *   [BufferOverflow.SUSPEND].
 */
public fun <E> createChannel(
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null,
): Channel<E> = when (capacity) {
    0 -> {
        if (onBufferOverflow == BufferOverflow.SUSPEND) {
            BufferedChannel(0, onUndeliveredElement) // rendezvous channel
        } else {
            // Overflow strategies need a buffer slot, so a rendezvous request with a
            // non-suspending strategy becomes a one-element buffer.
            OverflowBufferedChannel(1, onBufferOverflow, onUndeliveredElement) // support buffer overflow with buffered channel
        }
    }
    -1 -> {
        // Conflated already means dropping the oldest element, so any other strategy fails with
        // IllegalArgumentException.
        require(onBufferOverflow == BufferOverflow.SUSPEND) {
            "CONFLATED capacity cannot be used with non-default onBufferOverflow"
        }
        OverflowBufferedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement) // conflated: keeps only the latest element
    }
    Int.MAX_VALUE -> {
        // This branch never reads onBufferOverflow.
        BufferedChannel(Int.MAX_VALUE, onUndeliveredElement) // unlimited: ignores onBufferOverflow
    }
    -2 -> {
        if (onBufferOverflow == BufferOverflow.SUSPEND) {
            BufferedChannel(Channel.Companion.defaultCapacity(), onUndeliveredElement) // default buffered capacity
        } else {
            // A non-suspending strategy shrinks the default capacity to one slot instead of
            // defaultCapacity().
            OverflowBufferedChannel(1, onBufferOverflow, onUndeliveredElement) // support buffer overflow with buffered channel
        }
    }
    else -> {
        // Any other value, including other negatives, is passed on unchanged as the capacity.
        if (onBufferOverflow == BufferOverflow.SUSPEND)
            BufferedChannel(capacity, onUndeliveredElement) // a regular buffered channel
        else
            OverflowBufferedChannel(capacity, onBufferOverflow, onUndeliveredElement) // support buffer overflow with a regular buffered channel
    }
}
