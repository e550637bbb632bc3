/*
 * Drives a progress dialog from import/export queue status snapshots. onStatus picks a progress
 * type by count priority and passes the matching remaining count to update. update starts the
 * dialog on the first positive count and turns counts into a percentage against the largest count
 * seen. When the count reaches zero, it shows a completion title and schedules a dismissal. reset
 * clears that maximum and makes the next update show the dialog again.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max
import unnamed.ImportExportQueue.QueueStatus

class ProgressAdapter(val parent: CoordinatorLayout) {

    enum class ProgressType(
        @StringRes
        val title: Int,
        @StringRes
        val completeMessage: Int
    ) {
        IMPORT(R.string.progress_title_import, R.string.progress_complete_import),
        EXPORT(R.string.progress_title_export, R.string.progress_complete_export),
        /**
         * Only SHARING formats its strings with the target; the other types ignore it.
         */
        SHARING(R.string.progress_title_send_1, R.string.progress_complete_send_1) {
            override fun titleMessage(context: Context, target: String): String {
                return context.getStringFormatted(title, target)
            }

            override fun completeMessage(context: Context, target: String): String {
                return context.getStringFormatted(completeMessage, target)
            }
        };

        open fun titleMessage(context: Context, target: String): String {
            return context.getStringRes(title)
        }

        open fun completeMessage(context: Context, target: String): String {
            return context.getStringRes(completeMessage)
        }
    }

    /**
     * Largest remaining count seen since the last reset
     */
    var maxRemaining: Int = 0

    private val dialog = ProgressDialogHelper.make(parent)
    private var progressType: ProgressType = ProgressType.IMPORT
    /**
     * True from start until an update reports zero remaining.
     */
    private var active: Boolean = false
    private var target = ""
    var enabled = true
    val isActive: Boolean
        get() = active
    private var dialogPending = true

    fun reset() {
        maxRemaining = 0
        dialogPending = true
        dialog.dismiss()
    }

    fun onStatus(status: QueueStatus) {
        // The target is taken from the first status with an importId, and reset does not clear it.
        if (target.isBlank()) {
            target = status.importId ?: ""
        }
        // Counts are checked in this order, so otherCount 0 with exportCount 3 selects EXPORT.
        if (status.otherCount > 0) {
            progressType = ProgressType.IMPORT
            update(progressType, status.otherCount)
        } else if (status.exportCount > 0) {
            progressType = ProgressType.EXPORT
            update(progressType, status.exportCount)
        } else if (status.importCount > 0) {
            progressType = ProgressType.SHARING
            update(progressType, status.importCount)
        } else {
            // With all counts zero, the last type is kept so the completion message matches the
            // finished work.
            update(progressType, 0)
        }
    }

    fun start() {
        // progress is not shown while disabled
        if (!enabled) return
        active = true
        dialogPending = false
        dialog.show()
    }

    fun update(progressType: ProgressType, remaining: Int) {
        val context = parent.context
        if (remaining <= 0 && active) {
            // Clearing active first makes later zero updates return early below.
            active = false
            // The completion title stays visible for 2.5 seconds on the main thread before the
            // dialog closes.
            runDelayed(2500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) { dialog.dismiss() }
            dialog.setTitle(progressType.completeMessage(context, target))
            dialog.setActionShown(true)
            dialog.setMessage("")
            return
        }
        if (!active && remaining > 0) {
            start()
        } else if (!active) {
            return
        }
        // show the dialog again after a reset
        if (dialogPending) {
            start()
        }
        maxRemaining = max(maxRemaining, remaining)
        dialog.apply {
            if (isActionShown()) {
                setActionShown(false)
            }
            setTitle(progressType.titleMessage(context, target))
            setMessage(context.getPluralString(PluralRes.items_remaining, remaining, remaining))
            if (maxRemaining == 0) return@apply
            // Example: with maxRemaining 10 and remaining 4, the progress is (10 - 4) * 100 / 10 =
            // 60.
            setProgress((maxRemaining - remaining) * 100.0f / maxRemaining)
        }
    }
}
