/*
 * Orders values by the keys the selector extracts, passing both keys, which may be null, to
 * compareNullable.
 */
package unnamed

import java.util.Comparator

class KeyComparator<T>(private val selector: (T) -> Comparable<*>?): Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
            compareNullable(selector(o1), selector(o2))
}
