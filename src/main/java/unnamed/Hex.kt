package unnamed

/** Lowercase hex text for bytes, and back. */
object Hex {
    @JvmStatic
    fun encode(bytes: ByteArray?): String? = bytes?.toHexString()

    /** Null for text of odd length or with a character that is not a hex digit. */
    @JvmStatic
    fun decode(hex: String?): ByteArray? {
        if (hex == null || hex.length % 2 != 0) return null
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            val hi = Character.digit(hex[2 * i], 16)
            val lo = Character.digit(hex[2 * i + 1], 16)
            if (hi < 0 || lo < 0) return null
            out[i] = (hi * 16 + lo).toByte()
        }
        return out
    }
}
