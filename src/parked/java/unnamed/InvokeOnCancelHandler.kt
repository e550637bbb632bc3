/*
 * Wraps a plain callback as a CancelHandler. Both onCancel and invoke pass the cause, which may be
 * null, straight to the callback.
 */
package unnamed

internal class InvokeOnCancelHandler (
    private val handler: (Throwable?) -> Unit
) : CancelHandler() {
    override fun onCancel(cause: Throwable?) {
        handler.invoke(cause)
    }
    override fun invoke(cause: Throwable?) {
        onCancel(cause)
    }
    override fun toString(): String = "InvokeOnCancel[${handler.classSimpleName}@${hexAddress}]"
}
