/*
 * Open class with no members, which can be extended or instantiated as a marker.
 */
package unnamed

open class EmptyPlaceholder
