/*
 * Turns a stream of subscriber counts into at most one START action for each collection. Each time
 * the returned flow is collected it creates a fresh BatchState and feeds the counts through
 * StartEmitter. The emitter forwards START the first time a count is positive and ignores
 * everything after that.
 */
package unnamed

/**
 * Sharing strategy that emits [SharingAction.START] once, when the first subscriber appears, and never stops.
 */
class StartedLazily : SubscriptionCounter {
    override fun observeSubscriptions(subscriptionCount: ValueHolder<Int>): Flow3<SharingAction> =

        createFlow {
            // Each collection gets its own started flag, so the emitted START is not shared across
            // collectors.
            val batch = BatchState()
            subscriptionCount.collect(StartEmitter(batch, this))
        }

    override fun toString(): String = "SharingStarted.Lazily"

    private class StartEmitter(
        private val batch: BatchState, private val collector: ValueSink<SharingAction>
    ) : ValueSink<Int> {

        override suspend fun emit(value: Int) {
            // Counts of zero or below never start sharing.
            if (value <= 0) {
                return
            }

            if (batch.started) {
                return
            }

            batch.started = true
            collector.emit(SharingAction.START)
        }
    }
}
