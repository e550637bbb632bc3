package unnamed

/**
 * Returns the [TypeVariance] mapped from this [Variance].
 */
internal fun Variance.toKVariance() = when (this) {
    // An exhaustive when: a new Variance constant breaks compilation until it is mapped here.
    Variance.INVARIANT -> TypeVariance.INV
    Variance.IN_VARIANCE -> TypeVariance.IN
    Variance.OUT_VARIANCE -> TypeVariance.OUT
}
