/*
 * Keeps tab screenshots and site favicons under the app cache directory, with a six-entry
 * in-memory LRU for screenshots. Screenshots are looked up in memory first, then on disk as JPEG
 * files named by tab id. Favicons are PNG files named by the SHA-1 hex of the URL's host. Writes
 * and deletes return Completables that log any failure and complete anyway, so callers never
 * receive an error. Directories are created right before each write.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.collection.LruCache
import io.reactivex.Completable
import okio.ByteString.Companion.encodeUtf8
import java.io.File

class BrowserImageCache(context: Context, private val browserRepository: BrowserStore) {

    private val cacheDir: File = File(context.cacheDir, "browser_images")
    private val screenshotsDir: File = File(cacheDir, "screenshots")
    private val faviconsDir: File = File(cacheDir, "favicons")

    // In-memory LRU cache for tab screenshots.
    private val bitmapCache = LruCache<String, Bitmap>(6)

    fun ensureDirectories() {
        screenshotsDir.mkdirs()
        faviconsDir.mkdirs()
    }

    // --- Tab screenshots ---

    fun getCachedScreenshot(tabId: String): Bitmap? = bitmapCache.get(tabId)
        ?.takeUnless { it.isRecycled }

    /**
     * Checks memory first. On a miss it decodes the file from disk and caches the bitmap. A null
     * decode or an OutOfMemoryError yields null, and nothing is cached.
     */
    fun getScreenshot(tabId: String): Bitmap? {
        getCachedScreenshot(tabId)?.let { return it }

        val file = existingScreenshotFile(tabId) ?: return null
        return try {
            BitmapFactory.decodeFile(file.absolutePath)?.also { bitmapCache.put(tabId, it) }
        } catch (e: OutOfMemoryError) {
            ErrorLogger.logError(e, "OOM loading screenshot from disk for tab: $tabId")
            null
        }
    }

    /**
     * Writes at JPEG quality 80. The memory cache is updated as soon as this method is called,
     * before the Completable is subscribed, so reads see the bitmap even if the disk write later
     * fails.
     */
    fun saveScreenshot(tabId: String, bitmap: Bitmap): Completable = Completable
        .fromAction {
            ensureDirectories()
            screenshotFile(tabId).outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
        }
        .doOnError { e -> ErrorLogger.logError(e, "Failed to save screenshot for tab: $tabId") }
        .onErrorComplete()
        .also { bitmapCache.put(tabId, bitmap) }

    /**
     * The cache entry is removed at call time, but the file is only deleted once the returned
     * Completable runs.
     */
    fun deleteScreenshots(tabId: String): Completable = Completable
        .fromAction { screenshotFile(tabId).delete() }
        .doOnError { e -> ErrorLogger.logError(e, "Failed to delete images for tab: $tabId") }
        .onErrorComplete()
        .also { bitmapCache.remove(tabId) }

    fun clearScreenshots(): Completable = Completable
        .fromAction {
            // listFiles returns null when the folder is missing, and then nothing is deleted.
            screenshotsDir.listFiles()?.forEach { it.delete() }
        }
        .doOnError { e -> ErrorLogger.logError(e, "Failed to clear all screenshots") }
        .onErrorComplete()
        .also { bitmapCache.evictAll() }

    private fun screenshotFile(tabId: String): File = File(screenshotsDir, "$tabId.jpg")
    fun existingScreenshotFile(tabId: String): File? = screenshotFile(tabId).takeIf { it.exists() }

    // --- Favicons ---

    fun getFavicon(url: String): File? {
        val host = getHostOrNull(url) ?: return null
        return faviconFile(host).takeIf { it.exists() }
    }

    fun saveFavicon(url: String, bitmap: Bitmap): Completable {
        // When getHostOrNull yields no host, this returns an already-completed Completable and
        // saves nothing.
        val host = getHostOrNull(url) ?: return Completable.complete()
        return Completable
            .fromAction {
                ensureDirectories()
                faviconFile(host).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            .doOnError { e -> ErrorLogger.logError(e, "Failed to save favicon for host: $host") }
            .onErrorComplete()
    }

    fun deleteFaviconForHost(host: String): Completable = Completable
        .fromAction { faviconFile(host).delete() }
        .doOnError { e -> ErrorLogger.logError(e, "Failed to delete favicon for host: $host") }
        .onErrorComplete()

    fun removeFaviconIfUnreferenced(url: String): Completable {
        val host = getHostOrNull(url) ?: return Completable.complete()
        // Keeps the favicon whenever isHostBlocked emits true for the host. Otherwise the favicon
        // is deleted.
        return browserRepository.isHostBlocked(host).flatMapCompletable { referenced ->
            if (referenced) Completable.complete() else deleteFaviconForHost(host)
        }
    }

    fun purgeOrphanedFavicons(referencedHosts: Set<String>): Completable {
        return Completable
            .fromAction {
                // Hosts are hashed the same way faviconFile names files, so a file name without
                // ".png" compares directly. Any file whose name matches no referenced host's
                // 40-character SHA-1 hex is deleted.
                val referencedHashes = referencedHosts.mapTo(mutableSetOf(), ::hashHost)
                faviconsDir.listFiles()?.forEach { file ->
                    if (file.nameWithoutExtension !in referencedHashes) file.delete()
                }
            }
            .doOnError { e -> ErrorLogger.logError(e, "Failed to purge orphaned favicons") }
            .onErrorComplete()
    }

    private fun faviconFile(host: String): File = File(faviconsDir, "${hashHost(host)}.png")

    /**
     * Hashing gives a fixed 40-character hex name whatever characters the host contains.
     */
    private fun hashHost(host: String): String = host.encodeUtf8().sha1().hex()
}
