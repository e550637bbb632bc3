/*
 * Forwards each non-null value to the wrapped sink and drops nulls.
 */
package unnamed

public class FilterNotNullCollector<T : Any>(private val collector: ValueSink<T>) : ValueSink<T?> {
    public override suspend fun emit(value: T?) {
        if (value != null) collector.emit(value)
    }
}
