/*
 * Runs an action after the upstream flow finishes, passing the failure when collection throws and
 * null when it completes normally.
 */
package unnamed

import kotlin.coroutines.coroutineContext

internal class OnCompletionFlow<T>(private val flow: Flow3<T>, private val action: suspend ValueSink<T>.(Throwable?) -> Unit)
    : Flow3<T> {

    override suspend fun collect(collector: ValueSink<T>) {
        try {
            flow.collect(collector)
        } catch (e: Throwable) {
            // The action sees the error through ThrowingFlowCollector, and then the original error
            // is rethrown.
            invokeSafely(ThrowingFlowCollector(e), action, e)
            throw e
        }
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            action(safeCollector, null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
