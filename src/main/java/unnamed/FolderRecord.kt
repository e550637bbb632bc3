/*
 * Defines a folder as a syncable record of type 1, with each field stored through a delegate bound
 * to its own numeric key. String fields go through a string converter. Folder type, cover icon and
 * display mode are mapped between enums and stored keys by the companion's functions. Album
 * membership is found by filtering records whose location equals this folder's id. sync reads the
 * manifest's unfiltered records and removes each matching album inside one manifest transaction.
 */
package unnamed

import io.reactivex.Observable

class FolderRecord : SyncableItem(type = 1, syncableDefault = true) {

    var name by LateInitProperty(FieldArgs(
            record = this,
            key = 20,
            syncable = true,
            syncWhenNull = false,
            triggerSyncOnChange = false), TypeConverters.stringConverter())

    var cover by ListPreference(FieldArgs(
            record = this,
            key = 30,
            syncable = true,
            syncWhenNull = true,
            triggerSyncOnChange = false), TypeConverters.stringConverter())

    var password:String? by ListPreference(FieldArgs(
            record = this,
            key = 31,
            syncable = true,
            syncWhenNull = true,
            triggerSyncOnChange = false), TypeConverters.stringConverter())

    /**
     * Defaults to true when no value is stored; the same holds for spaceSaveContents.
     */
    var syncContents by BooleanPreference(FieldArgs(
            record = this,
            key = 32,
            syncable = true,
            syncWhenNull = false,
            triggerSyncOnChange = false), true)

    /**
     * A null stored key reads as null; any other key goes through FolderType.fromKey.
     */
    var specialType by MappedDelegate2(FieldArgs(
            record = this,
            key = 33,
            syncable = true,
            syncWhenNull = true,
            triggerSyncOnChange = false),
            toProperty = ::specialTypeFromKey,
            fromProperty = ::specialTypeToKey,
            cast = TypeConverters.stringConverter())

    var spaceSaveContents by BooleanPreference(FieldArgs(
            record = this,
            key = 34,
            syncable = true,
            syncWhenNull = false,
            triggerSyncOnChange = false), true)

    var coverIcon:CoverCategory? by MappedDelegate2(FieldArgs(
            record = this,
            key = 35,
            syncable = true,
            syncWhenNull = true,
            triggerSyncOnChange = false),
            toProperty = ::coverIconFromKey,
            fromProperty = ::coverIconToKey,
            cast = TypeConverters.stringConverter())

    /**
     * Stored as an int key and defaulting to GRID's key, so an unset field reads back as
     * ViewMode.GRID.
     */
    var displayType by IntPropertyDelegate(FieldArgs(
            record = this,
            key = 36,
            syncable = true,
            syncWhenNull = true,
            triggerSyncOnChange = false),
            toProperty = ::displayTypeFromKey,
            fromProperty = ::displayTypeToKey,
            defaultValue = ViewMode.GRID.key)

    /**
     * Every album whose location is this folder's id is passed to removeFileRecord. endUpdate
     * runs in finally, so the transaction closes even if iteration throws.
     */
    fun sync() {
        // state is read once, so the same manifest is locked, begun and ended.
        val manifest = state
        // Runs under the manifest lock inside one manifest transaction.
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10017)
            try {
                // blockingForEach holds this thread until the stream completes, so endUpdate runs
                // only after every matching album is handled.
                observeManifestItems().blockingForEach {
                    addItemToManifest(it)
                }
            } finally {
                manifest.endUpdate(null)
            }
        }
    }

    /**
     * Largest order among this folder's albums, read under the state lock. With no albums, or only
     * negative orders, this is 0. For example, orders 3, 7 and 5 give 7.
     */
    fun getMaxOrder():Long {
        return synchronized(state.lock) {
            // blockingGet waits for the whole stream while state.lock is held.
            observeAlbumItems()
                    .map { it.order }
                    .reduce(0L) { acc, order -> maxOf(acc, order) }
                    .blockingGet()
        }
    }

    /**
     * getMaxOrder reduces over this stream. Records that are not AlbumRecords, or that belong to
     * other folders, are dropped.
     */
    fun observeAlbumItems(): Observable<AlbumRecord> {
        return state.recordsObservable.ofType(AlbumRecord::class.java).filter {
            it.location == id
        }
    }

    /**
     * Unlike observeAlbumItems, this reads unfilteredRecords. It throws ClassCastException unless
     * state is a StorageManifest.
     */
    fun observeManifestItems(): Observable<AlbumRecord> {
        return (state as StorageManifest).getUnfilteredRecords().ofType(AlbumRecord::class.java).filter {
            it.location == id
        }
    }

    /**
     * Called once per album from sync, and removes that album's file record from the manifest.
     */
    private fun addItemToManifest(item: AlbumRecord) {
        (state as StorageManifest).removeFileRecord(item)
    }

    companion object {
        /**
         * Any key that ViewMode.fromKey cannot resolve falls back to GRID, so displayType is never
         * null.
         */
        fun displayTypeFromKey(it:Int): ViewMode = ViewMode.fromKey(it) ?: ViewMode.GRID

        fun displayTypeToKey(it: ViewMode) = it.key

        fun specialTypeFromKey(key: String?): FolderType? {
            return if (key != null) FolderType.fromKey(key)
            else null
        }

        fun specialTypeToKey(specialType:FolderType?): String? {
            return specialType?.key
        }

        /**
         * Null in gives null out; a non-null key is resolved by CoverCategory.fromCoverIcon.
         */
        fun coverIconFromKey(key: String?): CoverCategory? {
            return if (key != null) CoverCategory.fromCoverIcon(key) else null
        }

        fun coverIconToKey(coverIcon:CoverCategory?): String? {
            return coverIcon?.key
        }
    }
}
