package unnamed

import java.io.Serializable

/**
 * Assumes entries is in ordinal order, so each constant's ordinal is its index.
 */
class EnumEntryList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {

    override val size: Int
        get() = entries.size

    /**
     * Returns `true` if this collection contains the specified [element].
     */
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    /**
     * Returns the element at the specified [index] in the list.
     */
    override fun get(index: Int): T {
        // Out-of-range indexes throw with both the index and the size in the message.
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index is out of range for size ${entries.size}")
        }
        return entries[index]
    }

    /**
     * Returns the index of the specified [element] in the list, or -1 if the specified
     * [element] is not contained in the list.
     */
    override fun indexOf(element: T): Int {
        // Checked by identity at the ordinal. An out-of-range ordinal, or a different constant at
        // that index, gives -1 rather than throwing.
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    // Entries are unique, so the last index is the only index.
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
