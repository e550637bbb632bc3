package unnamed

import io.reactivex.Observable

/**
 * Record type 1, stored in the manifest. Each field below uses a distinct idx (20, then 30 to 36).
 */
class FolderRecord : SyncableItem(type = 1, isManifest = true) {

    var name by LateInitProperty(FieldArgs(
            record = this,
            idx = 20,
            isInManifest = true,
            isNullable = false,
            needsAutoReplacing = false), stringConverter)

    var cover by NullableProperty(FieldArgs(
            record = this,
            idx = 30,
            isInManifest = true,
            isNullable = true,
            needsAutoReplacing = false), stringConverter)

    var password:String? by NullableProperty(FieldArgs(
            record = this,
            idx = 31,
            isInManifest = true,
            isNullable = true,
            needsAutoReplacing = false), stringConverter)

    /**
     * Defaults to true when unset. spaceSaveContents below follows the same rule.
     */
    var syncContents by BooleanProperty(FieldArgs(
            record = this,
            idx = 32,
            isInManifest = true,
            isNullable = false,
            needsAutoReplacing = false), true)

    var specialType by MappedProperty(FieldArgs(
            record = this,
            idx = 33,
            isInManifest = true,
            isNullable = true,
            needsAutoReplacing = false),
            converter = stringConverter,
            rawMapper = ::specialTypeFromKey,
            mapper = ::specialTypeToKey)

    var spaceSaveContents by BooleanProperty(FieldArgs(
            record = this,
            idx = 34,
            isInManifest = true,
            isNullable = false,
            needsAutoReplacing = false), true)

    var coverIcon:CoverCategory? by MappedProperty(FieldArgs(
            record = this,
            idx = 35,
            isInManifest = true,
            isNullable = true,
            needsAutoReplacing = false),
            converter = stringConverter,
            rawMapper = ::coverIconFromKey,
            mapper = ::coverIconToKey)

    /**
     * Stored as an Int key. If the stored key is unknown, reading it gives GRID.
     */
    var displayType by MappedInt(FieldArgs(
            record = this,
            idx = 36,
            isInManifest = true,
            isNullable = true,
            needsAutoReplacing = false),
            rawMapper = ::displayTypeFromKey,
            mapper = ::displayTypeToKey,
            defaultValue = ViewMode.GRID.key)

    /**
     * Every album whose location is this folder's id is passed to removeFileRecord. endTransaction
     * runs in finally, so the transaction closes even if iteration throws.
     */
    fun sync() {
        val manifest = store
        // Runs under the manifest lock inside one manifest transaction.
        synchronized(manifest.lock) {
            manifest.startTransaction(true, 10017)
            try {
                observeManifestItems().blockingForEach {
                    addItemToManifest(it)
                }
            } finally {
                manifest.endTransaction(null)
            }
        }
    }

    /**
     * Largest order among this folder's albums, read under the store lock. With no albums, or only
     * negative orders, this is 0. For example, orders 3, 7 and 5 give 7.
     */
    fun getMaxOrder():Long {
        return synchronized(store.lock) {
            observeAlbumItems()
                    .map { it.order }
                    .reduce(0L) { acc, order -> maxOf(acc, order) }
                    .blockingGet()
        }
    }

    fun observeAlbumItems(): Observable<AlbumRecord> {
        return store.recordsObservable.ofType(AlbumRecord::class.java).filter {
            it.location == id
        }
    }

    /**
     * Unlike observeAlbumItems, this reads unfilteredRecords. It throws ClassCastException unless
     * store is a StorageManifest.
     */
    fun observeManifestItems(): Observable<AlbumRecord> {
        return (store as StorageManifest).unfilteredRecords.ofType(AlbumRecord::class.java).filter {
            it.location == id
        }
    }

    private fun addItemToManifest(item: AlbumRecord) {
        (store as StorageManifest).removeFileRecord(item)
    }

    companion object {
        /**
         * Unknown keys fall back to GRID rather than null.
         */
        fun displayTypeFromKey(it:Int): ViewMode = ViewMode.fromKey(it) ?: ViewMode.GRID

        fun displayTypeToKey(it: ViewMode) = it.key

        /**
         * A null key stays null and is never looked up.
         */
        fun specialTypeFromKey(key: String?): FolderType? {
            return if (key != null) FolderType.fromKey(key)
            else null
        }

        fun specialTypeToKey(specialType:FolderType?): String? {
            return specialType?.key
        }

        fun coverIconFromKey(key: String?): CoverCategory? {
            return if (key != null) CoverCategory.fromKey(key) else null
        }

        fun coverIconToKey(coverIcon:CoverCategory?): String? {
            return coverIcon?.key
        }
    }
}
