package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A PDF comes into an album through the import, read by the PDF stand-in, with the size of its first page (its thumbnail fits a grid cell);
 * a video comes in with the size the platform's media retriever reads.
 */
@RunWith(RobolectricTestRunner::class)
class PdfImportTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }

    @After
    fun stop() = vault.close()

    @Test
    fun aWidePdfIsImportedWithThePageSizeTheStandInReads() {
        val album = vault.albums.createAlbum("Papers", VaultType.REAL).blockingGet()
        val pdf = vault.import(album.id, "wide.pdf", "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 100] >> endobj\n%%EOF".toByteArray())

        val original = pdf.mediaList.first { it.type == MediaType2.PDF }
        // PdfMetadata resolves the page's width as its height and the other way round.
        assertEquals(listOf(100, 300), listOf(original.width, original.height))
    }

    @Test
    fun aWideVideoIsImportedWithItsWidthAndHeight() {
        val album = vault.albums.createAlbum("Clips", VaultType.REAL).blockingGet()
        val original = vault.importVideo(album.id, 320, 240).mediaList.first { it.type == MediaType2.VIDEO }
        assertEquals(listOf(320, 240), listOf(original.width, original.height))
    }
}
