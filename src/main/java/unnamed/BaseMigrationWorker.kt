package unnamed

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.MigrationRewriter
import com.galtetor.app.migration.rewrite.RewriteMigrationController

/**
 * Contains common safeguards and functions for migration workers.
 */
abstract class BaseMigrationWorker(context: Context, callbacks: WorkStatus) :
        WorkerBase(context, callbacks) {
    /**
     * Both lazies are synchronized, so the repository lookup and tag building run once, on first
     * use rather than at construction.
     */
    private val migrationRepositoryLazy =
            LazyFactory.createSynchronizedLazy { createRewriteRepository() }
    private val workerTagLazy = LazyFactory.createSynchronizedLazy { buildWorkerTag(this) }
    protected val migrationRepository: MigrationRewriter by migrationRepositoryLazy
    private val workerTag: String by workerTagLazy

    companion object {
        private fun createRewriteRepository(): RewriteMigrationController = App.session.rewriteMigrationController

        /**
         * Builds a tag for each instance of the worker. Used to identify workers in logs.
         *
         * This will be the first 4 characters of the worker id + the last 4 characters of the worker id.
         */
        private fun buildWorkerTag(worker: BaseMigrationWorker): String {
            // Example: an id "0f1e2d3c-…-a9b8c7d6" gives the tag "0f1ec7d6".
            val workerIdStr = worker.workId.toString()
            return workerIdStr.take(4) + workerIdStr.takeLast(4)
        }
    }

    /**
     * Runs the worker's actual migration.
     */
    protected abstract fun runMigration(isTesting: Boolean): Result

    @SuppressLint("RestrictedApi")
    override fun doWork(): Result {

        // Make sure it is OK to run this worker. This is a form of precondition checking.
        if (!migrationRepository.isFileSyncEnabled) {
            // Failure rather than retry, so WorkManager will not run this worker again.
            logMessage("Client not migrated for Scoped Storage. State = ${migrationRepository.rewriteProgress}")
            return Result.failure()
        }

        // Test mode skips both unknown-state checks below.
        val isTestMode = isTestMode()
        if (!isTestMode && migrationRepository.clientState == MigrationState.UNKNOWN) {
            logMessage("Unknown client migration status: ${migrationRepository.clientState}")
            return Result.failure()
        }

        if (!isTestMode && migrationRepository.serverState == SyncState2.UNKNOWN) {
            logMessage("Unknown server migration status: ${migrationRepository.serverState}")
            return Result.failure()
        }

        // Run the actual worker
        var exception: Exception? = null
        // Any Exception becomes a retry; the exception is kept so a later failure report can
        // include it.
        val result: Result = try {
            runMigration(isTestMode)
        } catch (e: Exception) {
            exception = e
            ErrorLogger.error(e)
            Result.retry()
        }

        // Mark worker as done if max retries have been met, only if it is in a terminating state
        // and extended completion criteria has been met
        if (( runAttemptCount + 1) >= 3
                && migrationRepository.isMigrationComplete
                && shouldStopRetry()) {
            // runAttemptCount starts at 0, so this applies from the third attempt on, and
            // overrides even a failure result.
            return Result.success()
        }

        // Worker has been retried too many times, mark the migration as failed
        if (result is Result.Retry && !isStopped && (runAttemptCount + 1) >= 3) {
            // Skipped when the worker was stopped, so a stopped worker's retry is returned
            // unchanged.
            return markMigrationFailure(MigrationErrors.retryLimit,
                    "${this::class.java.simpleName} worker was retried too many times",
                    exception,
                    mapOf("run attempt count" to runAttemptCount + 1 // first run is index 0)
            ))
        }

        // Return the worker's own result
        return result
    }

    /**
     * A check to determine whether or not the [BaseMigrationWorker]s should be running in
     * development mode.
     */
    private fun isTestMode(): Boolean {
        // Release builds never run in test mode, whatever the input data says.
        if (!DebugFlags.isDebugBuild()) {
            return false
        }
        return inputData.getBoolean("REWRITE_MIGRATION_WORKER_TEST_ONLY", false)
    }

    /** Logs a message with worker specific tag. */
    fun log(message: String) = logMessage(message)

    fun logMessage(message: String, logToFile: Boolean = true) {
        migrationRepository.log("$workerTag -> $message", logToFile)
    }

    /**
     * Determines whether or not the worker should truly stop retrying. This is a chance for each
     * [BaseMigrationWorker] to also check it has been in a terminating state for a certain time.
     *
     * This is simply a hook for subclasses to implement their own checks to determine whether/not
     * they should be immediately marked as a success.
     */
    protected open fun shouldStopRetry(): Boolean  {
        // The default false means the success shortcut in doWork never applies unless a subclass
        // overrides this.
        return false
    }

    /**
     * Marks the migration as failed by logging the error and reporting the client error, and
     * returns [ListenableWorker.Result.failure].
     */
    protected open fun markMigrationFailure(clientError: Pair<Int, String>,
                                            message: String,
                                            error: Throwable? = null,
                                            properties: Map<String, Any> = emptyMap()): Result {
        // The error is logged only when one was given; the client error is reported in every case.
        error?.let { migrationRepository.logError("Error while executing worker ${this::class.java.simpleName}", it) }
        migrationRepository.reportClientError(clientError = clientError,
                message = message,
                error = error,
                properties = properties)
        return Result.failure()
    }
}
