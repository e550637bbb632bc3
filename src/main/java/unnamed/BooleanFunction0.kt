package unnamed

/**
 * A function producing a [T] that also reports a boolean state.
 */
interface BooleanFunction0<T> : () -> T {
    /** Whether the value is currently available. */
    val isAvailable: Boolean
}
