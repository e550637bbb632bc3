package unnamed

/**
 * Because of "in T", a collector of a supertype can stand in where a subtype collector is
 * expected.
 */
abstract class SequenceCollector<in T> {
    /**
     * Emits all elements of the given [iterator].
     */
    abstract suspend fun emitAll(iterator: Iterator<T>)

    /**
     * Emits all of the values from the given [sequence].
     */
    suspend fun collectAll(sequence: Sequence<T>) {
        // The iterator is created once here and is left for emitAll alone to consume.
        emitAll(sequence.iterator())
    }

    /**
     * Emits a single [value].
     */
    abstract suspend fun emit(value: T)
}
