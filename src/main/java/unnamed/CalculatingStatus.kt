/*
 * Singleton status object whose equality accepts only itself and whose hash code is a fixed
 * constant.
 */
package unnamed

object CalculatingStatus : AbstractBase2() {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is CalculatingStatus -> false
        else -> true
    }

    override fun hashCode(): Int = -409912771

    override fun toString(): String = "StatusCalculating"
}
