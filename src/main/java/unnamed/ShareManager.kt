/*
 * Shares stored media and text links with other apps through Android intents, and turns incoming
 * share intents into import records. Media is copied out of MediaFileCache into an external cache
 * folder, gets its orientation written into EXIF, and is exposed as FileProvider URIs in
 * ShareItems. Those items feed buildShareIntent, which serves both the share calls and the app
 * queries, so the listed apps match what a share can target. App lists come from the package
 * manager, and one shared AppRanking replaces the resolver priority for known packages. Each share
 * method sends an analytics event after starting the activity.
 */
package unnamed

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.StatFs
import android.provider.OpenableColumns

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils
import com.safedk.android.utils.Logger

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class ShareManager(
    private val activity: Activity,
    private val analytics: AnalyticsDispatcher
) {

    /**
     * copyToCache creates this folder under the external cache directory when needed, and
     * clearCache removes it with its contents.
     */
    private val cacheDir: File by lazy { File(activity.externalCacheDir, "cacheDir") }

    private val contentResolver: ContentResolver by lazy { activity.contentResolver }

    /** Deletes the share cache directory. */
    @WorkerThread
    fun clearCache() {
        // Any exception from the delete is swallowed, and a false result from a partial delete is
        // ignored.
        runCatching {
            cacheDir.deleteRecursively()
        }
    }

    /** Calculates the number of bytes of free storage available to the user */
    fun getFreeSpace(): Long {
        // Measures the filesystem that holds the internal files directory, not the external cache
        // used for sharing.
        val path = StatFs(activity.filesDir.path)
        return path.availableBytes
    }

    @MainThread
    fun shareAlbum(albumId: String, shareItems: List<ShareItem>) {
        val intent = buildShareIntent(shareItems)
        // The chooser asks the user for a target each time and uses the share title as its
        // heading.
        activity.startActivitySafely(Intent.createChooser(intent, activity.getString(R.string.morpheus_share_title)))

        analytics.trackEvent(
            AnalyticsEvents.shareToApp,
            "album name" to albumId,
            "select count" to shareItems.size,
            "app id" to "system"
        )
    }

    @MainThread
    fun shareAlbumToApp(albumId: String, shareItems: List<ShareItem>, appInfo: AppInfo) {
        val intent = buildShareIntent(shareItems)
        // Pinning the intent to one package sends it straight to that app with no chooser.
        intent.`package` = appInfo.id
        activity.startActivitySafely(intent)

        analytics.trackEvent(
            AnalyticsEvents.shareToApp,
            "album name" to albumId,
            "select count" to shareItems.size,
            "app id" to appInfo.id
        )
    }

    fun shareLink(link: String) {
        val intent = buildTextIntent(link)
        activity.startActivitySafely(Intent.createChooser(intent, activity.getString(R.string.morpheus_share_title)))
        // Text shares log a single event, without the album and count fields that media shares
        // log.
        analytics.trackEventSimple(AnalyticsEvents.shareSafesend)
    }

    @MainThread
    fun shareLinkToApp(link: String, appInfo: AppInfo) {
        val intent = buildTextIntent(link)
        intent.`package` = appInfo.id
        activity.startActivitySafely(intent)
        analytics.trackEventSimple(AnalyticsEvents.shareSafesend)
    }

    /** Builds the intent that shares the given items, choosing action and MIME type from their types */
    fun buildShareIntent(items: List<ShareItem>): Intent {
        // The items must not be empty: with none, the type step reads items[0] and throws.
        val uris = ArrayList<Uri>()
        var hasImages = false
        var hasVideos = false
        for (item in items) {
            // These flags stay true once set, so after the loop they show whether any item was an
            // image or a video.
            hasImages = hasImages || MimeTypes.isImage(item.mimeType)
            hasVideos = hasVideos || MimeTypes.isVideo(item.mimeType)
            uris.add(item.uri)
        }

        // Neither images nor videos: the first item's own type is used
        val isOtherType = !hasImages && !hasVideos
        val isSingle = uris.size == 1

        val action = when {
            isSingle && isOtherType -> Intent.ACTION_VIEW
            isSingle -> Intent.ACTION_SEND
            else -> Intent.ACTION_SEND_MULTIPLE
        }
        val shareIntent = Intent(action)

        val type = when {
            isOtherType -> items[0].mimeType
            // This case is reached only when at least one flag is true, so equal flags mean the
            // list mixes images and videos.
            hasImages == hasVideos -> "*/*"
            hasImages -> "image/*"
            else -> "video/*"
        }
        ErrorLogger.debug("intent with action $action and type $type")
        shareIntent.type = type

        when {
            // A view intent carries its URI as data, and setDataAndType keeps the type because
            // setting data alone clears it.
            action == Intent.ACTION_VIEW -> shareIntent.setDataAndType(uris[0], type)
            isSingle -> shareIntent.putExtra(Intent.EXTRA_STREAM, uris[0])
            else -> shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        // Lets the receiving app read the content URIs, such as the FileProvider ones, without
        // holding its own permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return shareIntent
    }

    /**
     * Gets the byte length from the asset file descriptor first, then for content URIs from the
     * OpenableColumns.SIZE column; an unknown size becomes 0.
     */
    private fun getUriSize(uri: Uri): Long {
        val resolver = activity.contentResolver
        var size = -1L

        try {
            resolver.openAssetFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
            // A missing file is not treated as an error and just moves on to the query path.
            null
        }?.use {
            size = it.length
        }

        // AssetFileDescriptor reports -1 for an unknown length, which equals the sentinel and so
        // also falls through to the query.
        if (size != -1L) {
            return size
        }

        // Only content URIs are queried, so a file URI without a descriptor length gives 0.
        if (uri.scheme.equals("content")) {
            resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                return with(it) {
                    val sizeIndex = getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIndex == -1) {
                        0L
                    } else {
                        // The result of moveToFirst is ignored: on an empty cursor getLong throws
                        // and runCatching turns that into 0.
                        moveToFirst()
                        runCatching { getLong(sizeIndex) }.getOrDefault(0L)
                    }
                }
            }

            return 0L
        }

        return 0L
    }

    @WorkerThread
    fun parseIncomingImports(action: String?, data: Uri?, extras: Bundle?): List<ImportFile> {
        // The action match ignores case, and a null or any other action returns an empty list
        // before the extras are read.
        val acceptedActions = listOf(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_VIEW)
        val canHandleIntent = action != null && acceptedActions.any { action.equals(it, ignoreCase = true) }
        if (!canHandleIntent) {
            return emptyList()
        }

        val uris = mutableListOf<Uri>()

        // A data URI with no extras imports just that URI; with extras, data is used only when
        // EXTRA_STREAM is absent.
        if (data != null && extras == null) {
            uris.add(data)
            // Only the size is looked up here, not the MIME type that importFileFor adds on the
            // stream path.
            return uris.map { ImportFile(uri = it.toString(), filePath = null, size = getUriSize(it)) }
        }

        val inStream: Any? = if (extras != null) {
            try {
                // Reading the extra unparcels the bundle, and a RuntimeException from that drops
                // the whole import.
                extras[Intent.EXTRA_STREAM]
            } catch (any: RuntimeException) {
                ErrorLogger.error(any, "Failed to unparcel")
                return emptyList()
            }
        } else {
            null
        }

        // When there are extras but no EXTRA_STREAM, the data URI is used instead.
        if (inStream == null && data != null) {
            return listOf(ImportFile(uri = data.toString(), filePath = null, size = getUriSize(data)))
        }

        when (inStream) {
            is Uri -> uris.add(inStream)
            is Collection<*> -> {
                // Elements that are not Uri, nulls included, are dropped without a warning.
                uris.addAll(inStream.filterNotNull().filterIsInstance<Uri>())
            }
            else -> {
                // A missing EXTRA_STREAM (null) with no data URI also ends here and yields no imports.
                ErrorLogger.warn("Unknown import stream type %s", inStream)
                return emptyList()
            }
        }

        // Each URI is handled on its own, and one that throws while its size or type is read is
        // left out while the rest are kept.
        return uris.mapNotNull { runCatching { importFileFor(it) }.getOrNull() }
    }

    private fun importFileFor(uri: Uri): ImportFile {
        val size = getUriSize(uri)
        val mime = contentResolver.getType(uri)

        return ImportFile(
            uri = uri.toString(),
            filePath = null,
            size = size,
            mimeType = mime
        )
    }

    @WorkerThread
    @Throws(IOException::class)
    fun copyToCache(files: List<MediaFile>): List<ShareItem> {
        val shareItems = mutableListOf<ShareItem>()

        // Make sure our cache directory exists
        if (!cacheDir.exists()) {
            // Only the last path segment is created by mkdir, and its result is not checked.
            cacheDir.mkdir()
        }

        // The first file without original media throws IllegalStateException, so copies made
        // before it stay in the cache and no list is returned.
        files.forEach { mediaFile ->
            val originalMedia = mediaFile.getOriginalMedia() ?: throw IllegalStateException("No original media for file!")
            // Gets the stored media for its type as a local File, which is then copied out.
            val mediaFileDecrypted = MediaFileCache.getMediaFile(activity, mediaFile, originalMedia.type)

            // Two media files with the same original name share one destination, so the later copy
            // replaces the earlier and both items resolve to it.
            val dest = File(cacheDir, mediaFile.originalFilename)
            FileUtils.copyFile(mediaFileDecrypted, dest)

            // Write the file's orientation into the copy's EXIF data
            val mime = originalMedia.mimeType
            if (MimeTypes.isImage(mime) && !MimeTypes.isExifUnsupported(mime)) {
                // EXIF failures are ignored, and the plain copy is shared as it is.
                runCatching {
                    val exif = ExifInterface(dest)
                    // The tag value is the first number from 1 to 8 whose ExifOrientation equals
                    // the stored orientation; with no match, null is passed.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        (1..8).firstOrNull { ExifOrientation.fromExifOrientation(it) == mediaFile.originalOrientation }?.toString()
                    )
                    exif.saveAttributes()
                }
            }

            // The authority must match a FileProvider that covers this folder, or getUriForFile
            // throws IllegalArgumentException.
            val fileUri = FileProvider.getUriForFile(activity, "com.getkeepsafe.morpheus.FileProvider", dest)
            shareItems += ShareItem(fileUri, mime)
        }

        return shareItems
    }

    @WorkerThread
    fun toFileUris(files: List<MediaFile>): List<ShareItem> {
        // Makes no copy and skips media without an original, where copyToCache throws; the file
        // URIs point straight at the cached media.
        return files.mapNotNull { mediaFile ->
            mediaFile.getOriginalMedia()?.let { media ->
                ShareItem(
                    uri = Uri.fromFile(MediaFileCache.getMediaFile(activity, mediaFile, media.type)),
                    mimeType = media.mimeType
                )
            }
        }
    }

    @WorkerThread
    fun queryShareApps(items: List<ShareItem>): List<AppInfo> {
        // Builds the same intent a share would send, so the same non-empty precondition applies.
        val shareIntent = buildShareIntent(items)
        return findAppsFromIntent(shareIntent)
    }

    /** Builds a plain text intent (`ACTION_SEND`) to share the given text */
    fun buildTextIntent(text: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        // The receiver gets the note string, a colon and then the text, not the bare link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.morpheus_share_note) + ": " + text)
        return shareIntent
    }

    fun queryTextShareApps(text: String): List<AppInfo> {
        return findAppsFromIntent(buildTextIntent(text))
    }

    /** Returns a list of up to 2 sharing options for the given text */
    @Suppress("QueryPermissionsNeeded")
    fun queryDirectShareApps(text: String): List<PvShareOption> {
        val packageManager = activity.packageManager
        val options = mutableListOf<PvShareOption>()

        // SMS, email and generic text are tried in that order, and take(2) keeps the first two
        // found, so the generic option shows only when SMS or email has no handler.
        val smsIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("smsto:")
            // These direct intents carry the text without the note prefix that buildTextIntent
            // adds.
            putExtra("sms_body", text)
        }

        findTopResolver(packageManager, smsIntent)?.let {
            options.add(it)
        }

        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_TEXT, text)
        }

        findTopResolver(packageManager, emailIntent)?.let {
            options.add(it)
        }

        val otherIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }

        findTopResolver(packageManager, otherIntent)?.let {
            options.add(it)
        }

        return options.take(2)
    }

    /** Finds the highest ranked app for the given Intent */
    private fun findTopResolver(packageManager: PackageManager, intent: Intent): PvShareOption? {
        // Each match becomes an option with a copy of the intent pinned to its package; an empty
        // match list gives null, and on a tie maxByOrNull keeps the first in resolver order.
        val resolveList = packageManager.queryIntentActivities(intent, 0)
        return resolveList.map {
            val packageName = it.activityInfo.applicationInfo.packageName
            val name = it.loadLabel(packageManager).toString()
            // When the ranker knows the package, its value replaces the resolver's own priority as
            // the app's rank.
            val rank = ranker.rankOf(packageName) ?: it.priority
            val icon = activity.packageManager.getApplicationIcon(packageName)
            val appInfo = AppInfo(packageName, name, rank, icon)
            PvShareOption(
                appInfo,
                Intent(intent).setPackage(packageName)
            )
        }.maxByOrNull { it.appInfo.priority }
    }

    @WorkerThread
    @Suppress("QueryPermissionsNeeded")
    fun queryLaunchableApps(): List<AppInfo> {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities shown in the launcher.
        val launcherIntent = Intent(Intent.ACTION_MAIN, null)
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        return findAppsFromIntent(launcherIntent)
    }

    /** Find apps that could handle the given Intent */
    @Suppress("QueryPermissionsNeeded")
    private fun findAppsFromIntent(intent: Intent): List<AppInfo> {
        val packageManager = activity.packageManager
        val pages = activity.getString(R.string.pages_name)

        // Entries whose shown label equals the pages_name string are dropped; the check is by
        // label, so any app with that exact label is hidden too.
        return packageManager.queryIntentActivities(intent, 0)
            .filter { it.loadLabel(packageManager).toString() != pages }
            .map {
                val packageName = it.activityInfo.applicationInfo.packageName
                val name = it.loadLabel(packageManager).toString()
                val rank = ranker.rankOf(packageName) ?: it.priority
                val icon = packageManager.getApplicationIcon(packageName)
                AppInfo(packageName, name, rank, icon)
            }
    }

    // Starts the activity through the SafeDK call logger; a null intent is ignored
    private fun Activity.startActivitySafely(intent: Intent?) {
        // The log line is written before the null check, so an ignored null intent is logged as
        // well.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        startActivity(intent)
    }

    private class AppRanking {
        /**
         * Rules run top to bottom and the first match wins: com.facebook.orca gets 9 before the
         * broader com.facebook rule, and a facebook package containing photos gets 8.
         */
        fun rankOf(packageName: String): Int? =
            when {
                packageName == "com.google.android.gm" -> 10    // Gmail
                packageName.contains("com.facebook.orca") -> 9  // FB Messenger
                packageName.contains("photos") -> 8             // Photo apps
                packageName.contains("com.facebook") -> 7       // FB
                packageName.contains("messaging") -> 6          // Messaging apps
                packageName.contains("whatsapp") -> 5           // Whatsapp
                packageName.contains("telegram") -> 4           // Telegram
                else -> null
            }
    }

    private companion object {
        /**
         * One stateless ranker is shared by every ShareManager.
         */
        val ranker = AppRanking()
    }
}
