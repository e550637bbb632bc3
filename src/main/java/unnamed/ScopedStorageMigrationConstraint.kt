/*
 * Immutable set of limits and inclusion flags for a scoped storage migration, with value equality
 * from the data class.
 */
package unnamed

data class ScopedStorageMigrationConstraint(
    val maxFiles: Int,
    val includeUsersWithSharedAlbums: Boolean,
    val includeOverQuotaUsers: Boolean,
    val includeUsersWithPrimarySyncDisabled: Boolean,
    val includePayingUsers: Boolean,
    val includeUsersWithUnconfirmedScopedStorageWarning: Boolean,
    val minimumVersionCode: Int,
    val migrationVersion: Int
)
