/*
 * Moves a legacy manifest's content into a MediaManifest and repairs the result, with migrate() as
 * the entry point. While neither the pre-manifest flag nor the messagepack flag is set, it tries a
 * msgpack import and falls back to enqueueing export queries; after a msgpack import it also fixes
 * mime types and restores originals. Once either flag is set, it instead merges album order from
 * the legacy manifest, fixes mime types, restores originals, removes duplicate blobs and may start
 * a cloud sync. Progress is kept in LocalManifestStore flags keyed by the manifest id, and bulk
 * edits run under manifest.lock inside a beginUpdate/endUpdate pair.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import com.galtetor.app.migration.manifests.msgpack.ManifestConverter
import com.galtetor.app.service.ImportExportService
import io.reactivex.Completable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.max

object LegacyMigrator {
    /**
     * Copies a record's original from the legacy backup folder when no local original exists yet,
     * retrying on I/O errors.
     */
    fun restoreFromLegacyFile(manifestId: ManifestId, mediaRecord: MediaRecord) {
        val fileSeparator = File.separator
        // Legacy backups are split into folders by the first two hash characters, so hash "abcdef"
        // gives "/ab/abcdef" under the legacy backup folder. A hash shorter than two characters
        // would make substring throw; hasOriginalBackup filters such records out before
        // restoreOriginals calls this.
        val legacyRelPath = "$fileSeparator${mediaRecord.hash.substring(0, 2)}$fileSeparator${mediaRecord.hash}"
        val originalRestoreFile = File(manifestId.getLegacyBackupFile(), legacyRelPath)
        val encryptedOriginalFile = File(mediaRecord.blobFile, "ORIGINAL")
        // Nothing happens if the encrypted original is already a file or the legacy copy is
        // missing, so an existing original is never overwritten.
        if (!encryptedOriginalFile.isFile && originalRestoreFile.isFile) {
            try {
                // Up to three attempts; only an IOException is retried.
                var attempt = 0
                while (true) {
                    try {
                        FileInputStream(originalRestoreFile).use { stream ->
                            if (!AtomicFiles.writeStream(encryptedOriginalFile, stream)) {
                                // A false result from AtomicFiles.writeStream is turned into an
                                // IOException, so it is retried like a read or write failure.
                                throw IOException("Backup restoration failed")
                            }
                        }
                        // Leaves the loop after the first write that succeeds.
                        break
                    } catch (e: IOException) {
                        // attempt counts failures; the third IOException is rethrown to the outer
                        // catch instead of looping again.
                        if (++attempt >= 3) throw e
                    }
                }
            } catch (t: Throwable) {
                // Every failure, including exhausted retries, is only logged, so one bad file does
                // not end the caller's stream of restores.
                ErrorLogger.d("Unable to restore file from legacy backup")
            }
        }
    }

    /**
     * Picks records for restoreOriginals: the hash needs at least two characters for the path
     * built in restoreFromLegacyFile, and the mipmap must still lack an ORIGINAL file.
     */
    private fun hasOriginalBackup(mediaRecord: MediaRecord): Boolean {
        return (mediaRecord.hash.length >= 2) &&
                !mediaRecord.getOrCreateMipmap().getFile(FileKind.ORIGINAL).exists()
    }

    private fun isValidBlob(mediaRecord: MediaRecord): Boolean {
        return MimeTypes.isValid(mediaRecord.mimetype)
    }

    /**
     * Missing or empty originals are skipped; otherwise the content is decrypted with App.key and
     * sniffed, and the result replaces the stored mimetype.
     */
    private fun fixMimeType(record: MediaRecord) {
        val original = record.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
        if (original.exists() && original.length() > 0) {
            try {
                StreamFactory.openEncryptedInput(original, App.key).use { stream ->
                    val mimeType = MimeSniffer.detectStreamMimeType(stream)
                    record.mimetype = mimeType
                }
            } catch (e: Exception) {
                // A decode or sniff failure is logged at verbose level and leaves the record's
                // mimetype unchanged.
                ErrorLogger.v(e, "Couldn't decode mimetype")
            }
        }
    }

    /**
     * Any album with two or more blob ids is a candidate; removeDuplicateBlobs decides whether any
     * of them share a hash.
     */
    private fun hasDuplicateRecords(albumRecord: AlbumRecord): Boolean {
        return albumRecord.blobRecordIds.size > 1
    }

    /**
     * Each call does only one of two things. If any resolved blob has a hash shorter than three
     * characters, only those blobs are removed. Otherwise blobs are grouped by hash and all but
     * one per group are removed.
     */
    private fun removeDuplicateBlobs(manifest: MediaManifest, albumRecord: AlbumRecord) {
        try {
            val albumIds = mutableListOf<String>()
            val blobRecords = mutableListOf<MediaRecord>()
            val duplicateBlobRecords = mutableListOf<MediaRecord>()
            // First collect all valid blob records
            albumRecord.blobRecordIds.forEach { blobId ->
                val blobRecord = manifest.getRecordById(blobId) as MediaRecord?
                if (blobRecord != null) {
                    albumIds.add(blobId)
                    if (blobRecord.hash.length < 3) {
                        // Hash is too short to group by, so the record is removed
                        duplicateBlobRecords.add(blobRecord)
                    } else {
                        blobRecords.add(blobRecord)
                    }
                }
            }
            // With no blob that has a usable hash, the album is left untouched, even if short-hash
            // records were found.
            if (blobRecords.isEmpty()) {
                return
            }
            if (duplicateBlobRecords.isNotEmpty()) {
                // Remove the records with short hashes and update the album
                duplicateBlobRecords.forEach { record ->
                    manifest.removeRecord(record)
                    albumIds.remove(record.id)
                }
                // albumIds holds only ids that resolved to a record, so writing it back also drops
                // ids without a record.
                albumRecord.blobRecordIds = albumIds
                return
            }
            // Per hash: keep the record whose id ends with ":100", else the oldest; remove the rest
            var needFixing = false
            // Example: A (id "x:100", created 5) and B (created 1) share a hash, and C has its
            // own. A is kept for its ":100" suffix even though B is older, B is removed, and C
            // stays because it is alone in its group.
            blobRecords.groupBy { record -> record.hash }
                .values.forEach { duplicates ->
                    val recordToKeep: MediaRecord? = duplicates.firstOrNull { r -> r.id.endsWith(":100") }
                        ?: duplicates.minByOrNull { r -> r.createdTime }
                    if (recordToKeep == null) {
                        return@forEach
                    }
                    duplicates.forEach { duplicate ->
                        if (duplicate.id != recordToKeep.id) {
                            manifest.removeRecord(duplicate)
                            albumIds.remove(duplicate.id)
                            needFixing = true
                        }
                    }
                }
            // The album is rewritten only when something was removed, so ids without records
            // survive a pass that removes nothing.
            if (needFixing) {
                // Fix up the album record
                albumRecord.blobRecordIds = albumIds
            }
        } catch (e: Exception) {
            // The exception is only logged; records already removed from the manifest before it
            // was thrown stay removed.
            ErrorLogger.error(e, "error fixing duplicate blob")
        }
    }

    /**
     * Called from restoreOriginals once its record stream completes.
     */
    private fun markSettingDone(settings: LocalManifestStore, manifestId: ManifestId) {
        settings.setSettingDone(manifestId.id, true)
    }

    @SuppressLint("CheckResult")
    fun syncManifestToCloud(manifestId: ManifestId, settings: LocalManifestStore, manifest: MediaManifest) {
        // Runs only for the PHOTOS flavor and a manifest not yet flagged as cloud-synced, and only
        // when sync is enabled in the account's manifestV2 settings record.
        if (AppBrand.brand == AppFlavor.PHOTOS && !settings.isCloudSynced(manifestId.id)) {
            if (App.accountStore.accountManifests.manifestV2.settingsRecord.isSyncEnabled) {
                // manifest.sync() runs on the network scheduler. The returned Disposable is
                // dropped, and errors are only logged.
                Completable.fromAction { manifest.sync() }
                    .subscribeOn(SchedulerProvider.network())
                    .subscribeBy(
                        onError = ErrorLogger::d
                    )
            }
        }
    }

    fun fixBlobMimeTypes(manifestId: ManifestId, settings: LocalManifestStore, manifest: MediaManifest) {
        // The filter-applied flag makes later calls return at once.
        if (settings.isFilterApplied(manifestId.id)) {
            return
        }
        // The finally closes the update even if subscribing throws, so beginUpdate is never left
        // without its endUpdate.
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10000)
            try {
                manifest.recordsObservable
                    .ofType(MediaRecord::class.java)
                    .filter { !isValidBlob(it) }
                    .subscribe { fixMimeType(it) }
            } finally {
                manifest.endUpdate(null)
            }
        }
        // This flag is set only after the block finishes without throwing, so a failed pass is
        // tried again on the next migrate.
        settings.setFilterApplied(manifestId.id, true)
    }

    @SuppressLint("CheckResult")
    fun fixDuplicateBlobs(manifest: MediaManifest) {
        // Subscribes without a scheduler and drops the Disposable. Each album with more than one
        // blob id goes through removeDuplicateBlobs.
        manifest.recordsObservable
            .ofType(AlbumRecord::class.java)
            .filter { hasDuplicateRecords(it) }
            .subscribeBy { record ->
                removeDuplicateBlobs(manifest, record)
            }
    }

    fun migrate(manifest: MediaManifest) {
        // Returns silently when no ManifestId matches or there is no legacy app manifest.
        val manifestId = ManifestId.find(manifest.manifestId) ?: return
        if (manifestId.getLegacyAppManifest() == null) {
            return
        }
        ErrorLogger.info("migrating " + manifest.manifestId)
        val settings = LocalManifestStore(App.context)
        // First-run branch: neither import flag is set yet.
        if (!settings.isPreManifestDone(manifestId.id) && !settings.isMessagepackDone(manifestId.id)) {
            // The msgpack import is tried first; if it returns false, the export-query import is
            // tried next.
            if (settings.isPreManifestDone(manifestId.id) || !tryImportMsgpack(manifestId, settings, manifest)) {
                if (settings.isMessagepackDone(manifestId.id) || !tryImportExportRecords(manifestId, settings)) {
                    try {
                        // Reached only when neither import succeeded. An IOException from these
                        // checks is logged and leaves every flag unset.
                        if (!manifestId.getLegacyAppManifest()!!.exists() && !manifestId.getLegacyBackupManifest()!!.exists()) {
                            // No legacy manifest files exist, so mark all the migration steps as done
                            settings.setManifestImported(manifestId.id, true)
                            settings.setSettingDone(manifestId.id, true)
                            settings.setRestoreDone(manifestId.id, true)
                            settings.setMergeStarted(manifestId.id, true)
                        }
                        return
                    } catch (e: IOException) {
                        ErrorLogger.error(e, "error reading legacy manifest")
                        return
                    }
                }
                // Once export queries are enqueued, this call stops without any of the repair
                // steps.
                return
            }
            // After a msgpack import, only mime types and originals are repaired here; merge,
            // duplicate removal and sync run only in the branch below.
            fixBlobMimeTypes(manifestId, settings, manifest)
            restoreOriginals(manifestId, settings, manifest)
            return
        }
        // Reached once an import flag is set. An empty manifest is reported as a load failure
        // together with the app manifest path, and no further steps run.
        if (manifest.recordCount <= 0) {
            App.appConfig.track(
                AnalyticsEvents.sysLoadManifestFailure, "location" to manifestId.getAppManifestFile().toString()
            )
            return
        }
        // restoreOriginals and syncManifestToCloud subscribe on schedulers and return, so their
        // work may continue after migrate returns.
        mergeManifestEntries(manifestId, settings, manifest)
        fixBlobMimeTypes(manifestId, settings, manifest)
        restoreOriginals(manifestId, settings, manifest)
        fixDuplicateBlobs(manifest)
        syncManifestToCloud(manifestId, settings, manifest)
    }

    /**
     * Reads the legacy app manifest and falls back to the backup manifest only when that read
     * returns null; an empty list is imported as it is. manifestFile ends up naming the file whose
     * records were used, for the analytics event.
     */
    fun tryImportMsgpack(manifestId: ManifestId, settings: LocalManifestStore, manifest: MediaManifest): Boolean {
        var manifestFile: File? = manifestId.getLegacyAppManifest()
        var records = ManifestConverter.readManifest(manifestFile)
        if (records == null) {
            manifestFile = manifestId.getLegacyBackupManifest()
            records = ManifestConverter.readManifest(manifestFile)
        }
        if (records == null) {
            return false
        }
        // The records go in under the manifest lock through addRecordsToManifest before the import
        // and merge-started flags are set.
        addRecordsToManifest(manifest, records)
        settings.setManifestImported(manifestId.id, true)
        settings.setMergeStarted(manifestId.id, true)
        App.appConfig.track(
            AnalyticsEvents.messagepackMigration,
            "item count" to records.size,
            "location" to manifestFile
        )
        return true
    }

    /**
     * Builds export queries from the legacy app file. An empty list returns false without touching
     * settings or enqueueing anything.
     */
    fun tryImportExportRecords(manifestId: ManifestId, settings: LocalManifestStore): Boolean {
        val queries = ExportQueries.itemsFor(manifestId.id, manifestId.getLegacyAppFile())
        if (queries.isEmpty()) {
            return false
        }
        // Enqueue the task in the ImportExportService
        ImportExportService.enqueueTasks(queries)
        // The flags are set once the tasks are enqueued; this method does not observe their
        // outcome.
        settings.setExportImported(manifestId.id, true)
        settings.setMergeStarted(manifestId.id, true)
        App.appConfig.track(
            AnalyticsEvents.preManifestMigration,
            "item count" to queries.size,
            "location" to manifestId.getLegacyAppFile()
        )
        return true
    }

    @SuppressLint("CheckResult")
    fun restoreOriginals(manifestId: ManifestId, settings: LocalManifestStore, manifest: MediaManifest) {
        // Runs on the disk scheduler. restoreFromLegacyFile catches its own failures, so one
        // record cannot end the stream, and markSettingDone runs only after the stream completes.
        if (AppBrand.brand == AppFlavor.PHOTOS && !settings.isRestoreDone(manifestId.id)) {
            // Restore originals that exist in the legacy backup
            manifest.recordsObservable
                .ofType(MediaRecord::class.java)
                .filter { hasOriginalBackup(it) }
                .doOnComplete { markSettingDone(settings, manifestId) }
                .subscribeOn(SchedulerProvider.disk())
                .subscribeBy { record -> restoreFromLegacyFile(manifestId, record) }
        }
    }

    /**
     * Copies album order from the legacy manifest onto matching albums, then moves the unmatched
     * albums behind them, one location group at a time.
     */
    fun mergeManifestEntries(manifestId: ManifestId, settings: LocalManifestStore, manifest: MediaManifest) {
        // The merge-started flag is set before anything is read, so it stays set even when nothing
        // is merged.
        if (settings.isMergeDone(manifestId.id)) {
            return
        }
        // Fall back to the backup manifest if the app manifest has no records
        settings.setMergeStarted(manifestId.id, true)
        var oldRecords = ManifestConverter.readManifest(manifestId.getLegacyAppManifest())
        if (oldRecords.isNullOrEmpty()) {
            oldRecords = ManifestConverter.readManifest(manifestId.getLegacyBackupManifest())
        }
        if (oldRecords.isNullOrEmpty()) {
            return
        }
        val nonNullRecords = oldRecords!!
        var mainFolderId: String? = null
        // Legacy albums are indexed by id for the lookup below.
        val localAlbums = HashMap<String, AlbumRecord?>(nonNullRecords.size)
        for (oldRecord: FieldRecord in nonNullRecords) {
            if (oldRecord is AlbumRecord) {
                localAlbums[oldRecord.id] = oldRecord
            } else if (oldRecord is FolderRecord && oldRecord.name == FolderType.MAIN.key) {
                // If several legacy folders carry the main folder's name, the last one seen wins.
                mainFolderId = oldRecord.id
            }
        }
        // Without the main folder in the read manifest there is nothing to merge
        if (mainFolderId == null) {
            return
        }
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10000)
            try {
                // blockingGet waits for the location groups while the lock is held; each value is
                // one group that is merged and renumbered on its own.
                for (albums in manifest.getFilesByLocation().blockingGet().values) {
                    var newOrder: Long = 0
                    val unmergedAlbums = ArrayList<AlbumRecord>()
                    for (albumRecord in albums) {
                        val oldAlbum = localAlbums[albumRecord.id]
                        // An album matches when its legacy copy has the same location, or when it
                        // now sits in MAIN and its legacy copy sat in the legacy main folder.
                        if (oldAlbum != null && (albumRecord.location == oldAlbum.location
                                    || (albumRecord.location == FolderType.MAIN.id && oldAlbum.location == mainFolderId))
                        ) {
                            // Take the order from the recovered manifest
                            if (oldAlbum.order != albumRecord.order) {
                                albumRecord.order = oldAlbum.order
                                // newOrder holds the highest order taken over; an album whose
                                // order already matched leaves it unchanged.
                                newOrder = max(newOrder, albumRecord.order)
                            }
                        } else {
                            unmergedAlbums.add(albumRecord)
                        }
                    }
                    // Example: adopted orders 3 and 7 give newOrder 7, so an unmatched album with
                    // order 2 becomes 9.
                    for (unmergedAlbum in unmergedAlbums) {
                        // Move unmerged albums after the highest merged order
                        unmergedAlbum.order += newOrder
                    }
                    // Renumbering covers every album in the group, matched or not.
                    ManifestConverter.renumberFiles(albums)
                }
            } finally {
                manifest.endUpdate(null)
            }
        }
    }

    fun addRecordsToManifest(manifest: MediaManifest, records: List<FieldRecord>) {
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10000)
            try {
                // Looked up once before the loop, so only a main folder already in the manifest
                // blocks legacy main folder records; without one, every such record is added.
                val mainFolder = manifest.getRecordById(FolderType.MAIN.id) as FolderRecord?
                records.forEach { record ->
                    if (mainFolder != null &&
                        record is FolderRecord &&
                        record.name == FolderType.MAIN.key
                    ) {
                        // Main folder already exists, don't add another
                        return@forEach
                    }
                    manifest.addRecord(record, null)
                }
            } finally {
                manifest.endUpdate(null)
            }
        }
    }
}
