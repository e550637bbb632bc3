/*
 * Models an album-like record whose own fields are stored through delegates, while its media and
 * comment children are separate records held in the shared state and linked only by lists of their
 * ids. Adding a child gives it an id under this record's id prefix, stores it in state and then
 * appends its id. Media ids are filled lazily: the first lookup probes ids ending in 100 to 110
 * under the manifest lock, then tries migration. Readers of the first media record require
 * attachment to a StorageManifest, while the list readers return empty when detached.
 */
package unnamed

open class AlbumRecord(type: Int) : SyncableItem(type, false) {

    constructor() : this(0)

    @get:JvmName("name")
    var name: String by StringPreference(FieldArgs(this, 20L, true, false, false), "")

    @get:JvmName("location")
    var location: String by StringPreference(FieldArgs(this, 32L, true, false, false), "")

    var blobRecordIds: List<String> by DefaultedPreference(
        FieldArgs(this, -1L, false, false, false), emptyList()
    ) { it as List<String> }

    var commentRecordIds: List<String> by DefaultedPreference(
        FieldArgs(this, -2L, false, false, false), emptyList()
    ) { it as List<String> }

    var commentsLastViewed: Long by LongPreference(FieldArgs(this, -3L, false, false, false), 0L)

    var previewHash: String? by ListPreference(FieldArgs(this, -10L, false, true, false), FieldConverters.stringConverter())

    var previewEtag: String? by ListPreference(FieldArgs(this, -11L, false, true, false), FieldConverters.stringConverter())

    var previewWidth: Int? by ListPreference(FieldArgs(this, -12L, false, true, false), FieldConverters.intConverter())

    var previewHeight: Int? by ListPreference(FieldArgs(this, -13L, false, true, false), FieldConverters.intConverter())

    var previewSize: Long? by ListPreference(FieldArgs(this, -14L, false, true, false), FieldConverters.longConverter())

    var thumbnailHash: String? by ListPreference(FieldArgs(this, -15L, false, true, false), FieldConverters.stringConverter())

    var thumbnailEtag: String? by ListPreference(FieldArgs(this, -16L, false, true, false), FieldConverters.stringConverter())

    var thumbnailWidth: Int? by ListPreference(FieldArgs(this, -17L, false, true, false), FieldConverters.intConverter())

    var thumbnailHeight: Int? by ListPreference(FieldArgs(this, -18L, false, true, false), FieldConverters.intConverter())

    var thumbnailSize: Long? by ListPreference(FieldArgs(this, -19L, false, true, false), FieldConverters.longConverter())

    val locationRecord: FolderRecord?
        get() = state.getRecordById<FieldRecord>(location) as FolderRecord?

    fun addBlobRecord(blobRecord: MediaRecord) {
        // Make sure we don't add the same record twice
        if (blobRecordIds.contains(blobRecord.id)) return

        // Don't need to add blobs that have the same hash.
        for (existing in blobRecordIds.asSequence().map { state.getRecordById<FieldRecord>(it) as MediaRecord? }) {
            // Matching by hash drops a second record with the same content under a different id;
            // ids that no longer resolve map to null and are skipped.
            if (existing != null && existing.hash == blobRecord.hash) return
        }

        // If the ID doesn't have the right prefix, set it to one we know is correct.
        if (!blobRecord.id.startsWith("$id:")) {
            // The first blob record gets an ID that ends with "100".
            val blobTypeSuffix = if (blobRecordIds.isEmpty()) "100" else randomId()
            // Example: for an album with id "a1" and no blobs the new id is "a1:100"; a later blob
            // gets "a1:" followed by randomId().
            blobRecord.id = "$id:$blobTypeSuffix"
        }

        // The record goes into state before its id is appended, so any lookup through
        // blobRecordIds can already resolve it.
        state.addRecord(blobRecord)
        appendBlobRecord(blobRecord)
    }

