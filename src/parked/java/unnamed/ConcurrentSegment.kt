package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext

/**
 * One word packs pointer count and cleaned slots: pointers in the upper 16 bits and cleaned slots
 * in the lower bits.
 */
internal abstract class ConcurrentSegment<S : ConcurrentSegment<S>>(
    val id: Long,
    prev: S?,
    pointers: Int
) : ListNode<S>(prev), Removable {
    /**
     * The bits from 16 upwards count the pointers to this segment,
     * the lower bits count its cleaned slots.
     */
    @Volatile
    private var cleanedAndPointers: Int = pointers shl 16

    /**
     * The word equals segmentSize only with zero pointers and every slot cleaned. For example,
     * with size 32 and 2 pointers: 2 * 65536 + 32 = 131104.
     */
    override val isRemoved: Boolean
        get() = cleanedAndPointers.let { it == segmentSize && !isTail }

    fun release(): Boolean {
        // Drop one pointer; the segment counts as removed once no pointers are left,
        // all slots are cleaned and it is not the tail.
        return pointersUpdater.addAndGet(this, -65536) == segmentSize && !isTail
    }

    fun tryIncPointers(): Boolean {
        val updater = pointersUpdater
        var current: Int
        do {
            current = updater.get(this)
            // A removed segment cannot gain new pointers.
            if (current == segmentSize && !isTail) {
                return false
            }
        } while (!updater.compareAndSet(this, current, 65536 + current))
        return true
    }

    fun onSlotCleaned() {
        // Count the cleaned slot and unlink the segment once all slots are cleaned
        // and no pointers are left.
        if (pointersUpdater.incrementAndGet(this) == segmentSize) {
            remove()
        }
    }

    abstract fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext)

    abstract val segmentSize: Int

    companion object {
        /**
         * The updater finds the field by name, so the field must stay a volatile Int called
         * cleanedAndPointers.
         */
        val pointersUpdater: AtomicIntegerFieldUpdater<ConcurrentSegment<*>> =
            AtomicIntegerFieldUpdater.newUpdater(ConcurrentSegment::class.java, "cleanedAndPointers")
    }
}
