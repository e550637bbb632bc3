/*
 * Declares what a storage management screen must display: usage counts against quota, backup and
 * space-saver status, bytes saved, the trash badge, premium and sync state, and progress. It also
 * declares confirmation prompts that take an onConfirmed callback.
 */
package unnamed

interface StorageManagementView : BaseView2 {
    fun showStorageUsage(isSyncOn: Boolean, usedTotal: Int, quota: Int, realCount: Int, decoyCount: Int, trashCount: Int, pendingCount: Int)
    fun setPremium(isPremium: Boolean)
    fun showInsufficientSpace(bytesRequired: Long)
    fun showStatus(status: BackupStatus)
    fun showSpaceSaverStatus(spaceSaverStatus: SpaceSaverStatus)
    fun showBytesSaved(bytes: Long)
    fun showSpaceSaverPrompt(spaceSavedBytes: Long, onConfirmed: () -> Unit)
    fun updateTrashBadge(trashCount: Int, hasNewItems: Boolean)
    fun showConfirmDialog(onConfirmed: () -> Unit)
    fun hideProgress()
    fun setSyncEnabled(isSyncOn: Boolean)
    fun showQuota(basicQuota: Int, premiumQuota: Int)
    fun showSpaceSaverConfirm(spaceSaverOn: Boolean, spaceSavedBytes: Long, onConfirmed: () -> Unit)
}
