/*
 * Screen contract for freeing local storage: it shows backup status and byte sizes, and confirm
 * prompts receive the action as a callback.
 */
package unnamed

interface CacheCleanupView : BaseView2 {
  fun dismiss()
  fun showStatus(status: BackupStatus)
  fun showStorageUsage(totalLocalBytes: Long, appDataBytes: Long, cacheBytes: Long)
  fun confirmClearCache(cacheBytes: Long, onConfirmed: () -> Unit)
  fun confirmClearAll(onConfirmed: () -> Unit)
  fun confirmUnsyncedDelete(unsyncedCount: Int, onConfirmed: () -> Unit)
  fun showBytesCleared(bytesCleared: Long)
}
