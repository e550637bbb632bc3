package unnamed

/** Who the scoped storage migration takes, from the switchboard's "scoped-storage-migration" values. */
data class PdfLoaderConfig(
    val maxMigrationLimit: Int,
    val migrateSharedAlbums: Boolean,
    val migrateBlobsOverQuota: Boolean,
    val migratePrimaryAccountWhenSyncOff: Boolean,
    val migratePayingUsers: Boolean,
    val showScopedStorageWarning: Boolean,
    val minimumVersionCode: Int,
    val migrationVersion: Int,
)
