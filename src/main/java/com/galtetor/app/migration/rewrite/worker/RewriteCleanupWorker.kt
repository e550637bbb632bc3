package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import unnamed.AnalyticsEvents
import unnamed.DecoyMode
import unnamed.ManifestId
import unnamed.MigrationState
import unnamed.VaultKind
import unnamed.addTags
import unnamed.albumTypeToString
import unnamed.migrateToDocuments
import unnamed.vaultTypeName

/**
 * Reconciles the legacy primary and decoy manifests with the documents already in Couchbase,
 * applies the differences, and then marks the client migration as complete.
 */
class RewriteCleanupWorker(context: Context, workerParams: WorkerParameters) :
    BaseRewriteMigrationRewriteWorker(context, workerParams) {

        companion object CleanupRequestFactory {
            /**
             * Builds a request with no constraints, tagged with both the shared migration worker
             * tag and "name:cleanup".
             */
            fun createRequest(isTesting: Boolean = false): OneTimeWorkRequest {
                val constraints = Constraints.NONE
                val tags = arrayOf("name:cleanup")
                // This is always empty, so the testing flag is the only key in the request's input
                // data.
                val inputData = Data.EMPTY
                // Merge the testing flag with any existing input data
                val data = workDataOf(
                    "REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting,
                    *inputData.keyValueMap.map { (key, value) -> key to value }.toTypedArray(),
                )
                return OneTimeWorkRequest.Builder(RewriteCleanupWorker::class.java)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .addTags("REWRITE_MIGRATION_WORKER_TAG", *tags)
                    .build()
            }
        }

        /**
         * Returns retry only when the worker was stopped before any media writes. Every other
         * outcome returns success, and the result key in the output data says whether the cleanup
         * worked.
         */
        override fun runWork(isTesting: Boolean): Result {
            // Exit early if the worker has been stopped
            if (isStopped) {
                // Nothing has been written yet, so a retry starts again from the beginning.
                return Result.retry()
            }

            // Mark user as having booted into Rewrite
            log("Marking user has booted into Rewrite")
            if (!isTesting) {
                // This runs before the stop checks below, so a retried run sets the same status
                // again.
                logger.setClientMigrationStatus(MigrationState.REWRITE_BOOTED)
            }

            // Map legacy data to document models
            log("Mapping Legacy data for Rewrite")
            // Both manifests are mapped with the same app id and preference timestamp.
            val appId = logger.appId
            val preferenceTimestamp = logger.migrationPreferencesTimestamp()
            val primaryMapped = logger.getManifest(ManifestId.PRIMARY.id).migrateToDocuments(
                couchbaseId = appId,
                migrationTimeSeconds = preferenceTimestamp,
            ) { s -> log(s) }
            val primaryAlbums = primaryMapped.filterIsInstance<AlbumDocument>()
            val primaryMediaFiles = primaryMapped.filterIsInstance<MediaFileDocument>()
            log("Current primary manifest contains: ${primaryAlbums.size} albums, ${primaryMediaFiles.size} files")

            val decoyMapped = logger.getManifest(ManifestId.FAKE.id).migrateToDocuments(
                couchbaseId = appId,
                migrationTimeSeconds = preferenceTimestamp,
            ) { s -> log(s) }
            val decoyAlbums = decoyMapped.filterIsInstance<AlbumDocument>()
            val decoyMediaFiles = decoyMapped.filterIsInstance<MediaFileDocument>()
            log("Current secondary manifest contains: ${decoyAlbums.size} albums, ${decoyMediaFiles.size} files")

            log("Mapped Legacy data for Rewrite: primary = ${primaryMapped.size}, secondary = ${decoyMapped.size}")

            // Get existing migrated data from Couchbase
            log("Getting existing migrated documents from Couchbase")
            val allLocalAlbums = logger.localAlbums()
            val allLocalMediaFiles = logger.localMediaFiles()
            // Primary data is matched only against private albums and real-vault files, and decoy
            // data only against decoy ones. An id that exists only in the other vault is therefore
            // treated as new.
            val localAlbums = allLocalAlbums.filter { album -> album.type == VaultKind.PRIVATE.albumTypeToString() }
            val localMedia = allLocalMediaFiles.filter { media -> media.vaultType==DecoyMode.REAL.vaultTypeName() }
            log("Current Couchbase contains: ${localAlbums.size} private albums, ${localMedia.size} private files")
            val localDecoyAlbums = allLocalAlbums.filter { album -> album.type == VaultKind.DECOY.albumTypeToString() }
            val localDecoyMedia = allLocalMediaFiles.filter { media -> media.vaultType==DecoyMode.DECOY.vaultTypeName() }
            log("Current Couchbase contains: ${localDecoyAlbums.size} decoy albums, ${localDecoyMedia.size} decoy files")

            // An early return here, or at the next two checks, happens before any media writes.
            // The booted status may already be set.
            if (isStopped) {
                return Result.retry()
            }

            // Drop any legacy albums and files whose ids (or album ids) were recorded as deleted
            val deletedDuringMigration = logger.deletedIds()
            // Albums are dropped only by their own id.
            val primaryAdded = primaryAlbums.filterNot { album -> album.id in deletedDuringMigration }
            val decoyAdded = decoyAlbums.filterNot { album -> album.id in deletedDuringMigration }
            // Files are dropped by their own id or by their album's id, so files in a deleted
            // album are skipped even if the file ids were never recorded.
            val primaryMediaAdded = primaryMediaFiles.filterNot { mediaFile ->
                mediaFile.id in deletedDuringMigration || mediaFile.albumId in deletedDuringMigration
            }
            val decoyMediaAdded = decoyMediaFiles.filterNot { mediaFile ->
                mediaFile.id in deletedDuringMigration || mediaFile.albumId in deletedDuringMigration
            }

            log("Resolving changed legacy data for primary manifest")
            // A legacy album with no local match by id is added. A matched album is updated only
            // if it is not shared and one of the fields compared in albumChanged differs. Local
            // albums missing from legacy are never returned for removal. albumChanged and
            // mergeAlbum must cover the same fields, or changes will be detected but not copied,
            // or copied but never detected.
            val (albumsToAdd, albumsToChange, albumsToDelete) = primaryAdded.diffAlbums(
                rewriteAlbums = localAlbums
            )
            val (mediaToAdd, mediaToChange, mediaToDelete) = primaryMediaAdded.diffMediaFiles(rewriteMediaFiles = localMedia)
            log("Resolved changes in primary manifest:")
            log("added albums = ${albumsToAdd.size}")
            log("updated albums = ${albumsToChange.size}")
            log("removed albums = ${albumsToDelete.size}")
            log("added files = ${mediaToAdd.size}")
            log("updated files = ${mediaToChange.size}")
            log("removed files = ${mediaToDelete.size}")

            if (isStopped) {
                return Result.retry()
            }

            log("Resolving changed legacy data for secondary manifest")
            val (decoyAlbumsToAdd, decoyAlbumsToChange, decoyAlbumsToDelete) = decoyAdded.diffAlbums(
                rewriteAlbums = localDecoyAlbums
            )
            val (decoyMediaToAdd, decoyMediaToChange, decoyMediaToDelete) = decoyMediaAdded.diffMediaFiles(
                rewriteMediaFiles = localDecoyMedia
            )

            log("Resolved changes in secondary manifest:")
            log("added albums = ${decoyAlbumsToAdd.size}")
            log("updated albums = ${decoyAlbumsToChange.size}")
            log("removed albums = ${decoyAlbumsToDelete.size}")
            log("added files = ${decoyMediaToAdd.size}")
            log("updated files = ${decoyMediaToChange.size}")
            log("removed files = ${decoyMediaToDelete.size}")

            try {
                // Apply the diffs to the local Couchbase instance
                logger.trackAnalytics(AnalyticsEvents.migrationRewriteCleanupStart)

                // Combine primary and secondary albums/media for insert/update/delete operations
                val albumsAdded = albumsToAdd + decoyAlbumsToAdd
                val albumsChanged = albumsToChange + decoyAlbumsToChange
                // The removal lists are always empty here because both diff functions return
                // emptyList() for deletions. The "removed" analytics counts are therefore always
                // zero.
                val albumsRemoved = albumsToDelete + decoyAlbumsToDelete

                val mediaAdded = mediaToAdd + decoyMediaToAdd
                val mediaChanged = mediaToChange + decoyMediaToChange
                val mediaRemoved = mediaToDelete + decoyMediaToDelete

                // This is the last stop check. From here on, the worker runs to completion or to
                // the catch block.
                if (isStopped) {
                    return Result.retry()
                }

                // Apply all album and media changes to the local Couchbase database
                logger.applyMediaChanges(
                    albumsAdded,
                    albumsChanged,
                    albumsRemoved,
                    mediaAdded,
                    mediaChanged,
                    mediaRemoved,
                )
                logger.resetMediaDb()

                // Mark migration as complete
                if (!isTesting) {
                    // This is reached only after the changes are applied without an exception. A
                    // failed run leaves the status at REWRITE_BOOTED.
                    logger.setClientMigrationStatus(MigrationState.MIGRATION_COMPLETE)
                }

                // Log the transaction results and return success
                logger.trackAnalytics(
                    AnalyticsEvents.migrationRewriteCleanupCompleted,
                    mapOf(
                        "added albums" to albumsAdded.size,
                        "updated albums" to albumsChanged.size,
                        "removed albums" to albumsRemoved.size,
                        "added files" to mediaAdded.size,
                        "updated files" to mediaChanged.size,
                        "removed files" to mediaRemoved.size,
                    ),
                )
                // Record the app version that ran the cleanup
                logger.setCleanupAppVersion(6930)

                // Clear the recorded deleted ids
                logger.clearDeletedIds()
                // Deleted ids are cleared only on this path. After an exception they remain, and
                // the next run filters with them again.
                return Result.success(workDataOf("REWRITE_CLEANUP_RESULT_KEY" to true))
            } catch (e: Exception) {
                log("Error occurred when running Rewrite migration cleanup: ${e.message}")
                // This reports success so that WorkManager does not retry or fail the chain.
                // Callers must read the result key to detect the failure.
                return Result.success(workDataOf("REWRITE_CLEANUP_RESULT_KEY" to false))
            }
        }

        /**
         * Return true if there are any data differences between the local Rewrite data and the Legacy
         * data
         */
        fun albumChanged(legacy: AlbumDocument, rewrite: AlbumDocument) = when {
            // Changes to the album name
            legacy.name != rewrite.name -> true
            // Changes to the album password
            legacy.password != rewrite.password -> true
            // Changes to the album filesSortMode
            legacy.fileSortMode != rewrite.fileSortMode -> true
            // Changes to the album cover file
            legacy.cover != rewrite.cover -> true
            // Changes to the album offline status
            legacy.isAvailableOffline != rewrite.isAvailableOffline -> true
            // Changes to the album createdAt value
            legacy.createdAt != rewrite.createdAt -> true
            // No changes found
            else -> false
        }

        /**
         * Return true if there are any data differences between this local Rewrite data and the Legacy
         * data
         */
        fun mediaFileChanged(legacy: MediaFileDocument, rewrite: MediaFileDocument) = when {
            // Changes to the media file albumId
            legacy.albumId != rewrite.albumId -> true
            // Changes to the media file orientation value
            legacy.originalOrientation != rewrite.originalOrientation -> true
            // Changes to the media file backup status
            legacy.backupState != rewrite.backupState -> true
            // Changes to the media file trash status
            legacy.isInTrash != rewrite.isInTrash -> true
            // Changes to the media file rotation value
            legacy.rotation != rewrite.rotation -> true
            // Changes to the media file importedAt value
            legacy.importedAt != rewrite.importedAt -> true
            // Changes to the media file movedToTrashAt value
            legacy.movedToTrashAt != rewrite.movedToTrashAt -> true
            // No changes found
            else -> false
        }

        /**
         * Returns a [Triple] containing any Document Albums that should be added, changed
         * or deleted, based on the differences between the receiver's legacy albums and the given
         * local Rewrite [rewriteAlbums]
         */
        fun List<AlbumDocument>.diffAlbums(
            rewriteAlbums: List<AlbumDocument>,
        ): Triple<List<AlbumDocument>, List<AlbumDocument>, List<AlbumDocument>> {
            // if no corresponding Rewrite album is found then we need to add this Document Album
            val albumsToAdd = filter { legacy ->
                rewriteAlbums.find { rewrite -> rewrite.id == legacy.id } == null
            }
            // If local Rewrite albums is different to the Document Album then list in the changed
            // albums list with any updated values
            val albumsToChange = mapNotNull { legacy ->
                rewriteAlbums.find { rewrite -> rewrite.id == legacy.id }
                    ?.takeIf { rewrite -> !rewrite.isShared && albumChanged(legacy, rewrite) }
                    ?.let { rewrite -> legacy.mergeAlbum(rewrite) }
            }
            // No album removals are resolved here
            return Triple(albumsToAdd, albumsToChange, emptyList())
        }

        /**
         * Merge the legacy album into the local Rewrite album, overwriting only the properties that
         * may have changed
         */
        fun AlbumDocument.mergeAlbum(rewrite: AlbumDocument) =
            rewrite.copy(
                name = name,
                password = password,
                fileSortMode = fileSortMode,
                createdAt = createdAt,
                cover = cover,
                isAvailableOffline = isAvailableOffline,
            )

        /**
         * Returns a [Triple] containing any Document Files that should be added, changed
         * or deleted, based on the differences between the receiver's legacy files and the given
         * local Rewrite [rewriteMediaFiles]
         */
        fun List<MediaFileDocument>.diffMediaFiles(
            rewriteMediaFiles: List<MediaFileDocument>,
        ): Triple<List<MediaFileDocument>, List<MediaFileDocument>, List<MediaFileDocument>> {
            // Each legacy file does a linear search over the local list, so the cost grows as
            // legacy count times local count.
            val mediaToAdd = filter { legacy ->
                rewriteMediaFiles.find { rewrite -> rewrite.id == legacy.id } == null
            }
            // mergeMediaFile starts from the local copy and overwrites only the compared fields.
            // Local-only fields are kept, and shared files are left with their local values.
            // Unchanged and shared files map to null and are dropped.
            val mediaToChange = mapNotNull { legacy ->
                rewriteMediaFiles.find { rewrite -> rewrite.id == legacy.id }
                    ?.takeIf { rewrite -> !rewrite.isShared && mediaFileChanged(legacy, rewrite) }
                    ?.let { rewrite -> legacy.mergeMediaFile(rewrite) }
            }
            // Local files with no legacy counterpart are never removed. Only additions and updates
            // are produced.
            return Triple(mediaToAdd, mediaToChange, emptyList())
        }

        /**
         * Merge the legacy media file into the local Rewrite media file, overwriting only the
         * properties that may have changed
         */
        fun MediaFileDocument.mergeMediaFile(rewrite: MediaFileDocument) =
            rewrite.copy(
                albumId = albumId,
                originalOrientation = originalOrientation,
                importedAt = importedAt,
                backupState = backupState,
                isInTrash = isInTrash,
                movedToTrashAt = movedToTrashAt,
                rotation = rotation
            )
}
