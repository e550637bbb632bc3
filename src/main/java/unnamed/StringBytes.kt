package unnamed

// Concatenates the strings into one byte array, keeping the low byte of each char.
inline fun stringsToBytes(strings: Array<String>): ByteArray {
    val length = run {
        var total = 0
        for (s in strings) {
            total += s.length
        }
        total
    }

    val result = ByteArray(length)
    var idx = 0
    for (s in strings) {
        for (c in s) {
            // Chars above 0xFF lose their high byte, and the output has exactly one byte per char.
            result[idx++] = c.code.toByte()
        }
    }
    return result
}
