package unnamed

/**
 * Inline wrapper around a long value.
 */
@JvmInline
value class LongValue
/**
 * PublishedApi makes this internal constructor callable from public inline functions.
 */
@PublishedApi
internal constructor(
        /**
         * Returns the underlying long value.
         */
        @PublishedApi
        internal val data: Long
) : Comparable<LongValue> {

    /**
     * Compares this value with the specified value for order.
     * Returns zero if this value is equal to the specified other value, a negative number if it's less than other,
     * or a positive number if it's greater than other.
     */
    override fun compareTo(other: LongValue): Int = LongMath.compare(data, other.data)

    // Base 10, so a data value of -42 prints as "-42".
    override fun toString(): String = LongMath.toString(data, 10)

    // Empty companion lets extensions be declared on LongValue.Companion.
    companion object
}
