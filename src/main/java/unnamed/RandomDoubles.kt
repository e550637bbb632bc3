/*
 * Joins a high and a low integer into one long, scaled to a double.
 */
package unnamed

object RandomDoubles {
    fun fromBits(hi26: Int, low27: Int): Double =
            ((hi26.toLong() shl 27) + low27) / 9.007199254740992E15
}
