/*
 * Permanently deletes selected items from the media manifest, after a confirmation dialog whose
 * text depends on the selection count, and tracks the item count.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single

internal open class SelectionActions(manifest: Single<MediaManifest>) : SelectionAction {
    private val manifest: Single<MediaManifest> = checkNotNull(manifest)

    override fun getSelectionTitleRes(): Int {
        return R.plurals.permanent_delete_title
    }

    override fun createDialog(activity: Activity, selectionSize: Int): AlertDialog? {
        val message = activity.resources.getQuantityString(R.plurals.permanent_delete_message, selectionSize, selectionSize)
        return AlertDialogs.createOkCancelDialog(activity, message)
    }

    override fun processSelection(items: Collection<DownloadTask>, analytics: Analytics, context: Context): Boolean {
        manifest.blockingGet().apply {
            // The call blocks until the Single yields the manifest. The edits run under its lock,
            // and the finally block ends the update even if a removal throws.
            synchronized(lock) {
                beginUpdate(true, 10016)

                try {
                    for (item in items) {
                        // Items whose tag has no record are skipped, and a record that is not an
                        // AlbumRecord makes the cast throw.
                        getRecord(item.tag)?.let { record ->
                            removeFileRecord(record as AlbumRecord)
                        }
                    }
                } finally {
                    endUpdate(null)
                }
            }
        }

        analytics.track(AnalyticsEvents.permanentDelete, "num" to items.size)
        return true
    }
}
