package unnamed

import android.os.Looper
import com.galtetor.app.App
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The legacy file sync: the hash, chunks, mipmaps and verify workers upload a shared vault's file to the files server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FileSyncManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val servers = LocalServers(context)

    @After
    fun stop() = servers.close()

    private fun file(name: String, size: Int) = File(context.cacheDir, name).apply { writeBytes(ByteArray(size) { (it * 7).toByte() }) }

    @Test
    fun aFileImportedIntoASharedVaultIsUploadedAndVerified() {
        InstalledApp.install()
        AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, context.packageName, context, App.apiClient)
            .signup("sue@example.com", null, "US", 2, true).blockingGet()
        val owner = SharedVaultApi(App.httpClient, servers.signUp(context, "al@example.com").first)
        val vault = owner.createVault("Trip").blockingFirst()
        SharedVaultManager.joinVault(owner.createVaultInvitation(vault).blockingFirst(), SharedVaultApi()).blockingGet()

        val manifest = App.session.mediaManifests.getManifestById(vault).blockingGet()
        val original = file("a.jpg", 300_000)
        val photo = manifest.importFile(manifest.createFolder("Day 1")!!.id, "a.jpg", listOf(StorageManifest.SourceData(
            original, file("p.jpg", 2_000), file("t.jpg", 500), FileSpec.fromFile(original).hash, mimeType = "image/jpeg")))
        val status = App.session.fileSyncManager.getUploadStatus(photo.getFirstBlobRecord())

        repeat(200) { if (status.value != FileSyncManager.UploadState.SYNCED) { InstalledApp.connectNetwork(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertEquals(FileSyncManager.UploadState.SYNCED, status.value)
    }
}
