/*
 * Imports files into an album with chosen capture times and a short pause between imports, so
 * import times differ. Listings are taken from getAlbumFiles once its state is COMPLETE. The first
 * test compares import order and capture order, then the listing after countMatchingFiles on one
 * file. The second test adds all three files to the custom order and moves one of them.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How the rewrite's album repository orders an album's files, and that trashed files leave the album. */
@RunWith(RobolectricTestRunner::class)
class AlbumRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun filesSortNewestImportOrNewestTakenFirstAndTrashedOnesDropOut() {
        val albums = vault.albums
        val album = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        // Taken times of 3,000,000, 1,000,000 and 2,000,000 ms for a, b and c, imported in that
        // order: newest import first gives c, b, a, and newest taken first gives a, c, b.
        val (a, b, c) = listOf(3_000_000L, 1_000_000L, 2_000_000L).mapIndexed { i, taken ->
            Thread.sleep(5)
            vault.import(album.id, "p$i.jpg", takenAt = taken)
        }
        fun names(order: ImportSortOrder) = albums.getAlbumFiles(album.id, order)
            .filter { it.type == CompletionState.COMPLETE }.blockingFirst().items.map { it.originalFilename }

        assertEquals(listOf(c, b, a).map { it.originalFilename }, names(ImportSortOrder.BY_IMPORTED_AT))
        assertEquals(listOf(a, c, b).map { it.originalFilename }, names(ImportSortOrder.BY_CREATED_ON_DEVICE))
        // After countMatchingFiles on c, the capture-order listing is expected to hold only a and
        // b.
        albums.countMatchingFiles(listOf(c), DecoyMode.REAL).blockingGet()
        assertEquals(listOf(a, b).map { it.originalFilename }, names(ImportSortOrder.BY_CREATED_ON_DEVICE))
    }

    @Test
    fun aFileMovedInTheCustomOrderLeavesItsOldPlace() {
        val albums = vault.albums
        val album = albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        val (a, b, c) = (0..2).map { vault.import(album.id, "p$it.jpg") }
        albums.addFilesToAlbum(album.id, listOf(a, b, c)).blockingAwait()
        // Moving a relative to c gives b, a, c: a leaves its first place and lands just before c.
        albums.reorderMediaFile(album.id, a, c).blockingAwait()

        val names = albums.getAlbumFiles(album.id, ImportSortOrder.BY_CUSTOM_FILE_ORDER)
            .filter { it.type == CompletionState.COMPLETE }.blockingFirst().items.map { it.originalFilename }
        assertEquals(listOf(b, a, c).map { it.originalFilename }, names)
    }
}
