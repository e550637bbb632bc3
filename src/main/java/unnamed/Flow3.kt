/*
 * Declares a suspending collect that takes a ValueSink of element type T.
 */
package unnamed

interface Flow3<T> {
    suspend fun collect(collector: ValueSink<T>)
}
