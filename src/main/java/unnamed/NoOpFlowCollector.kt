/*
 * A shared sink that accepts and discards every value, null included.
 */
package unnamed

object NoOpFlowCollector : ValueSink<Any?> {
    override suspend fun emit(value: Any?) {
        // no-op
    }
}
