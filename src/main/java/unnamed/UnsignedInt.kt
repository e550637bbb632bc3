/*
 * Wraps an Int read as unsigned for printing, so data = -1 prints 4294967295; compareTo delegates
 * to compareUInts.
 */
package unnamed

@JvmInline
value class UnsignedInt(val data: Int) : Comparable<UnsignedInt> {

    override operator fun compareTo(other: UnsignedInt): Int {
        return compareUInts(data, other.data)
    }

    // Prints the value as unsigned
    override fun toString(): String = (data.toLong() and 0xFFFFFFFFL).toString()

    companion object
}
