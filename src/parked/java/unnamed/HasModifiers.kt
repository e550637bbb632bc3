/*
 * Adds a read-only modifiers integer on top of VisibilityOwner, supplied by implementers.
 */
package unnamed

interface HasModifiers : VisibilityOwner {
    val modifiers: Int
}
