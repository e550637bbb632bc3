/*
 * Walks a ShortArray in order, keeping the next position in index.
 */
package unnamed

import java.util.NoSuchElementException

import kotlin.collections.ShortIterator

class ShortArrayIterator(val array: ShortArray) : ShortIterator() {
    var index = 0
    override fun hasNext(): Boolean = (index < array.size)

    override fun nextShort(): Short {
        try {
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            // Steps index back so that a call past the end leaves it at the array size.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
