package unnamed

import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rewrite's files API through the app's FileServiceClient, against the files server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FileServiceClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val servers = LocalServers(context)

    @After
    fun stop() = servers.close()

    @Test
    fun aFileVerifiesOnceEveryTypeHasItsMetadataAndOtherValuesConflict() {
        val (signer, _) = servers.signUp(context, "gus@example.com")
        val files = FileServiceClient(ServerUrlConfig.getFilesUrl(context, false, true), signer, OkHttpClient())

        assertEquals(201, files.setMediaMetadata("file-1", "photo", "aa11", "etag-1", 10).execute().code())
        val missing = files.verifyTypes("file-1", listOf("photo", "thumbnail")).execute()
        assertEquals(412, missing.code())
        assertEquals("""[{"type":"thumbnail"}]""", missing.errorBody()!!.string())

        assertEquals(201, files.setMediaMetadata("file-1", "thumbnail", "bb22", "etag-2", 2).execute().code())
        assertEquals(200, files.verifyTypes("file-1", listOf("photo", "thumbnail")).execute().code())
        assertEquals(409, files.setMediaMetadata("file-1", "photo", "cc33", "etag-1", 10).execute().code())
    }
}
