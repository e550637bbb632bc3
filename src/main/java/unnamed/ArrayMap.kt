package unnamed

/**
 * A very simple thread-unsafe collection of values indexed by an integer, backed by an array.
 */
class ArrayMap<T : Any>(
    private var values: Array<Any?>,
    private var count: Int
) : IndexedCollection<T>() {
    constructor() : this(arrayOfNulls(DEFAULT_SIZE), 0)

    private fun ensureCapacity(index: Int) {
        // if the values array is too small, make a larger copy.
        if (values.size <= index) {
            var newCount = values.size
            // Doubles until index fits: size 20 and index 50 give 40, then 80.
            do newCount *= 2 while (newCount <= index)
            values = values.copyOf(newCount)
        }
    }

    /**
     * Sets the value at a specific [index].
     */
    override fun setAt(index: Int, value: T) {
        ensureCapacity(index)
        // count tracks non-null slots, so it grows only when an empty slot is filled; overwriting
        // keeps it.
        if (values[index] == null) count++
        values[index] = value
    }

    /**
     * Gets the value at a specific [index].
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): T? {
        // Indexes past the end, or negative, return null instead of throwing.
        return values.getOrNull(index) as T?
    }

    /**
     * Iterate over all non-null elements in this collection.
     */
    override fun iterator(): Iterator<T> {
        return object : AbstractIterator<T>() {
            var index: Int = -1
            override fun computeNext() {
                // Starting at -1 makes slot 0 the first checked; null slots are skipped.
                while (++index < values.size) {
                    if (values[index] != null) {
                        @Suppress("UNCHECKED_CAST")
                        setNext(values[index] as T)
                        return
                    }
                }

                done()
            }
        }
    }

    /**
     * Returns the current size of this collection.
     */
    override fun size(): Int = this.count

    companion object {
        private const val DEFAULT_SIZE = 20
    }
}
