/*
 * Walks a FloatArray in order as a primitive FloatIterator.
 */
package unnamed

import java.util.NoSuchElementException

class FloatArrayIterator(val array: FloatArray) : FloatIterator() {
    var index: Int = 0

    override fun hasNext() = index < array.size

    override fun nextFloat() = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // Restores index to array.size so repeated failing calls leave it unchanged.
        index--
        throw NoSuchElementException(e.message)
    }
}
