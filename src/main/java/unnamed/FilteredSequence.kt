package unnamed

import java.util.NoSuchElementException

/**
 * A sequence that returns values from the underlying [sequence] as long as they match the given [predicate];
 * it ends at the first value that does not match.
 */
internal class FilteredSequence<T>(private val sequence: Sequence<T>, private val predicate: Function1<T, Boolean>) : Sequence<T> {
    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            var nextItem: Any? = null
            var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue

            val iterator: Iterator<T> = sequence.iterator()
            private fun calcNext() {
                if (iterator.hasNext()) {
                    val item = iterator.next()
                    if (predicate(item)) {
                        nextState = 1
                        nextItem = item
                        return
                    }
                }
                // Reached on exhaustion or on the first mismatch. State 0 is never left, so the
                // source is not read again. For 1, 2, 5, 3 with "< 4", only 1 and 2 are yielded.
                nextState = 0
            }

            override fun next(): T {
                if (nextState == -1)
                    calcNext()

                if (nextState == 0)
                    throw NoSuchElementException()
                val result = nextItem
                nextItem = null
                // Resetting to unknown makes the next call pull a fresh item, so repeated hasNext
                // calls consume nothing.
                nextState = -1
                return result as T
            }

            override fun hasNext(): Boolean {
                if (nextState == -1)
                    calcNext()
                return nextState == 1
            }

        }
    }
}
