package unnamed

/**
 * View for storage and sync status. It repeats much of SyncSettingsView but extends BaseView. Byte
 * amounts are Long and item counts are Int.
 */
interface StorageView : BaseView {
    /**
     * Show the given status in the view. The view should update
     * its UI based on the given status.
     */
    fun showStatus(status: AccountTier)

    /** Sets the visibility. */
    fun setVisible(enabled: Boolean)

    /** Shows an upgrade prompt for the given [PremiumFeature2]. */
    fun showFeatureUpgrade(feature: PremiumFeature2, callback: () -> Unit)

    /** Shows the number of free bytes. */
    fun showFreeBytes(bytes: Long)

    /** Sets whether the media sync is wifi only or not. */
    fun setWifiOnly(wifiOnly: Boolean)

    /** Sets the initial space needed for upload. */
    fun showSpaceNeeded(bytesRequired: Long, from: String)

    /** Sets the number of photos queued for sync. */
    fun setPhotoCount(count: Int)

    /** Sets the number of videos queued for sync. */
    fun setVideoCount(count: Int)

    /**
     * Show sync status as syncing and update the total numbers of items to
     * upload and number of items already uploaded.
     */
    fun showProgress(used: Int, total: Int)

    /** Show sync status as idle. */
    fun showIdle()

    /** Shows sync status as sync completed. */
    fun showDone()

    /**
     * Sets the enabled status of the views for when a user wants to enable
     * or disable media sync.
     */
    fun setEnabled(enabled: Boolean)

    /** Enables or disables toggle based on active state. */
    fun setToggleInProgress(isToggleInProgress: Boolean)

    /** Enables or disables toggle based on preference state. */
    fun setToggleEnabled(isToggleInProgress: Boolean)

    /** Enables or disables wifi only toggle based on preference state. */
    fun setWifiOnlyToggle(wifiOnly: Boolean)

    /** Enables or disables the "wifi only" option. */
    fun setWifiOnlyEnabled(wifiOnly: Boolean)

    /** Shows a dialog saying that there is not enough disk space to continue. */
    fun showSpaceRequired(bytesRequired: Long, from: String)

    /** Shows the total number of photos and videos that are queued for sync. */
    fun setQueuedCount(count: Int)

    /** Shows the number of items to delete from the private cloud, with the delete button. */
    fun showDeleteCount(count: Int)
}
