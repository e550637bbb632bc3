package unnamed

import io.reactivex.Observable
import io.reactivex.Single

/** What the downgrade screens read and do: space saver state and the download of the saved files. */
interface DowngradeManager {
    val freeSpaceBytes: Long
    val savedItemCount: Single<Int>
    val usageStream: Observable<DownloadStatus>
    val spaceSavedStream: Single<Long>
    val backedUpCount: Single<Int>
    val isSpaceSaverEnabled: Boolean

    fun startDownload()
    fun getPendingCount(): Single<Int>
    fun cancelDownload()
    fun setSpaceSaverEnabled(enabled: Boolean)
}
