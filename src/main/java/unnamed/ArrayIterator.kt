package unnamed

import java.util.NoSuchElementException

/**
 * An [Iterator] over a sequence of values of type `T`.
 */
class ArrayIterator<T>(val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so that index stays at array.size. Repeated calls then keep
            // throwing NoSuchElementException, and the index cannot grow.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
