/*
 * Forwards upstream values, dropping each one whose key is equivalent to the key of the last value
 * forwarded.
 */
package unnamed

private class DistinctFlowImpl<T>(
    private val upstream: Flow3<T>,
    private val keySelector: (T) -> Any?,
    private val areEquivalent: (Any?, Any?) -> Boolean
) : Flow3<T> {

    override suspend fun collect(collector: ValueSink<T>) {
        // A fresh private object marks that no key has been seen yet, so the first value is always
        // emitted even if its key is null.
        val previousKey = Any()
        var previousKeyRef: Any? = previousKey

        upstream.collect { value ->
            val key = keySelector(value)

            if (previousKeyRef !== previousKey &&
                areEquivalent(previousKeyRef, key)
            ) {
                return@collect
            }

            previousKeyRef = key
            collector.emit(value)
        }
    }
}
