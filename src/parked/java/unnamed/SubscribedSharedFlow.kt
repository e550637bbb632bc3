/*
 * Shared flow wrapper that collects the underlying flow through a collector that also holds the
 * given action.
 */
package unnamed

internal class SubscribedSharedFlow<T>(
    private val sharedFlow: SharedFlow<T>,
    private val action: suspend FlowCollector<T>.() -> Unit
) : SharedFlow<T> {
    override suspend fun collect(collector: FlowCollector<T>) = sharedFlow.collect(SubscribedFlowCollector(collector, action))
}
