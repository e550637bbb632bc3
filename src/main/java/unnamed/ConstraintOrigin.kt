/*
 * Enumerates the three origins a constraint can be tagged with.
 */
package unnamed

enum class ConstraintOrigin {
    FOR_SUBTYPING, FOR_INCORPORATION, FROM_EXPRESSION
}
