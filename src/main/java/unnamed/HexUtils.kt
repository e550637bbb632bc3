package unnamed

/**
 * Converts bytes to a lowercase hex string
 */
fun ByteArray.toHexString(): String {
    val sb = StringBuilder(size * 2)
    for (b in this) {
        // Masking maps negative bytes to 0..255, e.g. -1 becomes 255, giving "ff".
        val v = b.toInt() and 0xFF
        // Pads to two digits, e.g. 10 gives "0a", not "a".
        if (v < 16) {
            sb.append('0')
        }
        sb.append(v.toString(16))
    }
    return sb.toString()
}
