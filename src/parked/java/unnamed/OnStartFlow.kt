/*
 * Runs an action through a SafeCollector before collecting the upstream flow into the same
 * downstream collector.
 */
package unnamed

import kotlin.coroutines.coroutineContext

internal class OnStartFlow<T>(private val action: suspend ValueSink<T>.() -> Unit, private val flow: Flow3<T>)
    : Flow3<T> {
    override suspend fun collect(collector: ValueSink<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            action(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
        // Reached only if the start action returned normally.
        return flow.collect(collector)
    }
}
