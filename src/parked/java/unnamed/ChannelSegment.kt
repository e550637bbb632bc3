package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

/**
 * A segment holds SEGMENT_SIZE cells. The channel may be null, but channelNotNull then throws.
 */
class ChannelSegment<E>(
    id: Long,
    prev: ChannelSegment<E>?,
    private val channel: BufferedChannel<E>?,
    pointers: Int
) : ConcurrentSegment<ChannelSegment<E>>(id, prev, pointers) {
    val channelNotNull: BufferedChannel<E> get() = channel!!

    // Each cell uses two slots: the element at index * 2 and its state at index * 2 + 1.
    private val state = AtomicReferenceArray<Any?>(SEGMENT_SIZE * 2)

    override val segmentSize: Int get() = SEGMENT_SIZE

    fun getState(index: Int): Any? = state.get(index * 2 + 1)
    fun setState(index: Int, value: Any?) = state.set(index * 2 + 1, value)
    fun casState(index: Int, from: Any?, to: Any?) = state.compareAndSet(index * 2 + 1, from, to)
    fun getAndSetState(index: Int, update: Any?): Any? = state.getAndSet(index * 2 + 1, update)

    @Suppress("UNCHECKED_CAST")
    fun getElement(index: Int): E = state.get(index * 2) as E

    @Suppress("NOTHING_TO_INLINE")
    inline fun setElement(index: Int, element: E) { storeElement(index, element) }

    /**
     * lazySet is an ordered write that other threads may not see at once.
     */
    fun storeElement(index: Int, value: Any?) { state.lazySet(index * 2, value) }
    fun cleanElement(index: Int) { storeElement(index, null) }

    // Reads the element and clears its slot.
    fun retrieveElement(index: Int): E = getElement(index).also { cleanElement(index) }

    fun onSlotCleared(index: Int, receiver: Boolean) {
        // Converts to a global cell index. For example, with a segment size of 32, id 2 and index
        // 5 give 69.
        if (receiver) channelNotNull.waitExpandBufferCompletion(id * SEGMENT_SIZE + index)
        onSlotCleaned()
    }

    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        // Indices past the segment size denote a cancelled sender.
        val isSender = index >= SEGMENT_SIZE
        // A sender index is offset by SEGMENT_SIZE. For example, with a size of 32, index 35 is
        // cell 3.
        val i = if (isSender) index - SEGMENT_SIZE else index
        // The element is read before any clearing so it can still be passed to
        // onUndeliveredElement.
        val element = getElement(i)
        while (true) {
            // Load the current cell state
            val state = getState(i)
            when {
                state is Waiter || state is WaiterHolder -> { // the cell stores a suspended request
                    // Mark the cell as interrupted; retry if it was changed concurrently.
                    if (casState(i, state, if (isSender) INTERRUPTED_SEND else INTERRUPTED_RCV)) {
                        cleanElement(i)
                        onSlotCleared(i, !isSender)
                        if (isSender) channelNotNull.onUndeliveredElement?.callUndeliveredElement(element, context)
                        return
                    }
                }
                // Already interrupted, so no further onSlotCleared call is made here.
                state === INTERRUPTED_SEND || state === INTERRUPTED_RCV -> {
                    cleanElement(i)
                    if (isSender) channelNotNull.onUndeliveredElement?.callUndeliveredElement(element, context)
                    return
                }
                // Transient states: spin until they settle.
                state === RESUMING_BY_EB || state === RESUMING_BY_RCV -> continue
                // The cell has already moved on, so there is nothing to clean.
                state === DONE_RCV || state === BUFFERED || state === CHANNEL_CLOSED -> return
                else -> error("unexpected state: $state")
            }
        }
    }
}
