/*
 * Lists the calls a presenter makes to update the private cloud settings screen: switch states,
 * progress and warning states, storage figures and upgrade prompts. No method returns a value.
 */
package unnamed

/** The rewrite's private cloud settings screen: backup and space saver switches, usage and state. */
interface PrivateCloudView {
    fun updateEnabled(enabled: Boolean)

    fun updateAutoUploadEnabled(enabled: Boolean)

    fun updateSpaceSaverEnabled(enabled: Boolean)

    /**
     * Takes a FeatureFlag and a function; nothing in the signature says when, or whether, the
     * screen calls it.
     */
    fun checkFeature(feature: FeatureFlag, callback: () -> Unit)

    fun showCalculatingStorage()

    fun showTurningOn()

    fun showUnresolvedItems(count: Int)

    fun showQuotaFull(unresolvedCount: Int)

    fun showUploadingMediaFlow(visible: Boolean, isWaitingForWifi: Boolean)

    fun showPcActionFlow(count: Int)

    fun showDownloadingMedia(requiredCount: Int)

    fun showUsageStats(quota: Int, requiredCount: Int, backedUpSize: Int, decoyVaultSize: Int, trashSize: Int, stripeSize: Int)

    fun updateSpaceUsed(used: Long)

    fun showSpaceSaverFooter(count: Int)

    fun showSpaceSaverWarning(spaceUsed: Long, spaceSaverEnabled: Boolean)

    fun showStorageWarning(recommendedSpace: Long)

    fun showUpgradeDialog(requiredSpace: Long)

    fun showUpsell()
}
