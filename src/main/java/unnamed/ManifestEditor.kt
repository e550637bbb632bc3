package unnamed

import android.annotation.SuppressLint
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

class ManifestEditor(val manifest: Single<MediaManifest>) : ItemMover {

    @SuppressLint("CheckResult")
    override fun moveItems(items: Iterable<DownloadTask>, destinationId: String) {
        // The result is not kept; errors go to ErrorLogger::d.
        manifest.subscribeOn(SchedulerProvider.io()).subscribeBy(ErrorLogger::d) { manifest ->
            val destination = manifest.getRecordById(destinationId) as FolderRecord?
                ?: return@subscribeBy
            // Batch all moves into a single manifest transaction
            synchronized(manifest.lock()) {
                manifest.beginTransaction(true, 10019)
                try {
                    var order = destination.getMaxOrder()
                    // Sorted items get orders after destination.maxOrder, e.g. 5 gives 6, 7, 8.
                    // Items without a record are skipped and use no order.
                    items.sorted().forEach { item ->
                        val record = manifest.getRecordById(item.tag) as AlbumRecord? ?: return@forEach
                        order += 1 // increment so that items are in specified order
                        manifest.moveRecord(record, destination, order)
                    }
                } finally {
                    // In finally, so the transaction is closed even if a move throws.
                    manifest.endTransaction(null)
                }
            }
        }
    }

}
