/*
 * Declares calls that report sync start, progress, errors and completion, and toggle enabled and
 * swipe state.
 */
package unnamed

interface SyncView : BaseView3 {
    fun showSyncStarted()
    fun setSyncInProgress(inProgress: Boolean)
    fun showSyncError(error: ClaimState)
    fun setEnabled(isEnabled: Boolean)

    fun close()
    fun showSyncComplete()
    fun setSwipeEnabled(isEnabled: Boolean)
}
