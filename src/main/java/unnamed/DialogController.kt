/*
 * Extends BaseView with dismiss, close and retry callbacks for a dialog.
 */
package unnamed

interface DialogController : BaseView {

    fun onDismiss()
    fun close()
    fun onRetry()
}
