/*
 * One fetcher writes into a browser_downloads folder in the cache dir. load passes candidate URLs
 * in order, with null extra arguments and a callback that returns null, and blocks for the result.
 * The tests cover a base64 PNG data URL placed after two unusable candidates, and a non-base64 SVG
 * data URL containing a plus sign. The last test uses a local HTTP server that answers with an
 * image content type but sends HTML.
 */
package unnamed

import android.graphics.Bitmap
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the browser saves from a page: pictures from data URLs or the web, never a page posing as one. */
@RunWith(RobolectricTestRunner::class)
class BrowserImageFetcherTest {
    private val fetcher = BrowserImageFetcher(File(RuntimeEnvironment.getApplication().cacheDir, "browser_downloads"), OkHttpClient())
    /**
     * A 4×4 PNG whose bytes the data URL test expects back.
     */
    private val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun load(vararg urls: String) = fetcher.loadImageAsync(urls.toList(), null, null) { null }.blockingGet()

    @Test
    fun aDataUrlPictureIsDecodedAndTheFirstWorkingCandidateWins() {
        val data = "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
        // The ftp URL and the text/plain data URL come first, so the result shows both are skipped
        // and the PNG data URL is used.
        val image = load("ftp://a.example/x.png", "data:text/plain,hello", data)
        assertEquals("image/png", image.mimeType)
        assertArrayEquals(png, image.file.readBytes())
    }

    @Test
    fun aTextDataUrlPictureKeepsItsPlusSigns() {
        val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"><text>1+1</text></svg>"
        // The SVG goes into the URL unencoded, so its + must stay a + and not turn into a space.
        val image = load("data:image/svg+xml,$svg")
        assertEquals(svg, image.file.readText())
    }

    @Test
    fun aPageServedAsAPictureIsRefused() {
        // Port 0 lets the system pick a free port, which is read back from site.address.
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cat.jpg") {
                val html = "<html><body>login</body></html>".toByteArray()
                it.responseHeaders.add("Content-Type", "image/jpeg")
                it.sendResponseHeaders(200, html.size.toLong()); it.responseBody.use { out -> out.write(html) }
            }
            start()
        }
        try {
            // The header claims image/jpeg but the body is HTML, and load is expected to throw
            // IllegalStateException.
            assertThrows(IllegalStateException::class.java) { load("http://127.0.0.1:${site.address.port}/cat.jpg") }
        } finally {
            // Stopped in finally, so the server shuts down even if the assertion fails.
            site.stop(0)
        }
    }
}
