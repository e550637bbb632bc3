/*
 * Re-collects upstream after each upstream failure for as long as predicate agrees. The attempt
 * count is 0 on the first failure, and a rejected failure is rethrown.
 */
package unnamed

class RetryWhenFlow<T>(
    private val flow: Flow3<T>,
    private val predicate: suspend (ValueSink<T>, cause: Throwable, attempt: Long) -> Boolean
) : Flow3<T> {

    override suspend fun collect(collector: ValueSink<T>) {
        var attempt = 0L
        do {
            val throwable = flow.catchImpl(collector)
            if (throwable == null) break
            if (!predicate(collector, throwable, attempt)) throw throwable
            attempt++
        } while (true)
    }
}
