/*
 * A consumer that may suspend on each value; being contravariant in T, a sink of a supertype
 * accepts any subtype.
 */
package unnamed

interface ValueSink<in T> {
    suspend fun emit(value: T)
}
