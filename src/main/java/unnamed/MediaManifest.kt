/*
 * Extends StorageManifest with upkeep passes that run once the manifest loads, plus factories that
 * build it for a given ManifestId. onManifestLoaded migrates legacy data, makes sure the special
 * albums exist, then repairs, re-owns, prunes and fills in records before it starts file sync.
 * Record changes are wrapped in synchronized(lock) with paired beginUpdate and endUpdate calls.
 * getOrCreateAlbum is the shared path for creating special folders. Both factories read records
 * through a BackupManifestStore, and a ManifestSyncer2 network connector is attached only when the
 * current account has a verified email.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.IOException

/**
 * fileSyncManager defaults to the session's manager. createLocalManifest passes null, which turns
 * reuploadFileHashes, enqueueReverification and the final sync start into no-ops.
 */
class MediaManifest(diskIO: RecordStore2?, networkIO: ChangeApplier?,
                    trackingId: String, manifestId: String,
                    root: File, val fileSyncManager: FileSyncManager? = App.session.fileSyncManager) :
    StorageManifest(diskIO, networkIO, trackingId, manifestId, root, fileSyncManager) {
    /**
     * Read only for the per-manifest done flags that decide whether hash re-upload and
     * reverification are enqueued.
     */
    val uploadPolicy = LocalManifestStore(App.instance)

    @WorkerThread
    fun removeExternalManifest() {
        // Copying the inherited property into a local val lets the `is` check smart-cast it.
        val manifestStore = manifestStore
        if (manifestStore is BackupManifestStore) {
            if (manifestStore.deleteExternalBackup())
                ErrorLogger.log("Removed external backup manifest file for $manifestId")
        }
    }

    @SuppressLint("CheckResult")
    fun reuploadRecords() {
        // Runs only for the PRIMARY and FAKE manifests. An item is picked when its owner is blank,
        // or when it belongs to someone else and our trackingId is set. With trackingId "" only
        // blank-owner items qualify. The list is collected in full before applyTrackingId touches
        // any item.
        if (manifestId == ManifestId.PRIMARY.id || manifestId == ManifestId.FAKE.id) {
            recordsObservable.ofType(SyncableItem::class.java)
                .filter { item ->
                    item.owner.isNullOrBlank()
                            || (trackingId.isNotBlank() && item.owner != trackingId)
                }
                .toList()
                .blockingGet().forEach {
                    applyTrackingId(it)
                }
        }
    }

    /**
     * Repairs album records whose location id matches no record. A special-folder id gets that
     * folder recreated under the same id, so the record keeps its location. Any other id is
     * repointed to FolderType.MAIN's id. Each move is reported through logLocationMove.
     */
    fun repairRecordLocations() {
        recordsObservable.ofType(AlbumRecord::class.java).toList().blockingGet().forEach { record ->
            if (getRecordById<FieldRecord>(record.location) == null) {
                val folderType = FolderType.fromId(record.location)
                if (folderType != null) {
                    ErrorLogger.logFormat("Record has missing special folder as location, creating album %s: %s", folderType, record)
                    logLocationMove(record.location, folderType)
                    getOrCreateAlbum(folderType)
                } else {
                    ErrorLogger.logFormat("Record has invalid location, moving to main folder: %s", record)
                    logLocationMove(record.location, FolderType.MAIN)
                    record.location = FolderType.MAIN.id
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun deleteEmptyAlbums() {
        // Only empty browser albums are removed
        recordsObservable.ofType(FolderRecord::class.java)
                .filter { folder -> folder.name == ".browser" }
                .filter { folder -> Album.loadAlbum(folder).totalCount == 0 }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.main())
                .subscribeBy(onError = ErrorLogReference(ErrorLogger), onNext = { folder ->
                    val manifest = folder.state as MediaManifest
                    synchronized(manifest.lock) {
                        // endUpdate sits in finally so the update is always closed and stays
                        // paired with beginUpdate, even if removeRecord throws.
                        manifest.beginUpdate(true, 10033)
                        try {
                            folder.state.removeRecord(folder.id)
                        } finally {
                            manifest.endUpdate(null)
                        }
                    }
                })
    }

    /**
     * Skips every manifest whose id is listed in ManifestId. For other manifests it gathers the
     * ids of shared-vault users in state LEFT. It then marks as changed each album record owned by
     * one of those users, unless the owner is our own trackingId.
     */
    fun enqueueOrphanRecords() {
        if (ManifestId.contains(manifestId)) {
            return
        }
        val leftUserIds = recordsObservable.ofType(SharedVaultUser::class.java)
                .filter { sharedVaultUserRecord -> sharedVaultUserRecord.activeState == SharedVaultUser.ActiveState.LEFT }
                .map { sharedVaultUserRecord -> sharedVaultUserRecord.id }
                .toList()
                .blockingGet()
                .toSet()

        recordsObservable.ofType(AlbumRecord::class.java)
                .filter { record -> record.owner != trackingId && leftUserIds.contains(record.owner) }
                .blockingForEach { record -> markRecordChanged(record) }
    }

    /**
     * Returns without work when there is no fileSyncManager or when the policy already records the
     * re-upload for this manifest. Otherwise it subscribes to the enqueue and only logs the
     * result. This method never sets the done flag.
     */
    @SuppressLint("CheckResult")
    fun reuploadFileHashes() {
        val fileSyncManager = fileSyncManager ?: return

        if (uploadPolicy.isHashReuploadDone(manifestId)) {
            ErrorLogger.log("No need to reupload file hashes for $manifestId")
            return
        }

        fileSyncManager.reuploadHashes(manifestId)
                .subscribeOn(SchedulerProvider.main())
                .subscribeBy( onError = {
                    ErrorLogger.log("File hash re-upload enqueue error $manifestId")
                }, onComplete = {
                    ErrorLogger.log("File hash re-upload enqueued for $manifestId")
                })
    }

    /**
     * Uses the same guard-then-subscribe pattern as reuploadFileHashes, here with the reverify
     * flag and improvedReverify.
     */
    @SuppressLint("CheckResult")
    fun enqueueReverification() {
        val fileSyncManager = fileSyncManager ?: return

        if (uploadPolicy.isReverifyDone(manifestId)) {
            ErrorLogger.log("No need for improved reverification for $manifestId")
            return
        }

        fileSyncManager.improvedReverify(manifestId)
                .subscribeOn(SchedulerProvider.main())
                .subscribeBy( onError = {
                    ErrorLogger.log("Improved reverification enqueue error $manifestId")
                }, onComplete = {
                    ErrorLogger.log("Improved reverification enqueued for $manifestId")
                })
    }

    /**
     * The FAKE manifest gets the secondary main and trash albums, and every other manifest gets
     * the regular pair. These are created before the repair passes so that records pointing at
     * them already resolve. Sync starts only after all passes have run.
     */
    override fun onManifestLoaded() {
        super.onManifestLoaded()
        LegacyMigrator.migrate(this)
        if (manifestId == ManifestId.FAKE.id) {
            getOrCreateAlbum(FolderType.SECONDARY_MAIN)
            getOrCreateAlbum(FolderType.SECONDARY_TRASH)
        } else {
            getOrCreateAlbum(FolderType.MAIN)
            getOrCreateAlbum(FolderType.TRASH)
        }
        enqueueOrphanRecords()
        mergeDuplicateFolders()
        repairRecordLocations()
        fillMissingDimensions()
        reuploadRecords()
        deleteEmptyAlbums()
        reuploadFileHashes()
        enqueueReverification()
        fileSyncManager?.startManifestSync(manifestId)
    }

    /**
     * Picks media records with a size of 0 or less, and videos whose width times height is 0 or
     * less. For example, a 0x1080 video gives 0 and is picked. Only records whose original file
     * exists and is non-empty get updated.
     */
    @SuppressLint("CheckResult")
    fun fillMissingDimensions() {
        recordsObservable.ofType(MediaRecord::class.java)
            .filter { record ->
                (record.size <= 0)
                        || (MimeTypes.isVideo(record.mimetype)
                        && (record.widthInPixels * record.heightInPixels <= 0))
            }
            .subscribeBy(onNext = { record ->
                val file = record.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
                if (file.exists() && file.length() != 0L) {
                    if (record.size <= 0) {
                        record.size = KeySizes.contentLength(file)
                    }
                    /**
                     * Bounds are read only for non-image types, and only when one dimension is
                     * still missing. The bounds come from the decrypted stream of the original
                     * file. On an IOException the record keeps its old values.
                     */
                    if (!MimeTypes.isImage(record.mimetype)) {
                        if (record.widthInPixels <= 0 || record.heightInPixels <= 0) {
                            try {
                                StreamFactory.openEncryptedInput(file, App.key).use {
                                    val rect = Bitmaps.readBounds(it)
                                    record.widthInPixels = rect.width()
                                    record.heightInPixels = rect.height()
                                }
                            } catch (e: IOException) {
                                ErrorLogger.logError(e, "Couldn't decode dimensions")
                            }

                        }
                    }
                }
            })
    }

    /**
     * Sends one analytics event, with the old and new location as labelled pairs.
     */
    fun logLocationMove(originalLocation: Any?, newLocation: Any?) {
        App.appConfig.track(AnalyticsEvents.sysOrphanFileRecovery,
            "original location" to originalLocation,
            "new location" to newLocation)
    }

    /**
     * Holds the lock across one update, and endUpdate runs in finally even on the early return. An
     * existing record with the album's id only has its specialType refreshed. If that record is
     * not a FolderRecord, the cast throws.
     */
    fun getOrCreateAlbum(album: FolderType): FolderRecord {
        synchronized(lock) {
            beginUpdate(true, 10026)
            try {
                var folder = getRecordById<FieldRecord>(album.id) as FolderRecord?
                if (folder != null) {
                    folder.specialType = album
                    return folder
                }
                folder = FolderRecord()
                folder.refresh()
                folder.id = album.id
                // For MAIN and TRASH, the first folder whose name matches album.key, ignoring
                // case, has its records moved and its values copied into the new folder. The id is
                // then set again so the new folder keeps album.id whatever the copied values hold.
                if (album == FolderType.MAIN || album == FolderType.TRASH) {
                    val oldMainAlbum = recordsObservable.ofType(FolderRecord::class.java)
                            .filter { candidate -> candidate.name.equals(album.key, ignoreCase = true) }
                            .blockingFirst(null)
                    if (oldMainAlbum != null) {
                        moveAllRecords(oldMainAlbum, folder, false)
                        folder.applyValues(oldMainAlbum.getValues(false))
                        folder.id = album.id
                    }
                }
                folder.name = album.key
                folder.specialType = album
                folder.syncable = true
                addRecord(folder)
                return folder
            } finally {
                endUpdate(null)
            }
        }
    }

    companion object {
        @WorkerThread
        fun createLocalManifest(type: ManifestId): MediaManifest {
            val manifestDir = type.getManifestDirectory()
            val localIO = BackupManifestStore(type.getAppManifestFile(),
                    type.getManifestFile(),
                    type.getBackupManifestFile(), StorageManifest.recordFactory,
                    RecordDataCodec)
            val trackingId = App.accountStore.accounts.current().blockingGet().unsyncedRecord.trackingId
            if (trackingId.isBlank()) {
                throw IllegalStateException("Missing tracking ID when accessing " + type.id + " manifest")
            }
            return MediaManifest(localIO, null, trackingId, type.id, manifestDir, null)
        }

        /**
         * An account without a verified email gets a local-only manifest that still uses the
         * default fileSyncManager.
         */
        fun createManifest(type: ManifestId): MediaManifest {
            val manifestDir = type.getManifestDirectory()
            val localIO = BackupManifestStore(type.getAppManifestFile(),
                    type.getManifestFile(),
                    type.getBackupManifestFile(), StorageManifest.recordFactory,
                    RecordDataCodec)
            val account = App.accountStore.accounts.current().blockingGet()
            if (!AccountPolicy.hasVerifiedEmail(account)) {
                val noAccountTrackingId = account.unsyncedRecord.trackingId
                return MediaManifest(localIO, null, noAccountTrackingId, type.id, manifestDir)
            }

            // The lambda is evaluated each time it is called, so later changes to settings or
            // policy take effect. PRIMARY also needs canSyncAll, and FAKE needs canSyncLimited.
            val allowSync: () -> Boolean = when(type) {
                ManifestId.PRIMARY -> {
                    { account.settingsRecord.isSyncEnabled && AccountPolicy.canSyncAll(account) }
                }
                ManifestId.FAKE -> {
                    { account.settingsRecord.isSyncEnabled && AccountPolicy.canSyncLimited(account) }
                }
                else -> {
                    { account.settingsRecord.isSyncEnabled }
                }
            }

            if (ErrorLogger.loggerCount() > 0) {
                ErrorLogger.debug(null, "Creating a new MediaManifest#StorageManifestNetworkIO instance and creating/loading an accompanying SQLite DB")
            }

            // Each manifest type has its own SQLite event database, for example "manifest_" plus
            // type.id plus ".db".
            val connector = ManifestSyncer2(EventRepository("manifest_" + type.id + ".db"),
                    App.accountStore.timeKeeper,
                    type.id,
                    StorageManifest.recordFactory,
                    account.unsyncedRecord.applicationId,
                    account.createAccountAuth(),
                    RecordDataCodec,
                    App.httpClient,
                    allowSync)

            return MediaManifest(localIO, connector, account.unsyncedRecord.trackingId, type.id, manifestDir)
        }
    }
}
