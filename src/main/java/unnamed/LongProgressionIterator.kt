package unnamed

import java.util.NoSuchElementException

import kotlin.collections.LongIterator

class LongProgressionIterator(first: Long, last: Long, private val step: Long) : LongIterator() {
    private val finalElement = LongProgression.fromClosedRange(first, last, step).last
    /**
     * Empty when first lies past last in the step's direction, for example first 5, last 1, step
     * 1.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * When empty, next equals last, so the first nextLong throws.
     */
    private var next: Long = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextLong(): Long {
        val value = next
        // The end is found by equality with the last value reached in whole steps; 1..6 step 2
        // yields 1, 3, 5.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
