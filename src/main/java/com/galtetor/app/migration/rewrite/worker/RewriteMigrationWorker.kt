/*
 * Runs the one-shot migration of legacy manifest data into the new document store as a WorkManager
 * job. runMigration works as a linear pipeline. It checks server and client readiness, purges the
 * local migration database and replicates remote data. It then maps both manifests into documents,
 * inserts them and replicates again, rebuilds the space saver metadata and marks the account
 * migrated. Between stages it checks isStopped and returns Result.retry(), so a stopped job is
 * rescheduled rather than left to finish. replicateRemoteDatabase blocks the worker thread on an
 * Rx subscription held in disposable, and onStopped disposes that subscription to release the
 * wait.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.CountDownLatch
import unnamed.MigrationErrors
import unnamed.MigrationState
import unnamed.AlbumRoute
import unnamed.AnalyticsEvents
import unnamed.FileKind
import unnamed.FileStorageLocation
import unnamed.ManifestType
import unnamed.buildLookupKey
import unnamed.getAllFileRecords
import unnamed.migrateToDocuments
import unnamed.toSpaceSaverMeta
import unnamed.SyncError
import unnamed.SyncState

class RewriteMigrationWorker(context: Context, workerParams: WorkerParameters) : BaseRewriteMigrationLegacyWorker(context, workerParams) {
    /**
     * Holds the in-flight replication subscription so onStopped can dispose it; it is set inside
     * replicateRemoteDatabase and cleared after each replication.
     */
    private var disposable: Disposable? = null

    override fun onStopped() {
        super.onStopped()
        // Disposing fires the doOnDispose hook in replicateRemoteDatabase, which counts down the
        // latch so a blocked await returns instead of hanging.
        disposable?.dispose()
    }

    /**
     * Each fatal path returns the Result produced by reportFailure; isTesting skips both readiness
     * gates and the final MIGRATED state change.
     */
    override fun runMigration(isTesting: Boolean): Result {
        // Prevent running migration when the server is not ready.
        if (!isTesting && !clientState.serverState.isServerMigrated()) {
            return "Invalid server migration status for Rewrite migration worker: ${clientState.serverState}".let {
                log(it)
                reportFailure(MigrationErrors.invalidServerStatus, it)
            }
        }

        log("Running Rewrite migration: Server Status = ${clientState.serverState}")

        // Prevent running migration when the client is not ready.
        if (!isTesting && !clientState.clientState.isMigrationReady()) {
            return "Invalid client migration status Rewrite migration worker: ${clientState.clientState}".let {
                log(it)
                reportFailure(MigrationErrors.invalidClientStatus, it)
            }
        }

        if (isStopped) {
            return Result.retry()
        }

        log("Purging migration database: Count = ${clientState.countMigratedRecords()}")
        // The return inside onFailure is a non-local return from runMigration, allowed because
        // runCatching and onFailure are inline; a purge failure ends the run before any
        // replication.
        runCatching { clientState.purgeMigrationDatabase() }.onFailure { error ->
            error.printStackTrace()
            return "Failed to purge migration database: ${error.message}".let {
                log(it)
                reportFailure(MigrationErrors.purgeFailed, it, error)
            }
        }
        log("Purged migration database: Count = ${clientState.countMigratedRecords()}")

        log("Replicating existing data: Count = ${clientState.countMigratedRecords()}")
        // Passing true lets replication errors propagate here, so a failed initial sync aborts the
        // migration instead of mapping data against an incomplete database.
        runCatching { replicateRemoteDatabase(true) }
            .onFailure {
                return "Failed to replicate existing remote database: ${it.message}".let { msg ->
                    log(msg)
                    it.printStackTrace()
                    reportFailure(MigrationErrors.replicationFailed, msg, it)
                }
            }
        log("Replicated server database: Count = ${clientState.countMigratedRecords()}")

        // A dispose from onStopped lets replicateRemoteDatabase return without error, so this
        // check is what turns that case into a retry.
        if (isStopped) {
            return Result.retry()
        }

        log("Mapping Legacy data for Rewrite")
        val couchbaseId = clientState.userData.couchbaseId2
        val migrationTime = clientState.lastSyncTime
        // Both manifests are mapped with the same account id and last sync time; the lambda only
        // receives log messages from the mapping.
        val primaryLegacyDocs = clientState.loadManifest(ManifestType.PRIMARY.id).migrateToDocuments(couchbaseId, migrationTime) {
            log(it)
        }
        val secondaryLegacyDocs = clientState.loadManifest(ManifestType.FAKE.id).migrateToDocuments(couchbaseId, migrationTime) {
            log(it)
        }
        // Primary documents come first in the combined list; a manifest with no records adds
        // nothing.
        val legacyDocuments = primaryLegacyDocs + secondaryLegacyDocs
        log("Mapped Legacy data for Rewrite: primary = ${primaryLegacyDocs.size}, secondary = ${secondaryLegacyDocs.size}")

        // Track event for the mapped result. We need to measure the before migration data
        val albumCount = legacyDocuments.count { it.modelType == AlbumRoute }
        val fileCount = legacyDocuments.count { it.modelType == FileStorageLocation }
        clientState.report(AnalyticsEvents.REWRITE_MIGRATION_STARTED,
            mapOf(
                "document count" to legacyDocuments.size,
                "album count" to albumCount,
                "file count" to fileCount,
            ))

        if (isStopped) {
            return Result.retry()
        }

        log("Starting Rewrite migration: Client Status = ${clientState.clientState}")
        // From here on the account is marked MIGRATING, even in test runs; a retry or failure
        // after this point leaves that state as set.
        clientState.handleAccountEvent(MigrationState.MIGRATING)
        log("Running Rewrite migration: Client Status = ${clientState.clientState}")

        log("Inserting documents: Count = ${legacyDocuments.size}")
        // An insert failure is fatal, and the message reports how many records did land, which may
        // be a partial count.
        runCatching {
            clientState.insertLegacyData(legacyDocuments)
        }.onFailure { error ->
            return "Failed to migrate data to Rewrite: Count = ${clientState.countMigratedRecords()}, message = ${error.message}".let {
                log(it)
                reportFailure(MigrationErrors.insertFailed, it, error)
            }
        }
        log("Inserted documents: Count = ${clientState.countMigratedRecords()}")

        log("Replicating created documents: Count = ${clientState.countMigratedRecords()}")
        // Passing false means a failed push is only logged and the migration still runs to
        // completion.
        replicateRemoteDatabase(false)
        log("Replicated server database: Count = ${clientState.countMigratedRecords()}")

        if (isStopped) return Result.retry()

        log("Purging space saver database:")
        runCatching {
            clientState.countSpaceSaverDocuments()
        }.onFailure { log("Failed to purge space saver database: ${it.message}") }
        .onSuccess { log("Purged space saver database: Count = $it") }

        val spaceSaverEnabled = clientState.isSpaceSaverEnabled()
        log("Space saver enabled: $spaceSaverEnabled")
        if (spaceSaverEnabled) {
            log("Inserting space saver meta")
            // Space saver metadata is built only from the primary manifest, and any failure here
            // is logged without failing the migration.
            runCatching {
                buildSpaceSaverMeta(ManifestType.PRIMARY.id)
                    .also { clientState.insertSpaceSaverMeta(it) }
            }.onFailure {
                log("Failed to insert into space saver database: message = ${it.message}")
            }
        }

        if (isStopped) return Result.retry()

        // Only real runs move the account to MIGRATED; test runs stay in MIGRATING.
        if (!isTesting) {
            clientState.handleAccountEvent(MigrationState.MIGRATED)
        }

        // countMigratedDocuments yields an album and file count pair; isStopped is reported
        // because a stop after the last check can still reach this point.
        val (migratedAlbumCount, migratedFileCount) = clientState.countMigratedDocuments()
        clientState.report(AnalyticsEvents.REWRITE_MIGRATION_COMPLETED,
            mapOf(
                "document count" to legacyDocuments.size,
                "album count" to albumCount,
                "file count" to fileCount,
                "migrated document count" to clientState.countMigratedRecords(),
                "migrated album count" to migratedAlbumCount,
                "migrated file count" to migratedFileCount,
                "is stopped" to isStopped
            ))

        log("Rewrite migration completed successfully")

        clientState.logMigrationReport()
        return Result.success()
    }

    companion object {
        /**
         * The request needs a connected network, carries the test flag under
         * REWRITE_MIGRATION_WORKER_TEST_ONLY and gets two tags: the shared worker tag and
         * name:migration.
         */
        fun createRequest(isTesting: Boolean): OneTimeWorkRequest {
            val workName = "migration"
            val workTag = "REWRITE_MIGRATION_WORKER_TAG"

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Data.EMPTY has no entries, so the resulting Data holds only the test flag.
            val inputData = listOf(Pair("REWRITE_MIGRATION_WORKER_TEST_ONLY", isTesting))
                .plus(Data.EMPTY.keyValueMap.toList())
                .fold(Data.Builder()) { builder, data ->
                    builder.put(data.first, data.second)
                }
                .build()

            return OneTimeWorkRequest.Builder(RewriteMigrationWorker::class.java)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag(workTag)
                .let { builder ->
                    listOf("name:$workName")
                        .fold(builder) { b, t ->
                            b.addTag(t)
                        }
                }
                .build()
        }
    }

    private fun replicateRemoteDatabase(andThrow: Boolean) {
        // The latch turns the asynchronous Completable into a blocking call: completion, error or
        // disposal releases it once, whichever comes first.
        val syncLatch = CountDownLatch(1)
        // Errors are captured in the callback and rethrown after await, so runCatching sees them
        // on this thread.
        var error: Throwable? = null
        runCatching {
            disposable = clientState.queryLocalOnlyDocs(emptySet()).ignoreElement()
                .doOnDispose { syncLatch.countDown() }
                .subscribeBy(onError = {
                    error = it
                    syncLatch.countDown()
                }, onComplete = {
                    syncLatch.countDown()
                })
            syncLatch.await()

            // On disposal error stays null, so a stopped replication returns normally rather than
            // failing.
            error?.let { throw it }
        }.onFailure {
            log("Failed to replicate remote database: ${it.message}")
            // When andThrow is false the failure is swallowed after logging.
            if (andThrow) {
                throw it
            }
        }
        disposable = null
    }

    private fun buildSpaceSaverMeta(manifestId: String): List<SpaceSaverMetaDocument> {
        val documents = clientState.loadManifest(manifestId).getAllFileRecords()

        // mapNotNull with getOrNull drops any record that throws while its blob or mipmap is read,
        // and any record whose lookup key is null, so one bad record never fails the whole list.
        return documents.mapNotNull { document ->
            runCatching {
                // A file whose original is no longer on the device was space saved.
                val isSpaceSaved = !document.getFirstBlobRecord().getOrCreateMipmap().exists2(FileKind.ORIGINAL)
                buildLookupKey(document)?.let { toSpaceSaverMeta(document, isSpaceSaved, it) }
            }.getOrNull()
        }
    }
}
