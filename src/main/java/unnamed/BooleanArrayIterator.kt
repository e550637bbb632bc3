/*
 * Walks a BooleanArray front to back without boxing, with one cursor serving both hasNext and
 * nextBoolean.
 */
package unnamed

import java.util.NoSuchElementException

import kotlin.collections.BooleanIterator

/**
 * Iterator over the contents of a boolean array.
 */
class BooleanArrayIterator(
        private val array: BooleanArray
): BooleanIterator() {
    private var index = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun nextBoolean(): Boolean {
        return try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // index++ has already advanced before the access fails, so stepping back keeps index
            // at size and later calls fail the same way.
            index -= 1
            throw NoSuchElementException(e.message)
        }
    }

}
