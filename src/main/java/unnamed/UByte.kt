/*
 * Wraps a signed Byte so it compares and prints as 0 to 255. For example, byte -1 reads as 255 and
 * sorts above 127.
 */
package unnamed

@JvmInline
value class UByte(val data: Byte) : Comparable<UByte> {

    // Compares the bytes as unsigned values
    override operator fun compareTo(other: UByte): Int {
        return (data.toInt() and 0xff).compareTo(other.data.toInt() and 0xff)
    }

    override fun toString(): String {
        return (data.toInt() and 0xff).toString()
    }

    companion object
}
