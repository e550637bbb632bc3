/*
 * Persists manifest records to a main file plus an internal backup, and to an external backup
 * while scoped-storage migration is pending, then recovers from those copies when the main file
 * cannot be read. save writes asynchronously on the background scheduler, and load reads
 * synchronously, with both guarded by this object's monitor. load tries the main file first, then
 * falls back to the external and internal backups in that order, re-saving recovered data when the
 * main file is absent. The first failure from reading the main file is thrown only when neither
 * backup yields records.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.getkeepsafe.core.android.api.ApiException
import com.galtetor.app.App
import io.reactivex.Completable
import java.io.File
import java.io.IOException

class BackupManifestStore(mainManifestFile: File, private val externalBackupFile: File, private val internalBackupFile: File, recordFactory: (Int) -> FieldRecord, converter: RecordCodec) : RecordFileStore(mainManifestFile, recordFactory, converter){

    /**
     * Returns immediately; the write runs later on a background thread and waits for the lock.
     * When pack returns null nothing is written, and the external copy is written only while
     * migration is still pending.
     */
    override fun save(records: Collection<FieldRecord>) {
        Completable.fromAction {
            synchronized(this) {
                val rawRecords = RecordFileStore.pack(records, converter)
                rawRecords?.also {
                    RecordFileStore.writeWithRetry(it, file)
                    RecordFileStore.writeWithRetry(it, internalBackupFile)
                    if (ScopedStorageReporter.isMigrationPending()) {
                        RecordFileStore.writeWithRetry(it, externalBackupFile)
                    }
                }
            }
        }
            .subscribeOn(SchedulerProvider.background())
            .subscribe()
    }

    @WorkerThread
    fun deleteExternalBackup(): Boolean {
        if (!externalBackupFile.exists() || !externalBackupFile.canWrite()) {
            return false
        }
        // Up to three attempts; only an IOException leads to another attempt
        val result = runCatching {
            val retryOn: Set<Class<out Throwable>> = setOf(IOException::class.java)
            var lastError: Throwable = IllegalStateException("Retry function did not complete with result")
            for (attempt in 0 until 3) {
                try {
                    return@runCatching externalBackupFile.delete()
                } catch (e: Throwable) {
                    lastError = e
                    if (!retryOn.contains(e.javaClass) || (e is ApiException && !e.isServerError)) {
                        throw e
                    }
                }
            }
            throw lastError
        }
        return result.getOrNull() ?: false
    }

    override fun load(): Collection<FieldRecord> {
        // The lock is held for the whole recovery sequence; save calls made inside it only queue
        // background writes that run after load returns.
        synchronized(this) {
            var firstExceptionOnLoad: RuntimeException? = null
            try {
                val scopedStorage = ScopedStorageReporter.getStorageAccessState() == ImportRequirement.RECOVERED
                val isMigrationPending = ScopedStorageReporter.isMigrationPending()
                val readRecords = mutableListOf<FieldRecord>()
                // External records are merged in only when storage access was RECOVERED, migration
                // is pending and the external file exists; they are returned together with the
                // main file's records.
                if (scopedStorage && isMigrationPending && AtomicFiles.hasAnyFileState(externalBackupFile)) {
                    val migrationRecords = externalBackupFile.readRecords()
                    readRecords.addAll(migrationRecords)
                }
                if (AtomicFiles.hasAnyFileState(file)) {
                    val loadedData = super.load()
                    // Seeds the internal backup from the main file the first time it is missing.
                    if (!AtomicFiles.hasAnyFileState(internalBackupFile)) {
                        save(loadedData)
                    }
                    return loadedData + readRecords
                }
            } catch (e: IOException) {
                // Both catch blocks wrap the error and record it, so recovery can continue and the
                // error can still be thrown at the end.
                firstExceptionOnLoad = RuntimeException(e)
                App.config.trackEvent(
                    AppEvent.sysLoadManifestFailure,
                    "location" to file.toString(),
                    "exception" to e,
                    "stacktrace" to e.stackTraceToString()
                )
                ErrorLogger.logError(e, "error reading manifest")
            } catch (e: RuntimeException) {
                firstExceptionOnLoad = RuntimeException(e)
                App.config.trackEvent(
                    AppEvent.sysLoadManifestFailure,
                    "location" to file.toString(),
                    "exception" to e,
                    "stacktrace" to e.stackTraceToString()
                )
                ErrorLogger.logError(e, "error reading manifest")
            }

            try {
                // Reached when the main file is absent or failed; only an IOException here falls
                // through to the internal backup, while other exceptions escape load.
                if (ScopedStorageReporter.isMigrationPending() && AtomicFiles.hasAnyFileState(externalBackupFile)) {
                    val result = externalBackupFile.readRecords()
                    App.config.trackEvent(
                        AppEvent.sysManifestExternalRecovery,
                        "location" to externalBackupFile.toString(),
                        "item count" to result.size
                    )
                    if (!AtomicFiles.hasAnyFileState(file)) {
                        save(result)
                    }
                    return result
                }
            } catch (e: IOException) {
                ErrorLogger.logError(e, "error reading manifest backup")
            }

            try {
                if (AtomicFiles.hasAnyFileState(internalBackupFile)) {
                    val result =  internalBackupFile.readRecords()
                    App.config.trackEvent(
                        AppEvent.sysManifestInternalRecovery,
                        "location" to internalBackupFile.toString(),
                        "item count" to result.size
                    )
                    // Recovered records are written back to the main file only when it does not
                    // exist, which is not the case after a read failure.
                    if (!AtomicFiles.hasAnyFileState(file)) {
                        save(result)
                    }
                    return result
                }
            } catch (e: IOException) {
                ErrorLogger.logError(e, "error reading internal manifest backup")
            }

            if (firstExceptionOnLoad != null) {
                throw firstExceptionOnLoad
            }
        }
        // With no main file, no usable backup and no recorded error, the result is an empty list.
        return emptyList()
    }
}
