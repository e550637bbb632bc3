/*
 * Adds emission, a count holder and reset to a read-only value flow.
 */
package unnamed

/**
 * "Mutable" variant of [ValueFlow]
 */
interface MutableValueFlow<T> : ValueFlow<T>, ValueSink<T> {
    val countFlow: ValueHolder<Int>

    override suspend fun emit(value: T)
    fun tryEmit(value: T): Boolean
    fun reset()
}
