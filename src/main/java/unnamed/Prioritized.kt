/*
 * Base for types that carry a fixed integer priority set at construction.
 */
package unnamed

abstract class Prioritized(val priority: Int)
