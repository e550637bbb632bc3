/*
 * Holds a pull count, a push count and the set of ids whose access was removed.
 */
package unnamed

data class MigrationReplicatorResult(
    val pullCount: Int,
    val pushCount: Int,
    val accessRemovedIds: Set<String>
) {
    override fun toString(): String {
        return "RewriteMigrationReplicatorResult(pullCount=$pullCount, pushCount=$pushCount, accessRemovedIds=$accessRemovedIds)"
    }
}
