/*
 * Measures and frees this app's storage. Cache size is summed from the internal, code and external
 * cache directories, and the rest of the app data comes from StorageStatsManager on API 26+ or
 * from walking the data directory on older devices. The public Single and Completable wrappers
 * defer the blocking file walks until subscription. measureAndClearCache chains the delete into a
 * fresh breakdown, so the returned figures reflect the state after deletion. The object has no
 * fields, so nothing is shared between calls.
 */
package unnamed

import android.app.ActivityManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * Stateless repository for storage-related operations: measuring storage
 * breakdown, computing cache size, clearing cache and app data, etc.
 *
 * All Single-returning functions are **lazy**: work only starts when the
 * returned Single is subscribed to.
 */
object BackupRepository {

    fun getStorageBreakdownSingle(context: Context): Single<StorageBreakdown> =
        Single.fromCallable { computeBreakdown(context) }

    /**
     * Sums the same directories as getCacheBytes; any negative folder size counts as zero, so the
     * total is never below 0.
     */
    fun getCacheSizeSingle(context: Context): Single<Long> =
        Single.fromCallable { getCacheDirs(context).sumOf { FileUtils.folderSize(it).coerceAtLeast(0L) } }

    /**
     * Measures the current cache size, deletes the contents of all cache
     * directories, then recalculates the storage breakdown. Returns a Pair of
     * (bytesCleared, newBreakdown). Lazy — no work until subscription.
     */
    fun measureAndClearCache(context: Context): Single<Pair<Long, StorageBreakdown>> =
        Single.fromCallable { clearCacheDirs(context) }
            .flatMap { cleared ->
                getStorageBreakdownSingle(context)
                    .map { breakdown -> cleared to breakdown }
            }

    /**
     * Asks the system to wipe all of this package's user data, including databases, preferences
     * and files; the work runs only on subscription.
     */
    fun clearAppDataCompletable(context: Context): Completable =
        Completable.fromAction {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .clearApplicationUserData()
        }

    // ── Internal helpers ────────────────────────────────────────────────

    @RequiresApi(Build.VERSION_CODES.O)
    fun queryStorageStats(context: Context): StorageStats? {
        // Any exception, such as a missing permission or an unknown package, becomes null, and
        // computeBreakdown then falls back to walking the directories itself.
        return try {
            val sm = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            sm.queryStatsForPackage(StorageManager.UUID_DEFAULT, context.packageName, Process.myUserHandle())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull drops it.
     * Directories that were never created are filtered out, so they are neither measured nor
     * deleted.
     */
    fun getCacheDirs(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.codeCacheDir, context.externalCacheDir)
            .filter { it.exists() }

    fun getCacheBytes(context: Context): Long =
        getCacheDirs(context).sumOf { FileUtils.folderSize(it).coerceAtLeast(0L) }

    fun getOtherBytes(context: Context): Long {
        // Context.dataDir only exists from API 24, so older devices use the parent of filesDir. If
        // it has no parent, 0 is returned.
        val dataDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.dataDir
        } else {
            context.filesDir.parentFile ?: return 0L
        }

        val dataBytes = FileUtils.folderSize(dataDir).coerceAtLeast(0L)
        // The external cache lives outside the data directory, so only the internal and code
        // caches are subtracted. Example: data 50 MB and caches 12 MB give 38 MB.
        val cacheBytes = listOfNotNull(context.cacheDir, context.codeCacheDir)
            .filter { it.exists() }
            .sumOf { FileUtils.folderSize(it).coerceAtLeast(0L) }

        return (dataBytes - cacheBytes).coerceAtLeast(0L)
    }

    private fun computeBreakdown(context: Context): StorageBreakdown {
        val other: Long
        val cache: Long

        // On API 26+ with stats available, other = stats.dataBytes minus the measured cache.
        // Example: 80 MB − 30 MB = 50 MB. A cache larger than dataBytes is clamped to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val stats = queryStorageStats(context)
            if (stats != null) {
                cache = getCacheBytes(context)
                val appData = stats.dataBytes - cache
                other = appData.coerceAtLeast(0L)
            } else {
                cache = getCacheBytes(context)
                other = getOtherBytes(context)
            }
        } else {
            cache = getCacheBytes(context)
            other = getOtherBytes(context)
        }

        return StorageBreakdown(otherBytes = other, cacheBytes = cache)
    }

    fun clearCacheDirs(context: Context): Long {
        val dirs = getCacheDirs(context)
        var cleared = 0L

        // All sizes are summed before anything is deleted. The returned count is therefore the
        // pre-delete size, whether or not every delete succeeds.
        dirs.forEach { dir ->
            cleared += FileUtils.folderSize(dir).coerceAtLeast(0L)
        }

        dirs.forEach { dir ->
            deleteRecursive(dir)
        }

        return cleared
    }

    /**
     * Empties the directory but keeps the directory itself. listFiles returns null for a
     * non-directory or on an I/O error, and the method then does nothing.
     */
    fun deleteRecursive(dir: File) {
        val children = dir.listFiles() ?: return
        for (child in children) {
            if (child.isDirectory) {
                deleteRecursive(child)
            }
            // The children of a directory are removed first, because File.delete only removes
            // empty directories.
            child.delete()
        }
    }
}
