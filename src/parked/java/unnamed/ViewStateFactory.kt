/*
 * Builds type attributes from this mode, wrapping a given state in a one-element set.
 */
package unnamed

fun CommonSupertypeMode.createWithOptions(
    includeParameter: Boolean = false,
    isErrorType: Boolean = false,
    state: SelectionState? = null
): JavaTypeAttributes {
    val selectionState = state?.let { setOf(it) }
    // isErrorType sets nullability, and includeParameter sets the chain-prefix flag.
    return JavaTypeAttributes(this, isMarkedNullable = isErrorType, isPrefixElementOfChainType = includeParameter, selectionState = selectionState)
}
