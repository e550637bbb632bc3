package unnamed

import android.app.Activity
import com.galtetor.app.service.ImportExportService

/** Saves the selected media of an album to the device, through the import/export queue. */
class MediaLinker(private val activity: Activity, private val analytics: Analytics, private val manifestId: String) {

    fun link(items: Collection<DownloadTask>, albumId: String, source: String, onQueued: () -> Unit) {
        ImportExportService.enqueueTasks(items.map { ExportFileTask(manifestId, it.id(), false) })
        ImportExportService.startProcessing(activity, false)
        analytics.track(AnalyticsEvents.export, "from" to source, "album id" to albumId, "count" to items.size)
        onQueued()
    }
}
