package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.media.model.MediaFile
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * A rewrite vault as a fresh install gets it: signed up through the app's signup call against the server
 * stand-ins, then started as the front door starts a signed-up user (onSignup, onSplashLoggedIn).
 */
class RewriteVault(private val context: Context) : AutoCloseable {
    val servers = LocalServers(context)
    val albums get() = App.settings.albumRepository

    init {
        val manifest = App.settings.core.accountManifests.manifestV2
        val body = AccountAuthService(App.httpClient, false, manifest, "com.example.morpheus", context, App.apiClient)
            .signup("vault@example.com", null, "US", 2, false).blockingGet().body()!!
        App.instance.rewriteManager.onSignup(body, null, "vault@example.com", false).blockingAwait()
        App.instance.rewriteManager.splashThenCheckLogin().blockingAwait()
        // Unlocked, as the lock screen leaves the app after the right PIN.
        App.settings.appLockManager.scheduleLock()
        val requested = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(App.instance).grantPermissions(*requested!!)
    }

    /** Imports a picture (or any bytes under [name]) into the album as the camera does, and returns its file. */
    fun import(albumId: String, name: String = "photo.jpg", bytes: ByteArray? = null, id: String = DocumentStore.randomId(),
               takenAt: Long? = null): MediaFile {
        val file = File(context.cacheDir, name)
        if (bytes != null) file.writeBytes(bytes) else file.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        takenAt?.let { file.setLastModified(it) }
        // A new album reaches the repository's album list a moment after its document is saved.
        waitFor { runCatching { albums.getAlbum(albumId).blockingGet() }.isSuccess }
        val before = albums.observeAllFiles().blockingFirst().map { it.id }.toSet()
        App.settings.importExportController.importItemAt(ImportSource.CAMERA,
            ImportFile(Uri.fromFile(file).toString(), file.absolutePath, file.length(), id, FileMetadata(name, file.lastModified())),
            albumId, DecoyMode.REAL).blockingAwait()
        val imported = albums.observeAllFiles().blockingFirst().first { it.id !in before }
        // App.settings outlives this test's Application (one process runs every test): its files are mirrored to where
        // this test's screens look for them.
        val (from, to) = listOf(App.settings.context, context).map { MediaFileCache.getFilesIdDir(it, imported.id) }
        if (from != to) from.copyRecursively(to, true)
        return imported
    }

    /** Imports a video that the platform's media retriever describes as [width]x[height], [millis] long. */
    fun importVideo(albumId: String, width: Int = 320, height: Int = 240, millis: Long = 4000): MediaFile {
        val id = DocumentStore.randomId()
        // The import files it under the rewrite module's context, screens look under their own: App.settings lives as
        // long as the process, which here runs several tests, each with its own files dir.
        val files = listOf(App.settings.context, context).map { MediaFileCache.getMediaFile(it, id, MediaType2.VIDEO) }
        for (source in files.flatMap { listOf(DataSource.toDataSource(context, Uri.fromFile(it)), DataSource.toDataSource(it.absolutePath)) }) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "$width")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "$height")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "$millis")
        }
        return import(albumId, "clip.mp4", ByteArray(256), id)
    }

    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    /** The texts a screen shows under [view]. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    override fun close() = servers.close()
}
