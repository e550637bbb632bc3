/*
 * Wraps a freshly opened SpaceSaverMetaDb in a SpaceSaverMetaStore and runs one ordered scenario:
 * record two files, mark one saved, reset, remove one record by id, then clear them all. Each
 * store call returns an Rx Completable or Single that the test blocks on, so every step has
 * finished before the next one runs or is checked.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The space saver's per-file records in SpaceSaverMetaDb. */
@RunWith(RobolectricTestRunner::class)
class SpaceSaverMetaStoreTest {
    private val store = SpaceSaverMetaStore(SpaceSaverMetaDb().apply { open(RuntimeEnvironment.getApplication()) })

    /**
     * Each file has a main entry of the given size and a 7-byte thumbnail. The assertions expect a
     * record to keep only the main size: 100 for "a", not 107.
     */
    private fun file(id: String, size: Long) = MediaFile(
        id = id, ownerId = "me", albumId = "album", type = MediaType3.PHOTO, rotation = 0, importedAt = 1, createdAtOnDevice = 1,
        backupState = BackupState2.LOCAL_ONLY, originalFilename = "$id.jpg", createdAt = 1, isInTrash = false, vaultType = DecoyMode.REAL,
        storageProvider = BackupProvider.UNKNOWN, mediaList = listOf(
            Media(true, true, "h", etag = "", height = 1, width = 1, dataSize = size, type = MediaType2.PHOTO),
            Media(true, true, "t", etag = "", height = 1, width = 1, dataSize = 7, type = MediaType2.THUMBNAIL)))

    /**
     * Reduces the first emitted map to file id → (saved flag, last access time, size), so all the
     * records can be compared in one equality check.
     */
    private fun metas() = store.observeSpaceSaverMetas().blockingFirst().mapValues { (_, it) -> Triple(it.isSpaceSaved, it.lastAccessTime, it.fileSize) }

    @Test
    fun recordsFollowSavedFilesUntilResetRemovedAndCleared() {
        store.upsertFile(file("a", 100), isSpaceSaved = true, lastAccessTime = 10).blockingAwait()
        store.upsertFile(file("b", 50), isSpaceSaved = false, lastAccessTime = 20).blockingAwait()
        // "b" went in unsaved. Marking it saved keeps its access time 20 and its size 50, as the
        // next check shows.
        store.setSpaceSaved(file("b", 50), true).blockingAwait()

        assertEquals(2, store.getSpaceSavedCount().blockingGet())
        assertEquals(mapOf("a" to Triple(true, 10L, 100L), "b" to Triple(true, 20L, 50L)), metas())
        store.resetSpaceSaver().blockingAwait()
        store.removeFiles(listOf("a")).blockingAwait()
        // The reset leaves "b" marked saved but sets its access time back to 0, and the removal
        // took out only "a".
        assertEquals(mapOf("b" to Triple(true, 0L, 50L)), metas())
        store.clearAll().blockingAwait()
        assertEquals(emptyMap<String, Triple<Boolean, Long, Long?>>(), metas())
    }
}
