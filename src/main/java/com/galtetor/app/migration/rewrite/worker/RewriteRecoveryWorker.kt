/*
 * Reconciles two legacy manifests with the documents the rewrite already stores, and adds any
 * album or file that the rewrite lacks. runWork converts the primary and fake manifests to
 * documents and splits local documents into real and decoy sets. It then diffs each manifest
 * against its matching set by id, using diffAlbums and diffFiles. Only the added lists reach
 * applyMediaChanges; after that the media database is reset, the migration status is raised and
 * analytics record the counts. Checks of isStopped between stages return a retry.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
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

class RewriteRecoveryWorker(
  context: Context,
  workerParams: WorkerParameters
) : BaseRewriteMigrationRewriteWorker(context, workerParams) {

  companion object {
    /**
     * Builds the one-time request. isTesting goes into the input data under the test-only key,
     * Constraints.NONE sets no network, charging or storage requirements, and the tags let the
     * work be found or cancelled by tag.
     */
    fun createRequest(isTesting: Boolean = false): OneTimeWorkRequest {
      return OneTimeWorkRequestBuilder<RewriteRecoveryWorker>()
        .setInputData(workDataOf("REWRITE_MIGRATION_WORKER_TEST_ONLY" to isTesting))
        .setConstraints(Constraints.NONE)
        .addTags("REWRITE_MIGRATION_WORKER_TAG", "name:recovery")
        .build()
    }
  }

  /**
   * Returns retry when stopped before the final stage and success with a true flag once changes
   * are applied. When an exception is thrown inside the try block it returns success with a false
   * flag, so a failed cleanup is reported through output data rather than rerun.
   */
  override fun runWork(isTesting: Boolean): Result {
    if (isStopped) return Result.retry()

    log("Mapping Legacy data for Rewrite")
    val userId = logger.appId
    val version = logger.migrationPreferencesTimestamp()
    // Both manifests are converted with the same user id and timestamp, and the lambda routes
    // conversion messages to this worker's log.
    val primaryManifestDocuments =
      logger.getManifest(ManifestId.PRIMARY.id).migrateToDocuments(userId, version) { log(it) }
    // The converted list mixes albums and files; filterIsInstance splits them, and any other
    // document type is left out of the diffs.
    val primaryLegacyAlbums = primaryManifestDocuments.filterIsInstance<AlbumDocument>()
    val primaryLegacyFiles = primaryManifestDocuments.filterIsInstance<MediaFileDocument>()
    log("Current primary manifest contains: ${primaryLegacyAlbums.size} albums, ${primaryLegacyFiles.size} files")

    val secondaryManifestDocuments =
      logger.getManifest(ManifestId.FAKE.id).migrateToDocuments(userId, version) { log(it) }
    val secondaryLegacyAlbums = secondaryManifestDocuments.filterIsInstance<AlbumDocument>()
    val secondaryLegacyFiles = secondaryManifestDocuments.filterIsInstance<MediaFileDocument>()
    log("Current secondary manifest contains: ${secondaryLegacyAlbums.size} albums, ${secondaryLegacyFiles.size} files")
    log("Mapped Legacy data for Rewrite: primary = ${primaryManifestDocuments.size}, secondary = ${secondaryManifestDocuments.size}")

    log("Getting existing migrated documents from Couchbase")
    val allRewriteAlbums = logger.localAlbums()
    val allRewriteFiles = logger.localMediaFiles()
    // Local documents are split by type string: real ones are compared with the primary manifest
    // and decoy ones with the fake manifest. A document whose type matches neither value joins no
    // diff, so it can never count as removed.
    val realRewriteAlbums = allRewriteAlbums.filter { it.type == VaultKind.PRIVATE.albumTypeToString() }
    val realRewriteFiles = allRewriteFiles.filter { it.vaultType == DecoyMode.REAL.vaultTypeName() }
    log("Current Couchbase contains: ${realRewriteAlbums.size} private albums, ${realRewriteFiles.size} private files")
    val decoyRewriteAlbums = allRewriteAlbums.filter { it.type == VaultKind.DECOY.albumTypeToString() }
    val decoyRewriteFiles = allRewriteFiles.filter { it.vaultType == DecoyMode.DECOY.vaultTypeName() }
    log("Current Couchbase contains: ${decoyRewriteAlbums.size} decoy albums, ${decoyRewriteFiles.size} decoy files")

    if (isStopped) return Result.retry()

    log("Resolving changed legacy data for primary manifest")
    // Results are destructured as added, updated and removed; the updated and removed lists feed
    // only the log lines below.
    val (primaryAddedAlbums, primaryUpdatedAlbums, primaryRemovedAlbums) =
      diffAlbums(primaryLegacyAlbums, realRewriteAlbums)

    val (primaryAddedFiles, primaryUpdatedFiles, primaryRemovedFiles) =
      diffFiles(primaryLegacyFiles, realRewriteFiles)
    log("Resolved changes in primary manifest:")
    log("added albums = ${primaryAddedAlbums.size}")
    log("updated albums = ${primaryUpdatedAlbums.size}")
    log("removed albums = ${primaryRemovedAlbums.size}")
    log("added files = ${primaryAddedFiles.size}")
    log("updated files = ${primaryUpdatedFiles.size}")
    log("removed files = ${primaryRemovedFiles.size}")
    if (isStopped) return Result.retry()

    log("Resolving changed legacy data for secondary manifest")
    val (secondaryAddedAlbums, secondaryUpdatedAlbums, secondaryRemovedAlbums) =
      diffAlbums(secondaryLegacyAlbums, decoyRewriteAlbums)

    val (secondaryAddedFiles, secondaryUpdatedFiles, secondaryRemovedFiles) =
      diffFiles(secondaryLegacyFiles, decoyRewriteFiles)
    log("Resolved changes in secondary manifest:")
    log("added albums = ${secondaryAddedAlbums.size}")
    log("updated albums = ${secondaryUpdatedAlbums.size}")
    log("removed albums = ${secondaryRemovedAlbums.size}")
    log("added files = ${secondaryAddedFiles.size}")
    log("updated files = ${secondaryUpdatedFiles.size}")
    log("removed files = ${secondaryRemovedFiles.size}")

    return try {
      logger.trackAnalytics(AnalyticsEvents.migrationRewriteCleanupStart)

      // Only missing albums and files are added; updates and removals are not applied.
      val allAddedAlbums = primaryAddedAlbums + secondaryAddedAlbums
      val allUpdatedAlbums = emptyList<AlbumDocument>()
      val allRemovedAlbums = emptyList<AlbumDocument>()
      val allAddedFiles = primaryAddedFiles + secondaryAddedFiles
      val allUpdatedFiles = emptyList<MediaFileDocument>()
      val allRemovedFiles = emptyList<MediaFileDocument>()

      // This is the last stop check; once applyMediaChanges starts, the remaining steps either run
      // to completion or fall into the catch block.
      if (isStopped) return Result.retry()
      logger.applyMediaChanges(
        allAddedAlbums,
        allUpdatedAlbums,
        allRemovedAlbums,
        allAddedFiles,
        allUpdatedFiles,
        allRemovedFiles
      )
      logger.resetMediaDb()
      // The status is only ever raised: a client already at or beyond MIGRATION_COMPLETE keeps its
      // value, and test runs never change it.
      if (!isTesting && logger.currentClientStatus().value < MigrationState.MIGRATION_COMPLETE.value) {
        logger.setClientMigrationStatus(MigrationState.MIGRATION_COMPLETE)
      }
      // The analytics map reports all six counts; with the lists built above, the updated and
      // removed entries are always zero.
      logger.trackAnalytics(
        AnalyticsEvents.migrationRewriteCleanupCompleted, mapOf(
          "added albums" to allAddedAlbums.size,
          "updated albums" to allUpdatedAlbums.size,
          "removed albums" to allRemovedAlbums.size,
          "added files" to allAddedFiles.size,
          "updated files" to allUpdatedFiles.size,
          "removed files" to allRemovedFiles.size
        )
      )
      Result.success(workDataOf("REWRITE_CLEANUP_RESULT_KEY" to true))
    } catch (e: Exception) {
      log("Error occurred when running Rewrite migration cleanup: ${e.message}")
      Result.success(workDataOf("REWRITE_CLEANUP_RESULT_KEY" to false))
    }
  }

  /**
   * Matches documents by id only. Example: legacy ids 1, 2, 3 and rewrite ids 2, 3, 4, with album
   * 3 renamed, give added [1], updated [merged 3], removed [4]; album 2 is unchanged and appears
   * in no list. Each lookup scans the other list, so cost grows with the product of the two sizes,
   * and with duplicate ids find takes the first match.
   */
  private fun diffAlbums(
    legacyData: List<AlbumDocument>,
    rewriteData: List<AlbumDocument>
  ): Triple<List<AlbumDocument>, List<AlbumDocument>, List<AlbumDocument>> {
    val added = legacyData.filter { legacyAlbum -> rewriteData.none { it.id == legacyAlbum.id } }
    val updated = legacyData.mapNotNull { legacyAlbum ->
      val rewriteAlbum = rewriteData.find { it.id == legacyAlbum.id }
      if (rewriteAlbum != null) {
        if (albumChanged(legacyAlbum, rewriteAlbum)) mergeAlbum(legacyAlbum, rewriteAlbum) else null
      } else {
        null
      }
    }
    val removed = rewriteData.filter { rewriteAlbum -> legacyData.none { it.id == rewriteAlbum.id } }
    return Triple(added, updated, removed)
  }

  /**
   * True when any of the six fields that mergeAlbum overwrites differs; changes to fields outside
   * this set never mark an album as updated.
   */
  private fun albumChanged(legacyAlbum: AlbumDocument, rewriteAlbum: AlbumDocument): Boolean {
    return legacyAlbum.name != rewriteAlbum.name
      || legacyAlbum.password != rewriteAlbum.password
      || legacyAlbum.fileSortMode != rewriteAlbum.fileSortMode
      || legacyAlbum.cover != rewriteAlbum.cover
      || legacyAlbum.isAvailableOffline != rewriteAlbum.isAvailableOffline
      || legacyAlbum.createdAt != rewriteAlbum.createdAt
  }

  private fun mergeAlbum(legacyAlbum: AlbumDocument, rewriteAlbum: AlbumDocument): AlbumDocument {
    // When updating an album document, use legacy data for all the mutable data,
    // while preserving all other data from the rewrite copy.
    return rewriteAlbum.copy(
      name = legacyAlbum.name,
      password = legacyAlbum.password,
      fileSortMode = legacyAlbum.fileSortMode,
      createdAt = legacyAlbum.createdAt,
      cover = legacyAlbum.cover,
      isAvailableOffline = legacyAlbum.isAvailableOffline
    )
  }

  /**
   * Same id-based three-way split as diffAlbums, applied to files, with fileChanged and mergeFile
   * supplying the comparison and the merge.
   */
  private fun diffFiles(
    legacyData: List<MediaFileDocument>,
    rewriteData: List<MediaFileDocument>
  ): Triple<List<MediaFileDocument>, List<MediaFileDocument>, List<MediaFileDocument>> {
    val added = legacyData.filter { legacyFile -> rewriteData.none { it.id == legacyFile.id } }
    val updated = legacyData.mapNotNull { legacyFile ->
      val rewriteFile = rewriteData.find { it.id == legacyFile.id }
      if (rewriteFile != null) {
        if (fileChanged(legacyFile, rewriteFile)) mergeFile(legacyFile, rewriteFile) else null
      } else {
        null
      }
    }
    val removed = rewriteData.filter { rewriteFile -> legacyData.none { it.id == rewriteFile.id } }
    return Triple(added, updated, removed)
  }

  /**
   * Compares exactly the seven fields that mergeFile copies from the legacy file, so a merged file
   * compares equal to its legacy source on this check.
   */
  private fun fileChanged(legacyFile: MediaFileDocument, rewriteFile: MediaFileDocument): Boolean {
    return legacyFile.albumId != rewriteFile.albumId
      || legacyFile.originalOrientation != rewriteFile.originalOrientation
      || legacyFile.backupState != rewriteFile.backupState
      || legacyFile.isInTrash != rewriteFile.isInTrash
      || legacyFile.rotation != rewriteFile.rotation
      || legacyFile.importedAt != rewriteFile.importedAt
      || legacyFile.movedToTrashAt != rewriteFile.movedToTrashAt
  }

  private fun mergeFile(legacyFile: MediaFileDocument, rewriteFile: MediaFileDocument): MediaFileDocument {
    // When updating File document, use legacy data for all the mutable data,
    // while preserving all other data from the rewrite copy.
    return rewriteFile.copy(
      albumId = legacyFile.albumId,
      originalOrientation = legacyFile.originalOrientation,
      importedAt = legacyFile.importedAt,
      backupState = legacyFile.backupState,
      isInTrash = legacyFile.isInTrash,
      movedToTrashAt = legacyFile.movedToTrashAt,
      rotation = legacyFile.rotation
    )
  }

}
