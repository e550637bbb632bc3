package unnamed

import android.annotation.SuppressLint
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

/**
 * The legacy vault's downgrade: the space-saved originals of the primary manifest, brought back
 * through the space saver and the file sync's download queue.
 */
class SessionStore(private val manifests: ManifestRepository2,
                   private val spaceSaver: SpaceSaver,
                   private val fileSyncManager: FileSyncManager) : DowngradeManager {

    private val primaryManifest: Single<MediaManifest> get() = manifests.getManifestAsync(ManifestId.PRIMARY)

    override val freeSpaceBytes: Long get() = FileUtils.getDataAvailableBytes()

    /** Uploaded files whose original is not on the device. */
    override val savedItemCount: Single<Int> get() = primaryManifest.flatMap { spaceSaver.countOriginalsSaved(it) }

    override val usageStream: Observable<DownloadStatus> get() =
        fileSyncManager.observeSyncStatus().map { DownloadStatus(it.pendingUploads, it.pendingDownloads) }

    /** The bytes to download: uploaded files whose original is not on the device. */
    override val spaceSavedStream: Single<Long> get() = primaryManifest.flatMap { it.getRemoteOnlySize() }

    override val backedUpCount: Single<Int> get() = primaryManifest.flatMap { it.countUploaded() }

    override val isSpaceSaverEnabled: Boolean get() = spaceSaver.isEnabled

    @SuppressLint("CheckResult")
    override fun startDownload() {
        primaryManifest.subscribeOn(SchedulerProvider.io()).subscribeBy(onError = { }, onSuccess = spaceSaver::restoreAllMedia)
    }

    override fun getPendingCount(): Single<Int> = savedItemCount

    override fun cancelDownload() = fileSyncManager.cancelAllDownloads()

    override fun setSpaceSaverEnabled(enabled: Boolean) = spaceSaver.setSpaceSaverEnabled(enabled)
}
