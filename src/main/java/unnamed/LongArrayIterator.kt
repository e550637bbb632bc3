/*
 * Walks a LongArray front to back as a Kotlin LongIterator, throwing NoSuchElementException when
 * read past its end.
 */
package unnamed

import java.util.NoSuchElementException

class LongArrayIterator(
    private val array: LongArray
) : LongIterator() {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun nextLong(): Long {
        return try { array[index++] } catch (e: ArrayIndexOutOfBoundsException) {
            // The post-increment has already run when the read fails, so index is stepped back to
            // stay at array.size and keep hasNext false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
