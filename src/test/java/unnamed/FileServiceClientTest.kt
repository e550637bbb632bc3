/*
 * Signs up an account on the local servers and calls the files API through the app's
 * FileServiceClient, checking only status codes and error bodies. The client is built on the files
 * URL that LocalServers has written into the debug URL settings, so every request reaches the
 * local files server with the new account's signer.
 */
package unnamed

import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rewrite's files API through the app's FileServiceClient, against the files server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FileServiceClientTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The servers start as the test object is built, which is before each test, and the debug URL
     * overrides exist from then on.
     */
    private val servers = LocalServers(context)

    /**
     * Closing the servers after each test also turns the debug URL settings off again, so the next
     * test starts with none.
     */
    @After
    fun stop() = servers.close()

    @Test
    fun aNewFileIsToldWhereToUploadAndVerifiesOnlyWhatTheStorageHoldsAndOtherValuesConflict() {
        val (signer, _) = servers.signUp(context, "gus@example.com")
        val files = FileServiceClient(ServerUrlConfig.getFilesUrl(context, false, true), signer, OkHttpClient())

        // No upload has reached the storage for file-1, so the metadata is refused with 412 and
        // the body carries a key field.
        val target = files.setMediaMetadata("file-1", "photo", "aa11", "etag-1", 10).execute()
        assertEquals(412, target.code())
        assertTrue(target.errorBody()!!.string().contains("\"key\":\""))
        // Each type still missing from the storage is listed in the 412 body as its own object.
        val missing = files.verifyTypes("file-1", listOf("photo")).execute()
        assertEquals(412, missing.code())
        assertEquals("""[{"type":"photo"}]""", missing.errorBody()!!.string())
        // The same file and etag sent with another hash conflict with the metadata already
        // recorded.
        assertEquals(409, files.setMediaMetadata("file-1", "photo", "cc33", "etag-1", 10).execute().code())
    }
}
