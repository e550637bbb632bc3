/*
 * Value holder for an engraved effect's offset, inner and outer colors and radius, with value
 * equality.
 */
package unnamed

class LockStyleEngravedEffect(
    val dx: Float,
    val dy: Float,
    val innerColor: Int,
    val outerColor: Int,
    val radius: Float
) : EmptyBase() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LockStyleEngravedEffect) {
            return false
        }
        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equality consistent with Float.hashCode.
        if (dx.compareTo(other.dx) != 0) {
            return false
        }
        if (dy.compareTo(other.dy) != 0) {
            return false
        }
        if (innerColor != other.innerColor) {
            return false
        }
        if (outerColor != other.outerColor) {
            return false
        }
        return radius.compareTo(other.radius) == 0
    }

    /**
     * Folds each field in with the multiply-by-31 scheme, so equal effects hash alike.
     */
    override fun hashCode() =
        ((((dx.hashCode() * 31 + dy.hashCode()) * 31 + innerColor) * 31 + outerColor) * 31) + radius.hashCode()

    override fun toString(): String {
        return "PvLockStyleEngravedEffect(dx=$dx, dy=$dy, innerColor=$innerColor," +
                " outerColor=$outerColor, radius=$radius)"
    }
}
