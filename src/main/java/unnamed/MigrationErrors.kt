package unnamed

/**
 * The errors the client reports about its own part of the rewrite migration, each a code and a
 * reason (see [toCodeReasonMap]).
 */
object MigrationErrors {
    val retryLimit = 1 to "worker retried too many times"
    val notInCohort = 2 to "account not in a migration cohort"
    val invalidServerStatus = 3 to "invalid server migration status"
    val invalidClientStatus = 4 to "invalid client migration status"
    val purgeFailed = 5 to "migration database purge failed"
    val replicationFailed = 6 to "replication failed"
    val insertFailed = 7 to "inserting migrated documents failed"
    val contextLogicError = 8 to "migration service could not be started"
    val serviceError = 9 to "migration service failed"
    val serverResetTimeout = 10 to "server did not reset in time"
}
