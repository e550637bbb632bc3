/*
 * A fixed-size segment of a concurrent segment list that holds SEGMENT_SIZE atomic slots; on
 * cancellation a slot is marked RELEASED and onSlotCleared is called.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) : ConcurrentSegment<SemaphoreSegment>(id, prev, pointers) {
    override val segmentSize: Int
        get() = SEGMENT_SIZE

    val slots = AtomicReferenceArray<Any?>(SEGMENT_SIZE)

    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        slots[index] = RELEASED
        onSlotCleared()
    }

    override fun toString(): String = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}