    fun addCommentRecord(commentRecord: CommentedItem) {
        // Make sure we don't add the same record twice
        if (commentRecordIds.contains(commentRecord.id)) return

        // If the ID has the wrong prefix, set it to this record's prefix
        if (!commentRecord.id.startsWith("$id:")) {
            commentRecord.id = "$id:${randomId()}"
        }

        state.addRecord(commentRecord)
        appendCommentRecord(commentRecord)
    }

    fun getBlobInfos(): List<HazardProperty> =
        getBlobRecords().map { it.getViewableMedia() }

    fun getBlobRecords(): List<MediaRecord> {
        // A detached record reports no blobs instead of failing, unlike getFirstBlobRecord.
        if (state !is StorageManifest) return emptyList()

        // Collect any blob records stored under this record's ID with suffixes 100 to 110.
        loadBlobRecords()
        // Ids that do not resolve to a MediaRecord are left out of the result but stay in
        // blobRecordIds.
        return blobRecordIds.mapNotNull { state.getRecordById<FieldRecord>(it) as? MediaRecord }
    }

    fun loadBlobRecords() {
        // Runs only while no ids are known, so a record that already has any blob id never
        // rescans.
        if (blobRecordIds.isEmpty()) {
            val manifest = state
            synchronized(manifest.lock) {
                manifest.beginUpdate(true, 10027)
                try {
                    // Rechecked under the lock because another thread may have filled the list
                    // between the first check and taking the lock.
                    if (blobRecordIds.isEmpty()) {
                        (100..110).forEach { blobTypeSuffix ->
                            (state.getRecordById<FieldRecord>("$id:$blobTypeSuffix") as? MediaRecord)?.let { blobRecord ->
                                appendBlobRecord(blobRecord)
                            }
                        }

                        // Migration runs only when none of the suffixes 100 to 110 matched;
                        // addBlobRecord then moves the migrated record under this prefix.
                        if (blobRecordIds.isEmpty()) {
                            BlobRecordMigrator.migrateBlobRecord(this, state)?.let { blobRecord ->
                                addBlobRecord(blobRecord)
                            }
                        }
                    }
                } finally {
                    // In finally so each beginUpdate is paired with an endUpdate even when a
                    // lookup or the migration throws.
                    manifest.endUpdate(null)
                }
            }
        }
    }

    fun appendBlobRecord(blobRecord: MediaRecord) {
        // A new list is assigned so the delegate's setter stores it; refreshFiles runs on every
        // append, including records found by loadBlobRecords.
        blobRecordIds = blobRecordIds + listOf(blobRecord.id)
        blobRecord.refreshFiles()
    }

    fun appendCommentRecord(commentRecord: CommentedItem) {
        commentRecordIds = commentRecordIds + commentRecord.id
    }

    fun getCommentRecords(): List<CommentedItem> {
        if (state !is StorageManifest) return emptyList()
        return commentRecordIds.mapNotNull { state.getRecordById<FieldRecord>(it) as CommentedItem? }
    }

    fun isSynced(): Boolean = syncable

    fun getFirstBlobInfo(): HazardProperty = getFirstBlobRecord().getViewableMedia()

    fun getFirstBlobRecord(): MediaRecord {
        check(state is StorageManifest) { "Called getFirstBlobRecord when not attached to a manifest." }
        loadBlobRecords()
        check(blobRecordIds.isNotEmpty()) { "No BlobRecord exists for $this" }
        var blobRecord = state.getRecordById<FieldRecord>(blobRecordIds[0])!! as MediaRecord
        // A type 4 record defers to the second blob record when there is one
        if (blobRecord.type == 4 && blobRecordIds.size > 1) {
            // Example: ids ["a1:100" of type 4, "a1:200"] return the record "a1:200"; with only
            // "a1:100" that record is returned.
            blobRecord = state.getRecordById<FieldRecord>(blobRecordIds[1])!! as MediaRecord
        }
        return blobRecord
    }

    companion object
}

/** The record's first blob and its blobs, under the property names their readers use. */
val AlbumRecord.firstBlobRecord: MediaRecord get() = getFirstBlobRecord()

/**
 * Each read calls the method again, including its lazy load, so nothing is cached here.
 */
val AlbumRecord.blobRecords: List<MediaRecord> get() = getBlobRecords()
