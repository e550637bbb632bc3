package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Collector that emits each value to the downstream collector in the given context without dispatching.
 *
 * @param downstream the downstream [FlowCollector] to emit to
 * @param emitContext the [CoroutineContext] to emit in
 */
internal class UndispatchedContextCollector<T>(
    downstream: FlowCollector<T>,
    emitContext: CoroutineContext
) : FlowCollector<T> {

    private val context = emitContext
    /**
     * Counted once at construction so every emit reuses the same thread-element count instead of
     * recomputing it per value.
     */
    private val contextLock = countThreadElements(emitContext)
    private val collector: suspend (T) -> Unit = { value -> downstream.emit(value) }

    override suspend fun emit(value: T) {
        return withUndispatchedContext(context, value, contextLock, collector)
    }
}
