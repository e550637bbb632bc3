/*
 * Wraps a callback reference, which toString prints as Removed[...].
 */
package unnamed

internal class RemovedRef<T : AbstractCallback>(val ref: T) {
    override fun toString(): String = "Removed[$ref]"
}
