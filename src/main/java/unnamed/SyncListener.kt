/*
 * Callbacks for sync events: lifecycle, progress counts, status, byte totals, low storage, and the
 * enabled or locked toggles, each reported separately.
 */
package unnamed

interface SyncListener {

    fun onFinished()

    fun onCompleted()

    fun onError()

    fun onCancelled()

    fun onProgress(completed: Int, total: Int, progress: Int)

    fun onStatusChanged(status: DownloadState)

    fun onBytesChanged(bytes: Long)

    fun onReset()

    fun onStorageLow(bytesRequired: Long, bytesFree: Long)

    fun onEnabledChanged(status: Boolean)

    fun onLockedChanged(status: Boolean)

    fun onStarted()

    fun onStopped()
}
