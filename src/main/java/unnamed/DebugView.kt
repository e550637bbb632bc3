/*
 * Contract for a debug screen. Its calls switch it between loading, empty, error and message
 * states, push raw counts of albums, files, trash, overrides and orderings, and set two on/off
 * toggles.
 */
package unnamed

interface DebugView : BaseView3 {
    fun onReset()
    fun showState(state: String)
    fun showLoading()
    fun hideProgress()
    fun showEmptyState()
    fun showError(error: String)

    fun showMessage(message: String)
    fun showPrimaryState(state: String)
    fun showType(type: String)

    fun showCounts(totalCount: Int, ownedCount: Int)
    fun showAlbumCounts(totalAlbumCount: Int, privateAlbumCount: Int, sharedAlbumCount: Int)
    fun showFileCounts(totalFileCount: Int, privateFileCount: Int, sharedFileCount: Int, trashedFileCount: Int)
    fun showTrashCounts(totalFileCount: Int, trashedFileCount: Int)
    fun showAlbumTotal(totalAlbumCount: Int)
    /**
     * Takes five separate totals. All of them are Int, so callers must keep the argument order.
     */
    fun showOverrideCounts(totalAuxiliarySharedDocumentCount: Int, totalAlbumOverrideCount: Int, totalFileOverrideCount: Int, totalMemberCount: Int, totalOwnerFileOrderCount: Int)
    fun showOrderCounts(albumOrderCount: Int, unsharedFileOrderCount: Int, sharedFileOrderCount: Int)

    fun showToast(message: String)

    fun setAutoSyncEnabled(isEnabled: Boolean)
    fun setFeatureEnabled(isEnabled: Boolean)
}
