/*
 * Enumerates three flexibility cases; the constants carry no data or behavior.
 */
package unnamed

enum class Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}
