package unnamed

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient

/**
 * The legacy vault's download queue: one task per blob and variant (the chunked original, a
 * single thumbnail or preview), shared by every caller while it runs, with the count of pending
 * downloads (all, and those of the private vault).
 */
class BlobIOTaskQueue(
    private val signer: () -> RequestSigner,
    private val client: OkHttpClient,
    private val cacheDir: File
) {
    data class DownloadStatus(val pendingDownloads: Int, val pendingPrivateVaultDownloads: Int)

    private class Running(val progress: Observable<Float>, val albumId: String?) {
        var connection: Disposable? = null
    }

    private val running = ConcurrentHashMap<String, Running>()
    private val statusRelay = BehaviorRelay.createDefault(DownloadStatus(0, 0))

    fun observeDownloads(): Observable<DownloadStatus> = statusRelay

    /** Starts the variant's download unless it runs already; the progress goes from 0 to 1. */
    fun observeProgress(media: SyncItem, variant: FileKind): Observable<Float> {
        val key = keyOf(media, variant)
        val task = running.getOrPut(key) {
            val download = if (variant == FileKind.ORIGINAL) {
                ChunkedBlobDownload(media, signer(), cacheDir)
            } else {
                BlobDownload(media, variant, client, signer(), cacheDir)
            }
            val progress = download.start()
                .subscribeOn(Schedulers.io())
                .doFinally { finish(key) }
                .replay(1)
            Running(progress.autoConnect(1) { running[key]?.connection = it }, media.albumId)
        }
        publish()
        return task.progress
    }

    fun cancel(media: SyncItem) {
        FileKind.values().forEach { finish(keyOf(media, it))?.connection?.dispose() }
    }

    fun cancelAll() {
        running.keys.toList().forEach { finish(it)?.connection?.dispose() }
    }

    private fun finish(key: String): Running? = running.remove(key).also { publish() }

    private fun publish() {
        val tasks = running.values
        statusRelay.accept(DownloadStatus(tasks.size, tasks.count { it.albumId == ManifestId.PRIMARY.id }))
    }

    /** SyncItem's mimeType holds the blob record's id. */
    private fun keyOf(media: SyncItem, variant: FileKind) = "${media.mimeType}:${variant.name}"
}
