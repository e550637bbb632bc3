package com.galtetor.app.migration.storage.worker

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.DebugFlags
import unnamed.ScopedStorageMigrationManager
import unnamed.SignupStatus
import unnamed.createSynchronizedLazy

/**
 * Base worker type.
 *
 * Common methods and logging for the workers in the scoped storage migration.
 *
 */
abstract class BaseScopedStorageWorker(context: Context, workerParams: WorkerParameters): BaseWorker(context, workerParams) {

    /**
     * Created on first access, not at construction, so App.session is read only once a worker
     * actually uses the repository.
     */
    private val lazyRepository: Lazy<ScopedStorageMigrationManager> =
        createSynchronizedLazy { createRepository() }

    private val lazyManager: Lazy<Analytics> =
        createSynchronizedLazy { createManager() }

    private val lazyWorkerTag: Lazy<String> =
        createSynchronizedLazy { createWorkerTag(this) }

    val repository: ScopedStorageMigrationManager
        get() =  lazyRepository.value

    val manager: Analytics
        get() =  lazyManager.value

    val workerTag: String
        get() = lazyWorkerTag.value

    /**
     *
     * Determines whether the worker is in scoped storage test mode.
     *
     * @return A boolean indicating whether the worker is in test mode.
     *
     */
    @VisibleForTesting
    fun isScopedStorageTest(): Boolean {
        // The input flag counts only while DebugFlags is enabled. Otherwise test mode is always
        // off, whatever the input data holds.
        if (DebugFlags.isEnabled().not()) return false
        return inputData.getBoolean("SCOPED_STORAGE_TEST_ONLY", false)
    }

    /**
     *
     * Logs a message to the application.
     *
     * @param message The message to be logged.
     *
     */
    fun logMessage(message: String) {
        // Every line carries the short worker tag, e.g. "123e4000:Device is idle!".
        repository.logMigration("MigrationWorker", "$workerTag:$message")
    }

    /**
     *
     * Reports a manifest failure to the application's logging system.
     *
     * @param reason The reason for the failure.
     * @param manifestId The ID of the manifest.
     * @param message The message to be logged.
     *
     */
    fun reportManifestFailure(reason: Pair<Int, String>, manifestId: String, message: String) {
        // With Map plus, the keys added here replace any same-named keys from the stats.
        val metrics = repository.buildMigrationStats() +
                mapOf(
                    "code" to reason.first,
                    "reason" to reason.second,
                    "message" to message,
                    "manifest" to manifestId)

        finishWithEvent(metrics, message)
    }

    /**
     *
     * Finishes the worker with an event.
     *
     * @param message The message to be logged.
     *
     */
    fun finishWithEvent(eventProperties: Map<String, Any>, message: String) {
        // Shared end of every reported failure: log, send the eligibility-fail event, then set the
        // state back to NONE. A caller wanting a different final state must set it afterwards.
        logMessage(message)
        manager.dispatchEvent(
            AnalyticsEvents.migrationScopedEligibilityFail,
            eventProperties
        )
        repository.setMigrationState(SignupStatus.NONE)
    }

    /**
     *
     * Reports a constraint failure to the application's logging system.
     *
     * @param reason The reason for the failure.
     * @param message The message to be logged.
     *
     */
    fun reportConstraintFailure(reason: Pair<Int, String>, message: String) {
        val metrics = repository.buildMigrationStats() +
                mapOf(
                    "code" to reason.first,
                    "reason" to reason.second,
                    "message" to message)

        finishWithEvent(metrics, message)
    }

    companion object {

        private fun createManager() = App.appConfig

        private fun createRepository() = App.session.scopedStorageMigrationManager

        private fun createWorkerTag(worker: BaseScopedStorageWorker): String {
            val stringWorkId = worker.id.toString()
            // Takes the first and last four characters of the work id, e.g.
            // "123e4567-e89b-12d3-a456-426614174000" gives "123e4000".
            return stringWorkId.take(4) + stringWorkId.takeLast(4)
        }
    }
}
