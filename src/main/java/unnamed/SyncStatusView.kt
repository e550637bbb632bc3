/*
 * Display contract for a sync status screen: banner, device list, empty state, progress as current
 * of total, storage need and quota figures.
 */
package unnamed

interface SyncStatusView: BaseView3 {
	fun setSyncStatus(status: AbstractBase2)
	fun hideBanner()
	fun showDevices(devices: MutableSet<String>)
	fun showEmptyState()
	fun onLoaded()
	fun showResult(isSuccess: Boolean)
	fun setVisible(isVisible: Boolean)
	fun setToggleEnabled(isEnabled: Boolean)
	fun updateProgress(current: Int, total: Int)
	fun showPage(page: Int)
	fun showStorageRequirement(bytesRequired: Long, isEnoughStorageSpace: Boolean)
	fun showUsedQuota(premiumQuota: Int, basicQuota: Int)
	fun showQuotaLimit(premiumQuota: Int, basicQuota: Int)
}
