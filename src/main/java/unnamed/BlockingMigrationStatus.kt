/*
 * Groups a migration's task, client, server and rewrite states with an optional server error and
 * an error count.
 */
package unnamed

data class BlockingMigrationStatus(
    val migrationState: TaskState,
    val clientStatus: MigrationState,
    val serverStatus: SyncState2,
    val rewriteStatus: RewriteMode,
    val serverError: SyncError?,
    val errorCount: Int
)
