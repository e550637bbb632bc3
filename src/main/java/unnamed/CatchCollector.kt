/*
 * Wraps a sink so that any exception thrown by its emit is reported to a callback, then rethrown
 * unchanged.
 */
package unnamed

internal class CatchCollector<T>(
    private val collector: ValueSink<T>,
    private val block: (Throwable) -> Unit
) : ValueSink<T> {

    override suspend fun emit(value: T) {
        try {
            return collector.emit(value)
        } catch (e: Throwable) {
            block(e)
            throw e
        }
    }
}
