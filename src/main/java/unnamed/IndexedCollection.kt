/*
 * Declares a closed family of iterable collections with size, indexed read and indexed write.
 */
package unnamed

sealed class IndexedCollection<T> : Iterable<T> {
    abstract fun size(): Int

    abstract operator fun get(index: Int): T?

    abstract fun setAt(index: Int, value: T)

    abstract override fun iterator(): Iterator<T>
}
