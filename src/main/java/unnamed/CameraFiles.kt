/*
 * Resolves camera content URIs to files under the app cache's camera directory, opening them as
 * streams and deriving name and timestamp metadata.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.importexport.ImportExportController
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

object CameraFiles {

    private val lazyImportExporter: Lazy<ImportExportController> = LazyFactory.createSynchronizedLazy { createImporter() }

    private fun createImporter(): ImportExportController {
        return App.settings.importExportController
    }

    @Throws(FileNotFoundException::class)
    fun readStream(context: Context, uri: String, block: (InputStream) -> Unit) {
        val fis = FileInputStream(getCameraFile(context, uri))
        fis.use(block)
    }

    fun getCameraFile(context: Context, uri: String): File {
        val cameraCacheDir = File(context.cacheDir, "camera")
        // Keeps the leading slash: for ".../camera/abc.jpg" subPath is "/abc.jpg", giving
        // cache/camera/abc.jpg. A URI without any slash makes substring(-1) throw.
        val subPath = uri.substring(uri.lastIndexOf("/"))
        return File(cameraCacheDir, subPath)
    }

    fun getCameraMetadata(context: Context, uri: String): FileMetadata {
        val fallbackTime = System.currentTimeMillis()

        // runCatching turns that exception into the camera_<now>.jpg fallback. A missing file does
        // not throw and reports lastModified as 0.
        return runCatching {
            val file = getCameraFile(context, uri)
            FileMetadata(file.name, file.lastModified())
        }.getOrDefault(FileMetadata("camera_$fallbackTime.jpg", fallbackTime))
    }

    fun isCameraUri(uri: String) = uri.startsWith("content://com.getkeepsafe.morpheus.FileProvider/camera/")
}
