/*
 * An integer counter exposed as a StateFlow, kept as a replay-one shared flow seeded with
 * initialValue.
 */
package unnamed

class IntCounterFlow(
    initialValue: Int
) : ReplaySharedFlow<Int>(
    1,
    Int.MAX_VALUE,
    BufferOverflow.DROP_OLDEST
), StateFlow<Int> {

    init {
        tryEmit(initialValue)
    }

    override val value: Int
        get() = synchronized(this) { lastReplayedValue() }

    fun tryAddDelta(delta: Int): Boolean {
        synchronized(this) {
            // The read and the emit share one lock, so concurrent deltas add up: with a value of
            // 5, +3 emits 8.
            return tryEmit(lastReplayedValue() + delta)
        }
    }
}
