/*
 * Cancel handler that disposes the wrapped handle whatever the cause.
 */
package unnamed

internal class DisposeOnCancel(
    @JvmField val handle: Releasable3
): CancelHandler() {
    override fun invoke(cause: Throwable?) { handle.dispose() }
    override fun toString(): String = "DisposeOnCancel[$handle]"
}
