package unnamed

/**
 * View for media sync settings. Counts are numbers of items, and space values are bytes.
 * showProgress takes items already uploaded and the total to upload, for example 3 of 10.
 */
interface SyncSettingsView : SettingsView {
    /** Sets whether the media sync is wifi only or not. */
    fun setWifiOnly(wifiOnly: Boolean)

    /** Sets the number of photos queued for sync. */
    fun setPhotoCount(count: Int)

    /** Sets the number of videos queued for sync. */
    fun setVideoCount(count: Int)

    /** Shows sync as idle. */
    fun showIdle()

    /** Shows a dialog saying that there is not enough disk space to continue. */
    fun showSpaceRequired(bytesRequired: Long, from: String)

    /** Shows sync status as syncing media and what type of media is syncing. */
    fun showSyncType(type: LockType2)

    /** Shows sync status as sync completed. */
    fun showSyncDone()

    /**
     * Show sync status as syncing and update the total numbers of items to
     * upload and number of items already uploaded.
     */
    fun showProgress(used: Int, total: Int)

    /** Show sync status as started. */
    fun showSyncStarted()

    /** Show sync status as failed. */
    fun showSyncError()

    /** Show sync as paused. */
    fun showSyncPaused()

    /**
     * Sets the enabled status of the views for when a user wants to enable
     * or disable media sync.
     */
    fun setSyncEnabled(enabled: Boolean)

    /** Tell the view to refresh its state. */
    fun refresh()

    /** Hides the sync progress. */
    fun hideProgress()

    /** Determines whether the view is visible or not. */
    fun setVisible(isVisible: Boolean)

    /** Shows the total number of photos and videos that are queued for sync. */
    fun setQueuedCount(count: Int)

    /** Shows the total number of photos and videos that have been synced. */
    fun setCount(count: Int)

    /** Sets the enabled status of the "wifi only" option. */
    fun setWifiOnlyEnabled(wifiOnly: Boolean)
}
