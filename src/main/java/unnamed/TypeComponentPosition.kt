/*
 * Position of a type component: lower or upper flexible bound, or inflexible.
 */
package unnamed

enum class TypeComponentPosition {
    FLEXIBLE_LOWER,
    FLEXIBLE_UPPER,
    INFLEXIBLE
}
