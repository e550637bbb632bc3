/*
 * Runs the action on each value, then forwards that value to the wrapped sink.
 */
package unnamed

public class OnEachCollector<T : Any>(private val collector: ValueSink<T>, private val action: suspend (T) -> Unit) : ValueSink<T> {
    public override suspend fun emit(value: T) {
        action(value)
        collector.emit(value)
    }
}
