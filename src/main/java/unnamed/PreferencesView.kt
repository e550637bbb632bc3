/*
 * Declares what a presenter can push to the replication debug screen: type and state strings,
 * errors and messages, loading and empty states, two switches and several sets of document counts.
 * No method returns a value, so the screen reports nothing back through this interface.
 */
package unnamed

/** The Couchbase replication debug screen as ReplicationDebugPresenter drives it. */
interface PreferencesView : BaseView {
    fun showType(type: String)
    fun showState(state: String)
    fun showPrimaryState(state: String)
    fun showError(error: String)
    fun showMessage(message: String)
    fun showToast(message: String)
    fun showLoading()
    fun hideProgress()
    fun showEmptyState()
    fun onReset()
    fun setFeatureEnabled(flag: Boolean)
    fun setAutoSyncEnabled(flag: Boolean)
    fun showAlbumCounts(totalAlbumCount: Int, privateAlbumCount: Int, sharedAlbumCount: Int)
    fun showAlbumTotal(totalAlbumCount: Int)
    /**
     * Each count arrives as a separate value, and nothing in these signatures ties a total to the
     * sum of its parts.
     */
    fun showFileCounts(totalFileCount: Int, privateFileCount: Int, sharedFileCount: Int, trashedFileCount: Int)
    fun showOverrideCounts(
        totalAuxiliarySharedDocumentCount: Int,
        totalAlbumOverrideCount: Int,
        totalFileOverrideCount: Int,
        totalMemberCount: Int,
        totalOwnerFileOrderCount: Int
    )
    fun showTrashCounts(totalFileCount: Int, trashedFileCount: Int)
    fun showOrderCounts(albumOrderCount: Int, unsharedFileOrderCount: Int, sharedFileOrderCount: Int)
    fun showCounts(totalCount: Int, ownedCount: Int)
}
