/*
 * Pool of reusable slots handed to collectors. allocateSlot grows the array by doubling and scans
 * round-robin from nextSlotIndex for a slot that accepts the pool; freeSlot releases a slot and
 * resumes the continuations it returns. All state changes happen under the pool's lock, and
 * counter updates and resumptions happen after the lock is released.
 */
package unnamed

import kotlin.coroutines.resume

/**
 * Manages a collection of [FlowSlot]s, which can be reused between flow collectors.
 */
internal abstract class SlotPool<S : FlowSlot<*>> {
    protected var slots: Array<S?>? = null
        private set
    protected var subscriptionCount: Int = 0
        private set
    private var nextSlotIndex = 0
    private var counter: IntCounterFlow? = null

    public fun subscriptionCountFlow(): ValueHolder<Int> = synchronized(this) {
        counter ?: IntCounterFlow(subscriptionCount).also { counter = it }
    }

    @Suppress("UNCHECKED_CAST")
    public fun allocateSlot(): S {
        val counter: IntCounterFlow?
        val slot = synchronized(this) {
            var slots = slots
            if (slots == null) {
                slots = createSlotArray(2)
                this.slots = slots
            } else if (subscriptionCount >= slots.size) {
                // Grows only when every slot is taken: with 2 slots and 2 subscribers the array
                // becomes 4 slots, and the new ones stay null until they are created.
                slots = slots.copyOf(2 * slots.size)
                this.slots = slots
            }
            var index = nextSlotIndex
            var slot: FlowSlot<*>
            while (true) {
                // Loop around each index starting from nextSlotIndex.
                slot = slots[index] ?: createSlot().also { slots[index] = it }
                index += 1
                if (index >= slots.size) index = 0
                if ((slot as FlowSlot<Any>).accepts(this)) {
                    break
                }
            }
            nextSlotIndex = index
            subscriptionCount += 1
            counter = this.counter
            slot
        }
        counter?.tryAddDelta(1)
        return slot as S
    }

    @Suppress("UNCHECKED_CAST")
    public fun freeSlot(slot: S) {
        val (counter, cancelled) = synchronized(this) {
            subscriptionCount -= 1
            this.counter to run {
                // With no subscribers left, the next scan restarts from index 0.
                if (subscriptionCount == 0) nextSlotIndex = 0
                (slot as FlowSlot<Any>).createTasks(this@SlotPool)
            }
        }
        // Resumed outside the lock; null entries are skipped.
        for (cont in cancelled) {
            cont?.resume(Unit)
        }
        counter?.tryAddDelta(-1)
    }

    protected abstract fun createSlot(): S
    protected abstract fun createSlotArray(size: Int): Array<S?>
}
