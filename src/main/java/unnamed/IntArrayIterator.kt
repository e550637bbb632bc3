/*
 * Walks an IntArray front to back as a primitive IntIterator; reading past the end throws
 * NoSuchElementException and leaves the index at the array size.
 */
package unnamed

import java.util.NoSuchElementException

class IntArrayIterator(val array: IntArray) : IntIterator() {

    private var index: Int = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun nextInt(): Int {
        try {
            return array[index++]
        } catch (exception: ArrayIndexOutOfBoundsException) {
            index-- // Undo the increment so repeated calls keep throwing
            throw NoSuchElementException(exception.message)
        }
    }
}
