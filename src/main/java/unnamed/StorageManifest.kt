/*
 * Keeps one storage manifest's records and offers the operations on them: counting, grouping,
 * creating and merging folders, importing and moving files, and queueing uploads. Reads go through
 * recordsObservable, which drops records that isValidRecord rejects, while getUnfilteredRecords
 * gives every stored record. Each write runs under lock between beginUpdate and endUpdate, with
 * endUpdate in a finally block so it also runs on an early return or a throw. At construction,
 * init links a ManifestSyncer store back to this manifest and starts the streams that delete the
 * files of removed blobs, pass blobs to fileSyncManager and push progress values.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * trackingId is written as the owner of SyncableItem records. A blank trackingId leaves owners
 * untouched.
 */
open class StorageManifest(
    final override val manifestStore: RecordStore2?,
    final override val changeSetStore: ChangeApplier?,
    val trackingId: String,
    val manifestId: String,
    val root: File,
    private val fileSyncManager: FileSyncManager?
) : AccountSession() {

    /**
     * Fed by the syncer's syncRequests in init when changeSetStore is a ManifestSyncer.
     */
    private val syncObs = PublishRelay.create<Unit>()
    /**
     * Starts at 1, so a new observer gets a value at once. Every later value pushed by
     * subscribeToStreams is also 1.
     */
    private val mediaUploadProgressData = BehaviorSubject.createDefault(1).toSerialized()
    /**
     * When changeSetStore is a ManifestSyncer, it is given this manifest and its sync requests are
     * forwarded into syncObs.
     */
    init {
        (changeSetStore as? ManifestSyncer)?.run {
            manifest = this@StorageManifest
            syncRequests.subscribe(syncObs)
        }
        // Runs last in init, after the syncer link is set up, so every stream is subscribed from
        // the moment the object exists.
        subscribeToStreams()
    }

    /**
     * Only records that pass isValidRecord are emitted. Every filtered query below (counts,
     * folders, stats, sizes) goes through this.
     */
    override val recordsObservable: Observable<FieldRecord>
        get() = super.recordsObservable.filter { record -> isValidRecord(record) }

    /**
     * Skips the validity filter and emits records that recordsObservable would hide.
     */
    fun getUnfilteredRecords(): Observable<FieldRecord> = super.recordsObservable

    /** The manifest's id; its vault metadata record (a MediaEvent) is stored under the same id. */
    fun manifestId(): String = manifestId

    /**
     * Returns the same value as manifestId().
     */
    fun metadataId(): String = manifestId

    /**
     * Hands out a serialized view of the progress subject.
     */
    fun observeMediaUploadProgress(): Observable<Int> = mediaUploadProgressData.serialize()

    /**
     * Blocks the calling thread until every valid AlbumRecord has been counted.
     */
    fun getFileCount(): Int {
        val albums = recordsObservable.ofType(AlbumRecord::class.java)
        return albums.count().blockingGet().toInt()
    }

    /**
     * Builds its groups from the validity-filtered records.
     */
    fun getFilesByLocation(): Single<out Map<String, List<AlbumRecord>>> =
        groupFilesByLocation(recordsObservable)

    /**
     * Unlike addRecord, this overwrites an owner that is already set, as long as trackingId is not
     * blank.
     */
    fun applyTrackingId(record: SyncableItem) {
        if (trackingId.isBlank()) return
        record.owner = trackingId
    }

    /**
     * Compares names ignoring case and returns the first match in stream order. Returns null when
     * no folder matches, because blockingFirst falls back to its default.
     */
    fun findFolder(name: String): FolderRecord? {
        return recordsObservable
            .ofType(FolderRecord::class.java)
            .filter { folder -> folder.name.equals(name, ignoreCase = true) }
            .blockingFirst(null)
    }

    fun createFolder(name: String): FolderRecord? {
        synchronized(lock) {
            var result: FolderRecord? = null
            // The early null return below still reaches endUpdate through the finally block.
            beginUpdate(true, 10026)
            try {
                // The name check and the add happen under lock, so two callers cannot both
                // create the same name. Returns null when a folder exists whose name matches
                // ignoring case.
                val existingFolder = findFolder(name)
                if (existingFolder != null) {
                    return null
                }
                result = FolderRecord().apply {
                    regenerateId()
                    this.name = name
                    addRecord(this)
                }
            } finally {
                endUpdate(null)
            }
            return result
        }
    }

    /**
     * combineLatest calls the combiner once per album with the same mutable stats object, so each
     * call adds to the running totals. Example: three syncable albums and one other give (3, 1).
     * With no albums, the default (0, 0) is returned.
     */
    open fun getStats(): Single<StorageManifestStats> {
        val initial = Observable.just(StorageManifestStats(0, 0))
        val albums = recordsObservable.ofType(AlbumRecord::class.java)
        return Observables.combineLatest(initial, albums) { stats, record -> stats.add(record) }
            .last(StorageManifestStats(0, 0))
    }

    /**
     * Counts valid albums whose syncable flag is set. The work is subscribed on the background
     * scheduler.
     */
    open fun countUploaded(): Single<Int> {
        return recordsObservable
            .ofType(AlbumRecord::class.java)
            .filter { it.syncable }
            .count()
            .map(Long::toInt)
            .subscribeOn(Schedulers2.background())
    }

    /**
     * The complement of countUploaded: valid albums whose syncable flag is not set.
     */
    open fun countNonUploaded(): Single<Int> {
        return recordsObservable
            .ofType(AlbumRecord::class.java)
            .filter { !it.syncable }
            .count()
            .map(Long::toInt)
            .subscribeOn(Schedulers2.background())
    }

    @SuppressLint("CheckResult")
    fun queueFlaggedRecords() {
        // Every syncable valid record, albums and blobs alike, is added to one ChangeSet. collect
        // succeeds even with no matches, so sync is also called with an empty queue.
        recordsObservable
            .filter { record -> record.syncable }
            .collect({ ChangeSet().apply { reason = 10031 } }, ChangeSet::addRecord)
            .subscribeOn(Schedulers2.background())
            .subscribeBy(onSuccess = { queue ->
                sync(queue, false, App.cachedValue)
            })
    }

    /** Sums the sizes of uploaded blobs whose original file is not stored locally. */
    open fun getRemoteOnlySize(): Single<Long> {
        // A blob counts only when it is syncable and its ORIGINAL file is absent on disk. Example:
        // two such blobs of 100 and 250 bytes give 350.
        val filtered = recordsObservable
            .ofType(MediaRecord::class.java)
            .filter { blob: MediaRecord -> blob.syncable && !blob.getOrCreateMipmap().getFile(FileKind.ORIGINAL).exists() }
            .map { blob -> blob.size }

        // Reducing with a seed of 0 makes an empty stream return 0 rather than fail.
        return filtered.reduce(0L) { reduced, added -> reduced + added }
    }

    @SuppressLint("CheckResult")
    fun resyncUploadedFiles() {
        // A supplier, so collect gets a fresh ChangeSet for each subscription.
        val newQueue = { ChangeSet().apply { reason = 10035 } }
        val albums = recordsObservable.ofType(AlbumRecord::class.java)
        albums
            .filter { album: AlbumRecord -> album.syncable }
            .collect(newQueue, { queue: ChangeSet, album: AlbumRecord ->
                for (mediaRecord in album.getBlobRecords()) {
                    // Each blob gets a field change under key -32 with value true before its album
                    // does. isUnflaggedBlob reads the same key.
                    queue.recordFieldChange(mediaRecord, -32L, true, false)
                }
                queue.recordFieldChange(album, -32L, true, false)
            })
            .filter { queue: ChangeSet -> !queue.isEmpty() }
            .subscribeOn(Schedulers2.background())
            .subscribeBy(onSuccess = { queue ->
                (changeSetStore as? ManifestSyncer)?.applyChanges(queue, true, App.cachedValue)
            })
    }

    /** Merges folders that share a name into one folder. The main or trash folder is kept if it is among them,
     * otherwise the most recently modified one. */
    fun mergeDuplicateFolders() {
        val folderGroups = HashMap<String, MutableList<FolderRecord>>()
        for (folder in recordsObservable.ofType(FolderRecord::class.java).blockingIterable()) {
            // Groups use the exact name, so names that differ only in case stay in separate
            // groups, although createFolder treats them as equal.
            var folderGroup = folderGroups[folder.name]
            if (folderGroup == null) {
                folderGroup = ArrayList(1)
                folderGroups[folder.name] = folderGroup
            }
            folderGroup.add(folder)
        }
        for (folderGroup in folderGroups.values) {
            if (folderGroup.size > 1) {
                // either use the main album or trash as the primary record, otherwise the last modified folder
                val albumToKeep = folderGroup.firstOrNull { folder ->
                    folder.id == FolderType.TRASH.id || folder.id == FolderType.MAIN.id
                } ?: folderGroup.maxByOrNull { folder -> folder.modifiedTime } ?: continue
                // moveAllRecords moves each item into the kept folder, keeping its order, and then
                // removes the duplicate.
                for (folder in folderGroup) {
                    if (folder !== albumToKeep) {
                        moveAllRecords(folder, albumToKeep, false)
                    }
                }
            }
        }

        // Only for this manifest id: main's contents move into the secondary main folder and
        // trash's into the secondary trash. Groups are looked up by the FolderType keys as folder
        // names, from the map built before the merge above.
        if (manifestId == ManifestId.FAKE.id) {
            val main = folderGroups[FolderType.MAIN.key]?.firstOrNull()
            val secondary = folderGroups[FolderType.SECONDARY_MAIN.key]?.firstOrNull()
            if (main != null && secondary != null) {
                moveAllRecords(main, secondary, false)
            }
            val mainTrash = folderGroups[FolderType.TRASH.key]?.firstOrNull()
            val secondaryTrash = folderGroups[FolderType.SECONDARY_TRASH.key]?.firstOrNull()
            if (mainTrash != null && secondaryTrash != null) {
                moveAllRecords(mainTrash, secondaryTrash, false)
            }
        }
    }

    /**
     * Under lock, a record already contained is ignored, so adding twice is a no-op.
     */
    override fun addRecord(record: FieldRecord, pin: String?) {
        synchronized(lock) {
            if (contains(record)) {
                return
            }
            if (record is SyncableItem) {
                val itemTrackingId = record.owner
                // Fills the owner only when it is null or blank, so an existing owner is kept.
                // Compare applyTrackingId.
                if (itemTrackingId.isNullOrBlank() && trackingId.isNotBlank()) {
                    record.owner = trackingId
                }
            }
            super.addRecord(record, pin)
        }
    }

    /**
     * Removes a file's blobs, then its comments, then the file itself, all inside one update.
     */
    @SuppressLint("CheckResult")
    open fun removeFileRecord(fileRecord: AlbumRecord) {
        synchronized(lock) {
            beginUpdate(true, 10016)
            try {
                // delete all attached blobs
                val subRecordIds = fileRecord.blobRecordIds
                // When the file lists no blob ids, blobs are found by id prefix instead. Example:
                // a file with id abc matches blobs abc:0 and abc:1.
                if (subRecordIds.isNotEmpty()) {
                    subRecordIds.forEach { recordId ->
                        removeRecord(recordId)
                    }
                } else {
                    val sharedAlbumId = fileRecord.id + ":"
                    recordsObservable
                        .ofType(MediaRecord::class.java)
                        .filter { blob: MediaRecord -> blob.id.startsWith(sharedAlbumId) }
                        .subscribeBy(onNext = { blob: MediaRecord -> removeRecord(blob) })
                }
                //delete all attached records
                val recordIds = fileRecord.commentRecordIds
                // Comment records are removed by id after the blobs and before the file record.
                recordIds.forEach { recordId ->
                    removeRecord(recordId)
                }
                removeRecord(fileRecord)
            } finally {
                endUpdate(null)
            }
        }
    }

    /**
     * With reorder, items are appended after the target's highest order. Example: a max of 5 and
     * three items gives 6, 7, 8. Without reorder, each item keeps its own order. The source folder
     * is removed afterwards.
     */
    fun moveAllRecords(source: FolderRecord, target: FolderRecord, reorder: Boolean) {
        synchronized(lock) {
            beginUpdate(true, 10030)
            try {
                var updatedOrder = if (reorder) target.getMaxOrder() else 0L
                for (record in source.observeAlbumItems().blockingIterable()) {
                    updatedOrder += 1
                    // moveRecord changes nothing when the record is already in target, so such
                    // items keep their order.
                    moveRecord(record, target, if (reorder) updatedOrder else record.order)
                }

                // The source is removed even when it had no items.
                removeRecord(source)
            } finally {
                endUpdate(null)
            }
        }
    }

    /**
     * Creates an AlbumRecord with a MediaRecord for each of the source data entries and stores their files.
     *
     * @param location The location in the manifest tree to place the resulting AlbumRecord
     * @param originalName The name of the AlbumRecord
     * @param sourceData The source of the media files that will be used to build the AlbumRecord and its MediaRecords
     *
     * @throws IOException if a file could not be written; the created records are removed again
     * @throws IllegalStateException if the location does not exist in the manifest
     * @return AlbumRecord with records for each of the source data entries
     */
    @Throws(IOException::class)
    fun importFile(location: String, originalName: String, sourceData: List<SourceData>): AlbumRecord {
        // Fails with IllegalStateException before any record is created when location is not a
        // known record id.
        check(containsRecordId(location))

        val albumRecord = AlbumRecord()
        albumRecord.regenerateId()
        albumRecord.name = originalName
        albumRecord.location = location
        // Tracks every blob created so far, so a failed write can remove all of them.
        val mediaRecords = ArrayList<MediaRecord>()
        synchronized(lock) {
            beginUpdate(true, 10021)
            try {
                addRecord(albumRecord)
                for (mediaData in sourceData) {
                    val mediaRecord = MediaRecord()
                    mediaRecord.regenerateId()
                    if (mediaData.exifOrientation != null)
                        mediaRecord.exifOrientation = mediaData.exifOrientation
                    if (mediaData.heightInPixels != null)
                        mediaRecord.heightInPixels = mediaData.heightInPixels
                    if (mediaData.widthInPixels != null)
                        mediaRecord.widthInPixels = mediaData.widthInPixels
                    if (mediaData.spaceSaverDownloadTime != null)
                        mediaRecord.spaceSaverDownloadTime = mediaData.spaceSaverDownloadTime
                    if (mediaData.rewriteData != null)
                        // Applied once for every entry that carries rewrite data, always to the
                        // shared album record.
                        albumRecord.copyMissingData(mediaData.rewriteData)
                    mediaRecord.hash = mediaData.hash
                    // Files that isGaltetorFile accepts are sized with KeySizes.contentLength.
                    // Others use File.length.
                    mediaRecord.size = if (App.session.scopedStorageMigrationManager.isGaltetorFile(mediaData.original))
                        KeySizes.contentLength(mediaData.original)
                    else
                        mediaData.original.length()
                    mediaRecord.setMarked(false)
                    // An explicit MIME type wins. Otherwise the type is derived from originalName,
                    // so all entries without a type get the same one.
                    val mime = mediaData.mimeType ?: MimeTypes.fromFilename(originalName)
                    mediaRecord.mimetype = mime
                    albumRecord.addBlobRecord(mediaRecord)
                    mediaRecords.add(mediaRecord)
                    try {
                        val mipmap = mediaRecord.getOrCreateMipmap()
                        mipmap.writeFile(mediaData.original, FileKind.ORIGINAL)
                        // Preview and thumbnail are optional and are written only when they are
                        // existing non-empty regular files. The original is always written.
                        if (mediaData.preview != null && mediaData.preview.isFile && mediaData.preview.length() > 0L) {
                            mipmap.writeFile(mediaData.preview, FileKind.PREVIEW)
                        }
                        if (mediaData.thumbnail != null && mediaData.thumbnail.isFile && mediaData.thumbnail.length() > 0L) {
                            mipmap.writeFile(mediaData.thumbnail, FileKind.THUMBNAIL)
                        }
                    } catch (e: IOException) {
                        ErrorLogger.error(e, "Error importing blobs")
                        ScopedStorageReporter.reportScopedStorageFailure(e, mediaData.original, "import")
                        // The album and all blobs collected so far, including the current one, are
                        // removed before the exception is rethrown. endUpdate still runs in
                        // finally.
                        removeRecord(albumRecord)
                        for (record in mediaRecords) {
                            removeRecord(record)
                        }
                        throw e
                    }
                }
            } finally {
                endUpdate(null)
            }
        }
        return albumRecord
    }

    /**
     * A record with a blank location is placed directly. A record already in destination is left
     * as is, order included.
     */
    open fun moveRecord(record: AlbumRecord, destination: FolderRecord, order: Long) {
        synchronized(lock) {
            beginUpdate(true, 10019)
            try {
                if (record.location.isBlank()) {
                    // The record has no location yet
                    record.location = destination.id
                    record.order = order
                } else if (record.location != destination.id) {
                    val oldCover = record.locationRecord
                    if (oldCover != null && record.id == oldCover.cover) {
                        // Clear the cover of the folder the record leaves if the record was its cover
                        oldCover.cover = null
                    }
                    record.location = destination.id
                    record.order = order
                }
            } finally {
                endUpdate(null)
            }
        }
    }


    /**
     * Mutable tally. add changes this instance and returns it, which getStats relies on.
     */
    class StorageManifestStats(var uploaded: Int, var nonUploaded: Int) {
        fun add(record: AlbumRecord): StorageManifestStats {
            when (record.syncable) {
                true -> uploaded++
                else -> nonUploaded++
            }
            return this
        }

        override fun hashCode(): Int {
            // Example: uploaded 2 and nonUploaded 3 give 31 * 2 + 3 = 65.
            return 31 * uploaded + nonUploaded
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StorageManifestStats) return false
            return uploaded == other.uploaded && nonUploaded == other.nonUploaded
        }

        override fun toString(): String {
            return "StorageManifestStats(uploaded=$uploaded, nonUploaded=$nonUploaded)"
        }
    }

    /**
     * Inputs for one blob of importFile. Null optional fields leave the blob's defaults untouched.
     */
    class SourceData @JvmOverloads constructor(
        val original: File,
        val preview: File?,
        val thumbnail: File?,
        val hash: String,
        val exifOrientation: Int? = null,
        val widthInPixels: Int? = null,
        val heightInPixels: Int? = null,
        val spaceSaverDownloadTime: Long? = null,
        val mimeType: String? = null,
        val rewriteData: MissingMetadata? = null
    ) {
        /**
         * Value equality over all ten fields. Two instances are equal only when every field is
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) {
                return true
            }
            if (other !is SourceData) {
                return false
            }
            val sourceData = other
            return this.original == sourceData.original && this.preview == sourceData.preview && this.thumbnail == sourceData.thumbnail && this.hash == sourceData.hash && this.exifOrientation == sourceData.exifOrientation && this.widthInPixels == sourceData.widthInPixels && this.heightInPixels == sourceData.heightInPixels && this.spaceSaverDownloadTime == sourceData.spaceSaverDownloadTime && this.mimeType == sourceData.mimeType && this.rewriteData == sourceData.rewriteData
        }

        /**
         * Same fields as equals, combined with a factor of 31. A null field contributes 0.
         */
        override fun hashCode(): Int {
            var result = this.original.hashCode()
            result = result * 31 + (this.preview?.hashCode() ?: 0)
            result = result * 31 + (this.thumbnail?.hashCode() ?: 0)
            result = result * 31 + this.hash.hashCode()
            result =
                result * 31 + (if (this.exifOrientation == null) 0 else this.exifOrientation.hashCode())
            result =
                result * 31 + (if (this.widthInPixels == null) 0 else this.widthInPixels.hashCode())
            result =
                result * 31 + (if (this.heightInPixels == null) 0 else this.heightInPixels.hashCode())
            result =
                result * 31 + (if (this.spaceSaverDownloadTime == null) 0 else this.spaceSaverDownloadTime.hashCode())
            result = result * 31 + (this.mimeType?.hashCode() ?: 0)
            return result * 31 + (this.rewriteData?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "SourceData(original=" + this.original + ", preview=" + this.preview + ", thumbnail=" + this.thumbnail + ", hash=" + this.hash + ", exifOrientation=" + this.exifOrientation + ", widthInPixels=" + this.widthInPixels + ", heightInPixels=" + this.heightInPixels + ", spaceSaverDownloadTime=" + this.spaceSaverDownloadTime + ", mimeType=" + this.mimeType + ", rewriteData=" + this.rewriteData + ")"
        }
    }

    /**
     * Links the valid records once the manifest is loaded. Since added is true, blobs are attached
     * to their files as well.
     */
    override fun onManifestLoaded() {
        attachRecords(recordsObservable.blockingIterable(), true)
    }

    /**
     * Drops change events whose record fails isValidRecord.
     */
    override val eventsFlowable: Flowable<RecordChanges>
        get() = super.eventsFlowable.filter { change -> isValidRecord(change.record) }

    override val recordsFlowable: Flowable<FieldRecord>
        get() = super.recordsFlowable.filter { record -> isValidRecord(record) }

    @SuppressLint("CheckResult")
    fun subscribeToStreams() {
        // publish shares one upstream between the buffer and its boundary. A batch closes after 10
        // ms without a new removal, so a burst of removals reaches cleanUpUnusedFiles as one list.
        val blobFlow = removedRecordsFlowable.observeOn(Schedulers2.computation()).ofType(MediaRecord::class.java)
        // batch removed blobs until the stream has been quiet for 10 ms
        blobFlow.publish { blobs -> blobs.buffer(blobs.throttleWithTimeout(10, TimeUnit.MILLISECONDS)) }
            .subscribeBy(onNext = { items ->
                cleanUpUnusedFiles(items)
            })
        // Blob change events whose -32 field changed to false trigger enqueueBlobFiles.
        val changeFlow = eventsFlowable.observeOn(Schedulers2.background())
        changeFlow.filter(::isUnflaggedBlob).map(::castToBlob).subscribeBy(onNext = { blob: MediaRecord ->
            enqueueBlobFiles(blob)
        })
        // Each valid syncable blob emitted by recordsFlowable goes to
        // enqueueBlobFilesPreviewFirst.
        val progressFlow = recordsFlowable.observeOn(Schedulers2.background())
        progressFlow.ofType(MediaRecord::class.java).filter { blob: MediaRecord -> blob.syncable }
            .subscribeBy(onNext = { blob: MediaRecord ->
                enqueueBlobFilesPreviewFirst(blob)
            })
        // Each removal and each emitted record push the value 1 into the progress subject.
        removedRecordsFlowable
            .map { 1 }
            .observeOn(Schedulers2.background())
            .subscribe(mediaUploadProgressData::onNext)
        recordsFlowable
            .map { 1 }
            .observeOn(Schedulers2.background())
            .subscribe(mediaUploadProgressData::onNext)
    }

    /**
     * Matches only MediaRecord events that carry a change under key -32 whose new value is false.
     * A missing entry or any other value gives false.
     */
    private fun isUnflaggedBlob(changeSet: RecordChanges): Boolean {
        if (changeSet.record !is MediaRecord) {
            return false
        }
        val changeFlag = changeSet.changes[-32L]
        return changeFlag != null && changeFlag.newValue == false
    }

    private fun castToBlob(changeSet: RecordChanges): MediaRecord {
        return changeSet.record as MediaRecord
    }

    // Deletes the files of removed blobs that no remaining blob uses, and the removed blobs' internal directories
    private fun cleanUpUnusedFiles(blobs: List<MediaRecord>) {
        // Blocks to collect the files of the remaining valid blobs, so a file still used by
        // another blob survives.
        val existingBlobs = recordsObservable.ofType(MediaRecord::class.java).toList().blockingGet()
        val blobFiles = existingBlobs.mapNotNull { it.blobFile }.toSet()
        for (blob in blobs) {
            val blobFile = blob.blobFile
            // Deletes the removed blob's file only when no remaining blob has the same file.
            if (blobFile !in blobFiles) {
                FileUtils.deleteFile(blobFile)
            }
            // A missing mipmap or root directory is logged, and the directory cleanup for that
            // blob is skipped.
            val tempFileDirectory = blob.mipmap?.rootDirectory
            if(tempFileDirectory== null){
                ErrorLogger.error("Internal directory for ${blob.id} is null")
            }
            if(tempFileDirectory == null || !tempFileDirectory.exists() || !tempFileDirectory.isDirectory){
                continue
            }
            // After the blob's directory is removed, its parent is deleted too, but only when it
            // is left empty.
            tempFileDirectory.deleteRecursively()
            val parentDirectory = tempFileDirectory.parentFile
            if(parentDirectory == null) continue

            // listFiles returns null on error, in which case the parent is kept.
            val children = parentDirectory.listFiles()
            if(children != null && children.isEmpty()){
                parentDirectory.delete()
            }
        }
    }

    /**
     * Does nothing without a fileSyncManager. Blobs whose MIME type supports a preview get two
     * more getUploadStatus calls.
     */
    private fun enqueueBlobFiles(blob: MediaRecord) {
        fileSyncManager?.let { manager ->
            manager.getUploadStatus(blob)
            if (MimeTypes.supportsPreview(blob.mimetype)) {
                manager.getUploadStatus(blob)
                manager.getUploadStatus(blob)
            }
        }
    }

    /**
     * Calls getUploadStatus three times for every blob, whatever its type.
     */
    private fun enqueueBlobFilesPreviewFirst(blob: MediaRecord) {
        fileSyncManager?.let { manager ->
            manager.getUploadStatus(blob)
            manager.getUploadStatus(blob)
            manager.getUploadStatus(blob)
        }
    }

    companion object {
        /**
         * Maps a stored type number to an empty record instance. Types 3 and 4 both give
         * MediaRecord, and type 4 passes 4 to its constructor.
         */
        @JvmField
        val recordFactory: (Int) -> FieldRecord = { recordType ->
            when (recordType) {
                0 -> AlbumRecord()
                1 -> FolderRecord()
                3 -> MediaRecord()
                4 -> MediaRecord(4)
                7 -> CommentedItem()
                30 -> MediaEvent()
                31 -> SharedVaultUser()
                else -> {
                    // The warning is emitted only when ErrorLogger has a logger. Unknown types
                    // still get a PvPromptOfType record.
                    if (ErrorLogger.loggerCount() > 0) {
                        ErrorLogger.warn(null, "Unknown record type $recordType")
                    }
                    PvPromptOfType(recordType)
                }
            }
        }

        /**
         * Each record takes only the first matching branch. MediaRecords are attached only when
         * added is true, and other types need no flag.
         */
        fun attachRecords(records: Iterable<FieldRecord>, added: Boolean) {
            records.forEach { record ->
                when {
                    added && record is MediaRecord -> addBlobToRecord(record)
                    record is MediaEvent -> updateTextRecord(record)
                    record is SharedVaultUser -> updateOtherRecord(record)
                    record is CommentedItem -> addSubRecordToFile(record)
                }
            }
        }

        fun addBlobToRecord(record: MediaRecord) {
            val file = record.fileRecord
            // The id check keeps a blob from being appended twice when records are attached again.
            if (file != null && !file.blobRecordIds.contains(record.id)) {
                file.appendBlobRecord(record)
            }
        }

        /**
         * Appends the comment to the file its handler lookup returns, at most once per id. No file
         * means nothing happens.
         */
        fun addSubRecordToFile(record: CommentedItem) {
            val file = record.findHandler()
            if (file != null && !file.commentRecordIds.contains(record.id)) {
                file.appendCommentRecord(record)
            }
        }

        /**
         * Null or empty text leaves the stored vault name unchanged.
         */
        fun updateTextRecord(record: MediaEvent) {
            val text = record.text
            if (text?.isNotEmpty() == true) {
                SharingPrefs.setVaultName(record.id, text)
            }
        }

        /**
         * An empty username leaves the stored member name unchanged.
         */
        fun updateOtherRecord(record: SharedVaultUser) {
            val text = record.username
            if (text.isNotEmpty()) {
                SharingPrefs.setVaultMemberName(record.id, text)
            }
        }

        /**
         * Albums with an empty location are left out. The others are grouped by location string.
         */
        @JvmStatic
        fun groupFilesByLocation(records: Observable<FieldRecord>): Single<HashMap<String, MutableList<AlbumRecord>>> {
            return records
                .ofType(AlbumRecord::class.java)
                .filter { file: AlbumRecord -> file.location.length > 0 }
                .collect({ HashMap() }, { results: HashMap<String, MutableList<AlbumRecord>>, file: AlbumRecord ->
                    groupByLocation(results, file)
                })
        }

        /**
         * Example: albums at a, a, b give {a: [first, second], b: [third]}. List order follows
         * stream order.
         */
        private fun groupByLocation(
            results: HashMap<String, MutableList<AlbumRecord>>,
            file: AlbumRecord
        ) {
            if (results.containsKey(file.location)) {
                val files = results[file.location]
                files?.add(file)
            }else{
                val newFileList = ArrayList<AlbumRecord>()
                newFileList.add(file)
                results[file.location] = newFileList
            }
        }

        /**
         * A blob is valid when it has a manifest, a file record and an id of at least 3
         * characters, and is either syncable or has a local original, thumbnail or preview file. A
         * null record gives false.
         */
        fun isValidBlob(record: MediaRecord?): Boolean {
            return record?.manifest != null && record.fileRecord != null && hasValidKey(record) &&
                (record.syncable ||
                    record.getOrCreateMipmap().getFile(FileKind.ORIGINAL).isFile ||
                    record.getOrCreateMipmap().getFile(FileKind.THUMBNAIL).isFile ||
                    record.getOrCreateMipmap().getFile(FileKind.PREVIEW).isFile)
        }

        /**
         * Example: id ab has length 2 and is rejected. abc passes.
         */
        fun hasValidKey(record: MediaRecord): Boolean {
            return record.id.length >= 3
        }

        /**
         * Albums are judged by their first blob. Blobs must have a file record and pass
         * isValidBlob. Every other record type is valid.
         */
        fun isValidRecord(record: FieldRecord): Boolean {
            // An album whose first-blob lookup yields null, or throws, is treated as invalid.
            if (record is AlbumRecord) {
                try {
                    if (isValidBlob(record.getFirstBlobRecord())) {
                        return true
                    }
                } catch (e: Exception) {
                    // a failing lookup counts as invalid
                }
                return false
            }
            if (record is MediaRecord) {
                if (record.fileRecord == null || !isValidBlob(record)) {
                    return false
                }
            }
            return true
        }
    }
}
