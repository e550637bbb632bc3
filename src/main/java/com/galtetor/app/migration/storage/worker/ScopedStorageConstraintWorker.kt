/*
 * Gate that runs while the migration is in SWITCHBOARD_CONSTRAINTS and decides whether the device
 * may move on to STORAGE_VALIDATION. The checks run in a fixed order, and the first one that fails
 * ends the run with Result.failure(). Most failures go through reportConstraintFailure, which
 * logs, dispatches an eligibility-fail event with a numeric code from the companion, and sets the
 * state back to NONE. The consent check instead leaves the state at CONSENT. Passing every check
 * sets STORAGE_VALIDATION and returns success.
 */
package com.galtetor.app.migration.storage.worker

import android.content.Context
import androidx.work.WorkerParameters
import unnamed.AnalyticsEvents
import unnamed.SignupStatus

/**
 *
 * A worker type responsible for checking constraints for the scoped storage migration.
 *
 * It checks for various conditions such as file count, sync status, album status, etc.
 *
 */
class ScopedStorageConstraintWorker(context: Context, workerParams: WorkerParameters): BaseScopedStorageWorker(context, workerParams) {

    override fun doWork(): Result {
        // A wrong starting state, like the disabled switchboard flag below, only logs and resets
        // to NONE; neither of these exits sends an analytics event.
        if (repository.getMigrationState() != SignupStatus.SWITCHBOARD_CONSTRAINTS) {
            logMessage("Incorrect state ${repository.getMigrationState()} for constraint worker")
            repository.setMigrationState(SignupStatus.NONE)
            return Result.failure()
        }

        val migrationConfig = repository.getMigrationConfig()

        if (!repository.isMigrationEnabled()) {
            logMessage("Switchboard flag not enabled for migration.")
            repository.setMigrationState(SignupStatus.NONE)

            return Result.failure()
        }
        // Fails only when the configured minimum exceeds 6930. A minimum of 7000 fails; a minimum
        // of 6930 passes.
        if (6930 < migrationConfig.minimumVersionCode) {
            val message = "Version code constrained, current = 6930, min = ${migrationConfig.minimumVersionCode}"
            reportConstraintFailure(minVersionConstraint, message)
            return Result.failure()
        }

        // reportConstraintFailure sets NONE, so the CONSENT state written at the end must come
        // after it to be the state that remains. The metrics, log and event built in between are
        // sent in addition to those from reportConstraintFailure.
        if (repository.isEligibleForMigration() && !migrationConfig.showScopedStorageWarning) {
            val message = "Scoped storage consent is required for the user with reinstall count: ${repository.getPendingCount()}"
            reportConstraintFailure(scopedStorageWarningConstraint, message)
            val migrationMetrics = repository.buildMigrationStats()
            // buildMigrationStats returns a MutableMap here, since putAll is called on its result.
            migrationMetrics.putAll(
                mutableMapOf(
                    "code" to scopedStorageWarningConstraint.first,
                    "reason" to scopedStorageWarningConstraint.second,
                    "message" to message
                )
            )

            logMessage(message)
            manager.dispatchEvent(
                AnalyticsEvents.migrationScopedEligibilityFail,
                migrationMetrics
            )
            repository.setMigrationState(SignupStatus.CONSENT)

            return Result.failure()
        }

        if (repository.hasPremiumAccess() && !migrationConfig.migratePayingUsers) {
            val message = "Paying users are not eligible for migration, is paying = ${repository.hasPremiumAccess()}"
            reportConstraintFailure(accountStatusConstraint, message)
            return Result.failure()
        }

        // Only a strictly greater count fails. With a limit of 500, 500 pending blobs pass and 501
        // fail.
        if (repository.countPendingBlobs() > migrationConfig.maxMigrationLimit) {
            val message = "File count exceeded, contraint = ${migrationConfig.maxMigrationLimit}, total = ${repository.countPendingBlobs()}"
            reportConstraintFailure(fileCountConstraint, message)
            return Result.failure()
        }

        // Fails when isAccountRestricted() is false and the config does not allow migrating the
        // primary account with sync off.
        if (!repository.isAccountRestricted() && !migrationConfig.migratePrimaryAccountWhenSyncOff) {
            val message = "Primary manifest sync is disabled, primary = ${repository.isAccountRestricted()}"
            reportConstraintFailure(syncDisabledConstraint, message)
            return Result.failure()
        }

        // Fails when any blob record exists and shared albums are not to be migrated. The list is
        // fetched again to get the size for the message.
        if (repository.listBlobRecords().isNotEmpty() && !migrationConfig.migrateSharedAlbums) {
            val message = "User has shared albums, album count = ${repository.listBlobRecords().size}"
            reportConstraintFailure(sharedAlbumConstraint, message)
            return Result.failure()
        }

        // first is the over-quota flag. second and third are the remaining primary and secondary
        // amounts shown in the message.
        if (repository.computeMigrationCounts().first && !migrationConfig.migrateBlobsOverQuota) {
            // computeMigrationCounts is called a second time to fill in the message, so the
            // numbers shown come from that later call.
            val migrationCounts = repository.computeMigrationCounts()
            val message = "User over quota, remaining: primary = ${migrationCounts.second}, secondary = ${migrationCounts.third}"
            reportConstraintFailure(overQuotaConstraint, message)
            return Result.failure()
        }

        logMessage("Device passed switchboard constraint checks, proceeding with data validation.")

        repository.setMigrationState(SignupStatus.STORAGE_VALIDATION)

        return Result.success()
    }

    /**
     * Each pair holds a code and a reason, sent as the code and reason properties of the failure
     * event. Each check has its own code, from 100 to 106.
     */
    companion object {
        private val fileCountConstraint = 100 to "file count constraint"
        private val syncDisabledConstraint = 101 to "sync disabled constraint"
        private val sharedAlbumConstraint = 102 to "shared album exists constraint"
        private val scopedStorageWarningConstraint = 103 to "scoped storage warning unconfirmed"
        private val minVersionConstraint = 104 to "minimum version code constraint"
        private val accountStatusConstraint = 105 to "account status constraint"
        private val overQuotaConstraint = 106 to "over quota constraint"
    }
}
