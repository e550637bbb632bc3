package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Tells that the private cloud is full and how many more items need room; confirming offers the upgrade. */
class QuotaDialogBuilder(context: Context) : AlertDialogBuilder(context) {
    private var onConfirm: () -> Unit = {}
    private var requiredSpace = 0L

    fun setOnConfirm(callback: () -> Unit): QuotaDialogBuilder = apply { onConfirm = callback }

    fun setRequiredSpace(requiredSpace: Long): QuotaDialogBuilder = apply { this.requiredSpace = requiredSpace }

    override fun create(): AlertDialog {
        setTitle(R.string.private_cloud_is_full)
        setMessage(context.getString(R.string.private_cloud_quota_dialog_message, requiredSpace))
        setNegativeButton(R.string.cancel, null)
        setPositiveButton(R.string.private_cloud_upgrade) { _, _ -> onConfirm() }
        return super.create()
    }
}
