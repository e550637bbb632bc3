/*
 * Implements DowngradeManager by adapting three collaborators plus the file system. The space
 * saver supplies the saved count, saved size and enabled flag. The media sync manager supplies
 * progress and download commands. The media repository's chat list supplies the backed-up count.
 * Every member is a getter, so each read builds a fresh value or stream.
 */
package unnamed

import com.galtetor.core.utilities.FileUtils
import io.reactivex.Observable
import io.reactivex.Single

class SpaceSaverDowngradeManager(private val mediaRepository: MediaRepository,
                                 private val spaceSaver: SpaceSaverManager,
                                 private val mediaSyncManager: MediaSyncManager)
    : DowngradeManager {

    override val freeSpaceBytes: Long get() = FileUtils.getDataAvailableBytes()

    override val savedItemCount: Single<Int> get() = spaceSaver.countSpaceSavedFiles()

    override val usageStream: Observable<DownloadStatus> get() =
        mediaSyncManager.observeProgress()
                .toObservable()
                .map { it.toUsageEntry() }

    /**
     * Takes only the first saved-size value. The Single fails if the stream completes without
     * emitting.
     */
    override val spaceSavedStream: Single<Long> get() = spaceSaver.observeSavedSize().firstOrError()

    override val backedUpCount: Single<Int> get() = mediaRepository.chatList.map { it.countBackedUp() }

    override val isSpaceSaverEnabled: Boolean get() = spaceSaver.isSpaceSaverEnabled()

    override fun startDownload() {
        mediaSyncManager.setDownloadPolicy(SyncAction.DOWNLOAD)
    }

    override fun getPendingCount(): Single<Int> {
        return mediaSyncManager.downloadMissingMedia(true)
    }

    /**
     * Cancelling does nothing here.
     */
    override fun cancelDownload() {}

    override fun setSpaceSaverEnabled(enabled: Boolean) {
        // Only false is forwarded to the space saver. Passing true leaves the setting as it is.
        if (!enabled) spaceSaver.applySpaceSaverSetting(enabled)
    }

    private fun SyncQueueStatus.toUsageEntry(): DownloadStatus {
        return DownloadStatus(pendingUploads, pendingDownloads)
    }

    /**
     * Counts only headers whose state is BACKED_UP.
     */
    private fun List<MediaFileHeader>.countBackedUp(): Int = this.count { it.backupState == BackupState.BACKED_UP }
}
