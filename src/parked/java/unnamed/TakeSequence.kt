/*
 * Limits a sequence to its first count elements and answers further take and slice calls without
 * stacking wrappers. A negative count throws IllegalArgumentException at construction.
 */
package unnamed

import kotlin.sequences.Sequence

internal class TakeSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int,
) : Sequence<T>, Sliceable<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun slice(startIndex: Int): Sequence<T> =
        when {
            startIndex >= count -> emptySequence()
            else -> SubSequence(sequence, startIndex, count)
        }

    override fun take(n: Int): Sequence<T> =
        when {
            // For example, take(10) on a count of 3 returns this. A negative n fails the init
            // check of the new instance.
            n >= count -> this
            else -> TakeSequence(sequence, n)
        }

    override fun iterator() =
        object : Iterator<T> {
            var left = count
            val iterator = sequence.iterator()

            override fun hasNext(): Boolean = left > 0 && iterator.hasNext()

            override fun next(): T {
                // This throws once count elements have been returned, even if the source still
                // holds more.
                if (left == 0) throw NoSuchElementException()
                left--
                return iterator.next()
            }
        }
}
