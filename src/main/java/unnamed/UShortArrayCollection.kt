/*
 * Wraps a ShortArray as a read-only Collection of UShort, using the given array directly and
 * reading each stored bit pattern as unsigned. Every collection member passes the raw array to a
 * companion helper, and iteration goes through a nested iterator that converts elements one at a
 * time.
 */
package unnamed

@JvmInline
value class UShortArrayCollection(val storage: ShortArray) : Collection<UShort> {

    companion object {
        fun of(storage: ShortArray): UShortArrayCollection = UShortArrayCollection(storage)
        fun newArray(size: Int): ShortArray = checkStorage(ShortArray(size))
        fun checkStorage(storage: ShortArray): ShortArray = storage
        fun storageContains(storage: ShortArray, element: Short): Boolean =
            storage.contains(element)
        fun storageContainsAll(storage: ShortArray, elements: Collection<UShort>): Boolean {
            return if (elements.isEmpty()) true else {
                // An empty argument collection returns true. Otherwise each element is searched
                // for linearly, so the cost is the size times the argument count.
                return elements.all { it is UShort && storage.contains(it.toShort()) }
            }
        }
        fun elementAt(storage: ShortArray, index: Int): Short = storage[index]
        fun storageSize(storage: ShortArray): Int = storage.size
        fun storageIsEmpty(storage: ShortArray): Boolean = storage.isEmpty()
        fun storageIterator(storage: ShortArray): Iterator<UShort> = UShortArrayIterator(
            storage
        )
        fun setElement(storage: ShortArray, index: Int, value: Short) {
            storage[index] = value
        }
        fun storageToString(storage: ShortArray): String =
            "UShortArray(storage=${storage.contentToString()})"
    }

    class UShortArrayIterator(private val array: ShortArray) : Iterator<UShort> {
        private var index: Int = 0

        override fun hasNext(): Boolean = index < array.size
        override fun next(): UShort {
            // Once every element has been read, it throws with the failing index, as the Iterator
            // contract requires.
            if (index >= array.size) throw NoSuchElementException(index.toString())
            // Each element is converted as it is read, so a stored -1 comes back as 65535.
            return array[index++].toUShort()
        }
    }

    fun containsElement(element: Short): Boolean = storageContains(storage, element)
    override fun isEmpty(): Boolean = storageIsEmpty(storage)
    override fun iterator(): Iterator<UShort> = storageIterator(storage)
    /**
     * Matching is by bit pattern, so UShort 65535 matches a stored short of -1.
     */
    override fun contains(element: UShort): Boolean = containsElement(element.toShort())
    override fun containsAll(elements: Collection<UShort>): Boolean =
        storageContainsAll(storage, elements)

    fun count(): Int = storageSize(storage)

    override val size: Int
        get() = count()

    override fun toString(): String = storageToString(storage)
}
