/*
 * Carries a rotation change as its previous and new integer values.
 */
package unnamed

data class PvRotationChanged(val from: Int, val to: Int)
