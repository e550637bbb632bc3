/*
 * Data class holding three backed-up file counts, compared and copied by value.
 */
package unnamed

data class StorageProviderStat(
    val totalBackedUpFileCount: Int,
    val unknownBackedUpCount: Int,
    val backblazeBackedUpCount: Int
)
