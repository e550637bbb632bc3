/*
 * Collects upstream through catchImpl; any upstream failure it returns is passed, together with
 * the collector, to action.
 */
package unnamed

class CatchFlow<T>(
    private val flow: Flow3<T>,
    private val action: suspend (ValueSink<T>, Throwable) -> Unit
) : Flow3<T> {

    override suspend fun collect(collector: ValueSink<T>) {
        val throwable = flow.catchImpl(collector)
        if (throwable != null) action(collector, throwable)
    }
}
