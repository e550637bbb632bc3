/*
 * Holds start and end colour ints of a gradient, as BaseDefaults.
 */
package unnamed

data class PvLockStyleGradientBackground(
    val startColor: Int,
    val endColor: Int
) : BaseDefaults()
