/*
 * Waits until the device looks idle before moving the migration to SWITCHBOARD_CONSTRAINTS, using
 * WorkManager retries to poll the keyguard state. Every exit that advances the state returns
 * success. Only the not-idle case returns retry, and it leaves the state unchanged.
 */
package com.galtetor.app.migration.storage.worker

import android.app.KeyguardManager
import android.content.Context
import androidx.work.WorkerParameters
import unnamed.SignupStatus
import unnamed.createSynchronizedLazy
import unnamed.getKeyguardManager

/**
 *
 * A worker type which check if the device is idle.
 *
 */
class ScopedStorageIdleWorker(context: Context, workerParams: WorkerParameters): BaseScopedStorageWorker(context, workerParams) {

    private val lazyKeyguardManager = createSynchronizedLazy { createKeyguardManager(context) }

    val keyguardManager: KeyguardManager
        get() = lazyKeyguardManager.value

    override fun doWork(): Result {
        // runAttemptCount starts at 0, so once the count reaches 11 the idle wait is abandoned and
        // the migration advances anyway.
        if (runAttemptCount > 10) {
            logMessage("Max attempt reached. Run = $runAttemptCount, max = 10")
            repository.setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
            return Result.success()
        }

        if (!repository.isIdleRequired()) {
            logMessage("Device idle check not required, proceeding.")
            repository.setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)
            return Result.success()
        }

        // A secure keyguard that is currently unlocked means the device is in use.
        val isLocked = !(keyguardManager.isKeyguardSecure && !keyguardManager.isKeyguardLocked)
        // Only a secure, unlocked keyguard gives false. With no secure lock set, isLocked is
        // always true, so such devices pass at once.
        logMessage("Idle check: device locked = $isLocked")

        if (!isLocked) {
            logMessage("Device is not locked so device is not idle!")
            return Result.retry()
        }
        logMessage("Device is idle!")
        repository.setMigrationState(SignupStatus.SWITCHBOARD_CONSTRAINTS)

        return Result.success()
    }

    companion object {
        private fun createKeyguardManager(context: Context) = context.getKeyguardManager()
    }
}
