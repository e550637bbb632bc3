package unnamed

/**
 * Flipping the sign bit maps unsigned order onto signed, so -1 (all ones) sorts highest.
 */
public fun compareUInts(v1: Int, v2: Int): Int = (v1 xor Int.MIN_VALUE).compareTo(v2 xor Int.MIN_VALUE)

public fun compareULongs(v1: Long, v2: Long): Int = (v1 xor Long.MIN_VALUE).compareTo(v2 xor Long.MIN_VALUE)

public fun toUnsignedString(value: Long, base: Int): String {
    if (value >= 0) return value.toString(base)

    // Halve first so the division works on a non-negative value, then correct the remainder
    var quotient = (value ushr 1) / base.toLong() shl 1
    // rem lands in 0 until 2*base. For -1 in base 10, rem is 15 and is corrected to 5.
    var rem = value - quotient * base
    if (rem >= base) {
        rem -= base
        quotient += 1
    }
    return quotient.toString(base) + rem.toString(base)
}
