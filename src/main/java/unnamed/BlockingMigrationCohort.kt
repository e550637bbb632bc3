/*
 * Immutable flags that enable a blocking migration and state what it permits.
 */
package unnamed

data class BlockingMigrationCohort(
    val isMigrationEnabled: Boolean,
    val allowTidCbidMismatch: Boolean,
    val allowSharedContent: Boolean,
    val allowMultiPlatform: Boolean,
    val allowMissingSharedOriginals: Boolean
)
