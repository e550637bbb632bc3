/*
 * Wraps a flow collector so that a subscription action can run against it, while emit forwards
 * values straight through. collectOnSubscription also recurses into a wrapped SubscribedCollector.
 */
package unnamed

import kotlin.coroutines.coroutineContext

internal class SubscribedCollector<T>(
    private val collector: FlowCollector<T>,
    val action: suspend FlowCollector<T>.() -> Unit,
) : FlowCollector<T> {
    suspend fun collectOnSubscription() {
        val safeCollector = SafeCollector(collector, coroutineContext)

        // The finally block releases the SafeCollector even if the action throws. A throw then
        // skips the recursion into the parent.
        try {
            safeCollector.action()
        } finally {
            safeCollector.releaseIntercepted()
        }

        val parent = collector
        if (parent is SubscribedCollector) {
            // a wrapped subscribed collector runs its own subscription action as well
            parent.collectOnSubscription()
        }
    }

    override suspend fun emit(value: T) {
        collector.emit(value)
    }
}
