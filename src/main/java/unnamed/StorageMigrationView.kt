package unnamed

/** The blocking rewrite migration test screen: the counts, flags, state and cohort StorageMigrationPresenter shows. */
interface StorageMigrationView {
    fun showFolderAndFileCounts(folderCount: Int, fileCount: Int, isMigrationReady: Boolean)

    fun showAlbumAndFileCounts(albumCount: Int, fileCount: Int)

    fun showScopedStorageMigrated(isScopedStorageMigrated: Boolean)

    fun showPlatformStatus(isMultiPlatform: Boolean, isIdMismatch: Boolean)

    fun showSharedContent(hasSharedContent: Boolean)

    fun showUpdate(update: BlockingMigrationStatus)

    fun showCohortSettings(cohort: BlockingMigrationCohort)
}
