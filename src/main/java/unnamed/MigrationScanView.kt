/*
 * View contract for a migration scan screen. It shows status, client, server and rewrite state,
 * file, album and folder counts, and errors, and sets the required, finished and ready flags.
 */
package unnamed

interface MigrationScanView : BaseView2 {
    fun showStatus(status: String)
    fun showServerInfo(client: MigrationState, server: SyncState2, rewrite: RewriteMode)
    fun showFileCount(fileCount: Int)
    fun showAlbumCount(albumCount: Int)
    fun showFolderCount(folderCount: Int)
    fun showErrors(errors: List<String>)
    fun setRequired(isRequired: Boolean)
    fun setFinished(isFinished: Boolean)
    fun showScannedFileCount(fileCount: Int)
    fun showMigrationReady(isMigrationReady: Boolean)
}
