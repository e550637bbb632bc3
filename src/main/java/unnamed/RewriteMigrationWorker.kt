/*
 * Moves legacy manifest data into the Rewrite document store as a background work job.
 * runMigration checks account state, purges the migration database and replicates remote data. It
 * then maps the primary, fake and shared manifests into album and media file documents, drops the
 * ones the sync revoked, inserts them and replicates again. Last, it may write space saver
 * metadata and mark the account migrated. Errors go through shouldFailOnError, so skippable codes
 * can be passed over when error skipping is on. isStopped is checked between phases, and
 * syncSubscription lets onStopped cancel a replication that is blocking the worker thread.
 */
package unnamed

import android.content.Context
import androidx.work.ListenableWorker
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class RewriteMigrationWorker(context: Context, callbacks: WorkStatus) : BaseMigrationWorker(context, callbacks) {

    /**
     * Set by replicateDatabase before it blocks and read by onStopped; it is cleared to null only
     * when replicateDatabase returns normally, so after a thrown failure it keeps the old
     * subscription.
     */
    private var syncSubscription: Disposable? = null

    /**
     * Builds metadata for every file record in the given manifest. Each record runs inside
     * runCatching, so a record that throws is dropped instead of failing the whole list. An empty
     * manifest gives an empty list.
     */
    fun buildSpaceSaverMeta(manifestId: String): List<SpaceSaverMetaDocument> {
        val mediaFiles = migrationRepository.loadManifest(manifestId).getAllFileRecords()
        return mediaFiles.mapNotNull { media ->
            runCatching {
                // A file whose original is no longer on the device was space saved.
                val isSpaceSaved = !media.getFirstBlobRecord().getOrCreateMipmap().exists2(FileKind.ORIGINAL)
                // A record with no lookup key yields null and mapNotNull leaves it out.
                buildLookupKey(media)?.let { toSpaceSaverMeta(media, isSpaceSaved, it) }
            }.getOrNull()
        }
    }

    /**
     * Turns one shared manifest into one shared album document followed by media file documents
     * for the MAIN folder. Each file is re-pointed at the new album and marked LOCAL_ONLY before
     * conversion. The album is always added, even when no file qualifies.
     */
    fun buildMigratedDocuments(sharedManifest: MediaManifest, couchbaseId: String): List<LegacyMigratable> {
        // The name comes from the album's folder record, else the vault name saved for the manifest
        // ID, else the raw manifest ID.
        val albumName = sharedManifest.currentItemName()
            ?: SharingPrefs.getVaultName(sharedManifest.manifestId)
            ?: sharedManifest.manifestId
        val sharedUserId = migrationRepository.trackingId
        val documents = ArrayList<LegacyMigratable>()
        // Pairs manifest ID and tracking ID, so manifest "m1" and user "u1" give "m1:u1".
        // runMigration matches removed IDs against this value and against each file's albumId.
        val albumId = "${sharedManifest.manifestId}:$sharedUserId"
        val album = AlbumDocument(
            id = albumId,
            ownerId = couchbaseId,
            isShared = true,
            name = albumName,
            type = "shared",
            isLegacyMigrated = true
        )
        documents.add(album)

        // Import times count up from the migration time. With migrationTimeSeconds 10, the first
        // matching file gets 10 and the next gets 11.
        val migrationTimeSeconds = migrationRepository.lastSyncTime
        sharedManifest.getFileRecordsInFolder(SpecialAlbum.MAIN.id).filter {
            // A file with a null or blank owner counts as belonging to the current user.
            it.owner == sharedUserId || it.owner.isNullOrBlank()
        }.forEachIndexed { index, media ->
            toMediaFile(media, couchbaseId, index + migrationTimeSeconds, sharedManifest)?.let {
                // The index comes from the filtered list, so a file that toMediaFile maps to null
                // still uses up a time. If the second of three files is dropped, the third gets
                // 12, not 11.
                documents += it.copy(
                    albumId = albumId,
                    backupState = BackupState2.LOCAL_ONLY
                ).toDocument()
            }
        }

        return documents
    }

    /**
     * Returns true when the run must stop. It is always true when error skipping is off. Otherwise
     * it is true only when the code is outside skippableErrorCodes, so with skipping on,
     * purgeFailed is passed over.
     */
    fun shouldFailOnError(error: Pair<Int, String>): Boolean {
        return !migrationRepository.isErrorSkippingEnabled() || error.first !in skippableErrorCodes
    }

    /**
     * Blocks the calling thread until the query for localOnlyIds succeeds, fails or is disposed,
     * and returns the result. A failure is logged and rethrown. A disposal from onStopped frees
     * the latch without setting either variable, so the method returns null.
     */
    fun replicateDatabase(localOnlyIds: Set<String>): MigrationReplicatorResult? {
        var syncResult: MigrationReplicatorResult? = null
        runCatching {
            // One count: whichever of success, error or disposal fires first releases the wait.
            val latch = CountDownLatch(1)
            var syncError: Throwable? = null

            // Assigned before waiting so onStopped can dispose it while this thread is blocked.
            syncSubscription = migrationRepository.queryLocalOnlyDocs(localOnlyIds)
                .doOnDispose { latch.countDown() }
                .subscribeBy(
                    onError = { syncError = it; latch.countDown() },
                    onSuccess = { syncResult = it; latch.countDown() }
                )
            // No timeout, so the thread waits until one of the three callbacks counts down.
            latch.await()
            // Rethrown inside runCatching so the failure is logged and then passed to the caller
            // by getOrThrow.
            syncError?.let { throw it }
        }
            .onFailure { error ->
                log("Failed to replicate remote database: ${error.message}")
            }
            .getOrThrow()

        syncSubscription = null
        return syncResult
    }

    override fun onStopped() {
        super.onStopped()
        // Disposal runs doOnDispose, which releases the latch and unblocks replicateDatabase.
        syncSubscription?.dispose()
    }

    override fun runMigration(isTesting: Boolean): ListenableWorker.Result {
        // Either the client flag or the stored migration state is enough to end the run with
        // success and do nothing.
        if (migrationRepository.clientState.isRewriteMigrated() ||
            migrationRepository.migrationState == RewriteMode.REWRITE_MIGRATED
        ) {
            log("Account already migrated. Stopping migration worker.")
            return ListenableWorker.Result.success()
        }

        // Skipped in testing. The run continues past a bad server state only if shouldFailOnError
        // allows it.
        if (!isTesting && !migrationRepository.serverState.isServerMigrated()) {
            val message = "Invalid server migration status for Rewrite migration worker: ${migrationRepository.serverState}"
            log(message)
            val failure = MigrationErrors.invalidServerStatus
            if (shouldFailOnError(failure)) {
                return markMigrationFailure(failure, message)
            }
        }

        log("Running Rewrite migration: Server Status = ${migrationRepository.serverState}")

        if (!isTesting && !migrationRepository.clientState.isMigrationReady()) {
            val message = "Invalid client migration status Rewrite migration worker: ${migrationRepository.clientState}"
            log(message)
            val failure = MigrationErrors.invalidClientStatus
            if (shouldFailOnError(failure)) {
                return markMigrationFailure(failure, message)
            }
        }

        if (isStopped) {
            // Returning retry before any data is touched leaves the job to run again.
            return ListenableWorker.Result.retry()
        }

        log("Purging migration database: Count = ${migrationRepository.countMigratedRecords()}")
        // A failed purge ends the run only when the error cannot be skipped; otherwise the steps
        // go on.
        runCatching { migrationRepository.purgeMigrationDatabase() }
            .onFailure { error ->
                error.printStackTrace()
                val message = "Failed to purge migration database: ${error.message}"
                log(message)
                val failure = MigrationErrors.purgeFailed
                if (shouldFailOnError(failure)) {
                    return markMigrationFailure(failure, message, error)
                }
            }
        log("Purged migration database: Count = ${migrationRepository.countMigratedRecords()}")

        waitForNetwork()

        log("Replicating existing data: Count = ${migrationRepository.countMigratedRecords()}")
        // The empty set means the first sync marks no documents as local only.
        getLazyComponent().runWithRetry {
            replicateDatabase(emptySet())
        }.onFailure { error ->
            val message = "Failed to replicate existing remote database: ${error.message}"
            log(message)
            // runAttemptCount starts at 0, so on attempts 0 and 1 the error is rethrown out of
            // runMigration. On attempt 2 the failure is recorded and returned.
            if (runAttemptCount + 1 < 3) {
                throw error
            }

            return markMigrationFailure(
                clientError = MigrationErrors.replicationFailed,
                message = message,
                error = error,
                properties = mapOf("source" to "initial")
            )
        }.onSuccess { result ->
            log("Initial database sync finished. Total: ${migrationRepository.countMigratedRecords()}")
            log("   Pulled: ${result?.pullCount}")
            log("   Pushed: ${result?.pushCount}")
            log("   Access Removed: ${result?.accessRemovedIds?.size}")

            // A null result counts as no revoked access.
            val removedIds = result?.accessRemovedIds ?: emptySet()
            if (isStopped) {
                return ListenableWorker.Result.retry()
            }

            log("Mapping Legacy data for Rewrite")
            val userId = migrationRepository.userData.couchbaseId2
            val migrationTimeSeconds = migrationRepository.lastSyncTime
            val primaryManifestDocuments = migrationRepository.loadManifest(ManifestType.PRIMARY.id)
                .migrateToDocuments(userId, migrationTimeSeconds, ::log)
            val secondaryManifestDocuments = migrationRepository.loadManifest(ManifestType.FAKE.id)
                .migrateToDocuments(userId, migrationTimeSeconds, ::log)
            val sharedDocuments = buildList<LegacyMigratable> {
                // Keys loaded manifests by ID and adds any shared manifest ID not yet present. A
                // shared manifest that fails to load is skipped quietly, and a duplicate ID keeps
                // the last manifest.
                migrationRepository.loadAllManifests().associateBy { it.manifestId }.toMutableMap().apply {
                    migrationRepository.sharedManifestIds().forEach { manifestId ->
                        if (!containsKey(manifestId)) {
                            runCatching {
                                set(manifestId, migrationRepository.loadManifest(manifestId))
                            }
                        }
                    }
                }.forEach { (_, manifest) ->
                    addAll(buildMigratedDocuments(manifest, userId))
                }
            }
            // Order is primary, then secondary, then shared documents.
            val documents = primaryManifestDocuments + secondaryManifestDocuments + sharedDocuments
            log(
                "Mapped Legacy data for Rewrite: primary = ${primaryManifestDocuments.size}, " +
                    "secondary = ${secondaryManifestDocuments.size}"
            )

            // Drop documents (and files of albums) that the sync removed access to
            val accessibleDocuments = buildList {
                addAll(
                    documents
                        .filter { it.id !in removedIds }
                        .filterNot { doc -> doc is MediaFileDocument && doc.albumId in removedIds }
                )
            }

            // Stored even when the set is empty.
            migrationRepository.saveDeletedIds(removedIds)

            // Counted from the prepared list before insertion. The finish report compares these
            // with counts read back from the store.
            val migrationAlbumCount = accessibleDocuments.count { it.modelType == AlbumRoute }
            val migrationFileCount = accessibleDocuments.count { it.modelType == FileStorageLocation }
            migrationRepository.report(
                AnalyticsEvents.REWRITE_MIGRATION_STARTED,
                mapOf(
                    "document count" to accessibleDocuments.size,
                    "album count" to migrationAlbumCount,
                    "file count" to migrationFileCount
                )
            )

            if (isStopped) {
                return ListenableWorker.Result.retry()
            }

            // Start the migration
            log("Starting Rewrite migration: Client Status = ${migrationRepository.clientState}")
            // The state is set to MIGRATING before insertion, so a failed insert leaves the
            // account in that state.
            migrationRepository.handleAccountEvent(MigrationState.MIGRATING)

            log("Running Rewrite migration: Client Status = ${migrationRepository.clientState}")
            log("Inserting documents: Count = ${accessibleDocuments.size}")
            // A failed insert ends the run only when insertFailed cannot be skipped.
            runCatching { migrationRepository.insertLegacyData(accessibleDocuments) }.onFailure { error ->
                val message = "Failed to migrate data to Rewrite: Count = ${migrationRepository.countMigratedRecords()}, message = ${error.message}"
                log(message)
                val failure = MigrationErrors.insertFailed
                if (shouldFailOnError(failure)) {
                    return markMigrationFailure(failure, message, error)
                }
            }
            log("Inserted documents: Count = ${migrationRepository.countMigratedRecords()}")

            // IDs of the created local-only media files, handed to the next replication
            val localOnlyFileIds = accessibleDocuments.filterIsInstance<MediaFileDocument>()
                .filter { it.backupState == BackupState2.LOCAL_ONLY.backupStateName() }
                .map { it.id }
                .toSet()

            waitForNetwork()

            log("Replicating created documents: Count = ${migrationRepository.countMigratedRecords()}")
            getLazyComponent().runWithRetry {
                // Unlike the first sync, this one passes the IDs of the files that were just
                // created as local only.
                replicateDatabase(localOnlyFileIds)
            }.onFailure { error ->
                val message = "Failed to replicate database after data migration: ${error.message}"
                log(message)
                error.printStackTrace()
                if (runAttemptCount + 1 < 3) {
                    throw error
                }

                return markMigrationFailure(
                    clientError = MigrationErrors.replicationFailed,
                    message = message,
                    error = error,
                    properties = mapOf("source" to "migration push")
                )
            }.onSuccess { migratedSyncResult ->
                log("Migrated database sync finished. Total: ${migrationRepository.countMigratedRecords()}")
                log("   Pulled: ${migratedSyncResult?.pullCount}")
                log("   Pushed: ${migratedSyncResult?.pushCount}")
                log("   Access Removed: ${migratedSyncResult?.accessRemovedIds?.size}")
                // Documents whose access was revoked in this second sync are removed from local
                // storage.
                migratedSyncResult?.accessRemovedIds?.let(migrationRepository::removeDocuments)
            }

            if (isStopped) {
                return ListenableWorker.Result.retry()
            }

            // Create space saver meta
            log("Purging space saver database:")
            // Only counts documents. A failure is logged and does not stop the run.
            runCatching { migrationRepository.countSpaceSaverDocuments() }.onFailure { error ->
                log("Failed to purge space saver database: ${error.message}")
            }.onSuccess { count ->
                log("Purged space saver database: Count = $count")
            }

            // If space saver is on,
            // we need to insert some meta data
            val isSpaceSaverEnabled = migrationRepository.isSpaceSaverEnabled()
            log("Space saver enabled: $isSpaceSaverEnabled")
            // Only the primary manifest gets metadata, and a failure while building or inserting
            // it is only logged.
            if (isSpaceSaverEnabled) {
                log("Inserting space saver meta")
                runCatching {
                    buildSpaceSaverMeta(
                        ManifestType.PRIMARY.id
                    ).also { migrationRepository.insertSpaceSaverMeta(it) }
                }.onFailure { error ->
                    log("Failed to insert into space saver database: message = ${error.message}")
                }
            }

            if (isStopped) {
                return ListenableWorker.Result.retry()
            }

            // Finalize the migration
            if (!isTesting) {
                // In testing the account is left in the MIGRATING state set earlier.
                migrationRepository.handleAccountEvent(MigrationState.MIGRATED)
            }

            // Read back from the store, unlike the counts computed from the prepared list.
            val (albumCount, fileCount) = migrationRepository.countMigratedDocuments()
            migrationRepository.report(
                AnalyticsEvents.REWRITE_MIGRATION_FINISHED,
                mapOf(
                    "document count" to accessibleDocuments.size,
                    "album count" to migrationAlbumCount,
                    "file count" to migrationFileCount,
                    "migrated document count" to migrationRepository.countMigratedRecords(),
                    "migrated album count" to albumCount,
                    "migrated file count" to fileCount,
                    "is stopped" to isStopped
                )
            )

            log("Rewrite migration completed successfully")
        }

        // Reached only after the first replication succeeds, because its failure handler either
        // throws or returns.
        migrationRepository.logMigrationReport()

        return ListenableWorker.Result.success()
    }

    companion object Companion {

        /**
         * Purge, replication and insert errors are the only codes shouldFailOnError may let
         * through.
         */
        val skippableErrorCodes: Set<Int> = setOf(
            MigrationErrors.purgeFailed.first,
            MigrationErrors.replicationFailed.first,
            MigrationErrors.insertFailed.first
        )

        /**
         * Builds the work request for this worker with the "name:migration" tag; isTesting is
         * passed along to createWorkRequest.
         */
        fun create(isTesting: Boolean = false): WorkerRequest<RewriteMigrationWorker> {
            return createWorkRequest(
                clazz = RewriteMigrationWorker::class.java,
                isTesting = isTesting,
                tags = arrayOf(
                    "name:migration"
                )
            )
        }
    }
}
