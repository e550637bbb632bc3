/*
 * Sealed base for width and height pairs whose subclasses resolve sizes.
 */
package unnamed

sealed class Dimensions(
    open val width: Int,
    open val height: Int
) {
    abstract fun resolveWidth(): Int
    abstract fun resolveHeight(): Int
}
