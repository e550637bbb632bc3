/*
 * Copies each ready original of a set of download tasks into the share cache folder on an IO
 * thread. On the main thread it then either queues the copies as import tasks for the
 * import/export service or wraps them in a share intent aimed at one app package. The controller
 * holds the current activity, a progress dialog and an error or confirmation dialog.
 * attachActivity must come before exporting or sharing, since both return early without an
 * activity. detachActivity clears the activity, dismisses the dialogs and disposes pending copies,
 * and the companion picks the intent action and MIME type from the mix of images and videos.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import com.galtetor.core.utilities.FileUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable
import java.io.File
import java.io.IOException

/**
 * Copies media into a cache folder and hands it off either to a share [Intent]
 * or to the import/export service.
 */
class ShareController(private val analytics: Analytics = App.appConfig,
                      private val migrationManager: ScopedStorageMigrationManager = App.session.scopedStorageMigrationManager) {
    /**
     * Set by attachActivity and cleared by detachActivity; every UI step returns early while it is
     * null.
     */
    private var activity: Activity? = null
    /**
     * Created lazily by showProgress and nulled by dismissProgress, so the next share builds a
     * fresh dialog with its own maximum.
     */
    private var progressDialog: ProgressDialog? = null
    private var shareDialog: AlertDialog? = null
    /**
     * Holds the running copy pipelines; clearing it in detachActivity disposes them so their
     * callbacks no longer reach a gone activity.
     */
    private val disposables = CompositeDisposable()

    /**
     * Dismisses dialogs left open for a previous activity before new work starts.
     */
    fun attachActivity(activity: Activity) {
        this.activity = activity
        AlertDialogs.dismissSafely(progressDialog)
        AlertDialogs.dismissSafely(shareDialog)
    }

    @SuppressLint("CheckResult")
    fun exportMedia(items: Collection<DownloadTask>, manifestId: String, albumId: String) {
        // Nothing to export, so no dialog is shown and no work starts.
        if (items.isEmpty()) {
            return
        }

        val activity = activity ?: return
        // numToShare equals the total, so the bar starts at 0 of items.size; this path never
        // advances it.
        showProgress(items.size, items.size)
        // Without a cache folder nothing can be copied, so the dialog opened just above is closed
        // again.
        val homeParent = App.storage.shareCacheDirectory() ?: run {
            dismissProgress()
            return
        }

        // Tasks whose original is not ready are dropped silently, so 5 items with 2 not ready
        // export 3 files. Copies are collected into one list, so a single failing copy fails the
        // whole export and shows the cannot-share dialog instead of enqueuing anything.
        items.toObservable()
                .filter { it.isReady(MediaVariant.ORIGINAL) }
                .map { copyMediaToCache(homeParent, it) }
                .map { it -> ImportStorageFileTask(manifestId, albumId, it.first, true) }
                .toList()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    dismissProgress()
                    shareDialog = AlertDialogs.createDialog(activity, R.string.temp_media_cannot_share_title,
                            R.string.temp_media_cannot_share_description)
                }, onSuccess = { export ->
                    ImportExportService.enqueueTasks(export)
                    ImportExportService.startProcessing(activity)
                    dismissProgress()
                })
                .addTo(disposables)
    }

    @SuppressLint("CheckResult")
    fun shareMedia(appInfo: AppInfo3, items: Collection<DownloadTask>, fromAlbum: String, isBasicUser: Boolean) {
        // Nothing to share, so no dialog is shown and no work starts.
        if (items.isEmpty()) {
            return
        }

        // The bar starts at 0 of items.size and advances in onNext as each copy finishes.
        showProgress(items.size, items.size)
        val homeParent = App.storage.shareCacheDirectory() ?: run {
            dismissProgress()
            return
        }

        // Filled only on the main thread from onNext; it keeps the content URI and hash of each
        // copy in the order they finish.
        val sharedAssets = ArrayList<Pair<Uri, String>>(items.size)
        val activity = activity ?: return
        // Each copy becomes a content URI through the FileProvider authority so the receiving app
        // can read it. A failed copy stops the stream, and copies made before it are not shared.
        items.toObservable()
                .filter { it.isReady(MediaVariant.ORIGINAL) }
                .map { copyMediaToCache(homeParent, it) }
                .map { FileProvider.getUriForFile(activity, "com.getkeepsafe.morpheus.FileProvider", it.first) to it.second }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    dismissProgress()
                    shareDialog = AlertDialogs.createDialog(activity, R.string.temp_media_cannot_share_title,
                            R.string.temp_media_cannot_share_description)
                }, onNext = {
                    sharedAssets.add(it)
                    showProgress(items.size - sharedAssets.size, items.size)
                }, onComplete = {
                    dismissProgress()
                    if (sharedAssets.size > 0) {
                        // Reached only when at least one file was copied; if none were ready, the
                        // progress closes and nothing else happens.
                        val shareIntent = ShareIntents.buildShareIntent(sharedAssets, isBasicUser)

                        // WhatsApp and MMS only get the first shared item, sent after
                        // the user confirms a dialog.
                        if (shareIntent.action == Intent.ACTION_SEND_MULTIPLE &&
                                (appInfo.appId.contains("com.whatsapp") || appInfo.appId.contains("com.android.mms"))) {
                            // For a multi-item intent, buildShareIntent stored the list under
                            // EXTRA_STREAM, so its first entry is the one forwarded.
                            val uris = shareIntent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                            if (uris == null || uris.isEmpty()) {
                                return@subscribeBy // Bail
                            }

                            val fakeIntent = Intent(Intent.ACTION_SEND)
                            fakeIntent.putExtra(Intent.EXTRA_STREAM, uris[0])
                            fakeIntent.type = shareIntent.type

                            AlertDialogs.dismissSafely(shareDialog)
                            // If the dialog cannot be created, the share ends here without
                            // launching anything.
                            shareDialog = AlertDialogs.createDialog(
                                    activity,
                                    R.string.share_problem_title,
                                    R.string.shared_problem_whatsapp_mms_description) ?: return@subscribeBy

                            // The replaced positive-button listener launches the single-item send;
                            // the share-to-app event is logged only on the normal path below.
                            val btn = shareDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
                            btn?.setOnClickListener { _ ->
                                launchIntent(fakeIntent, appInfo.appId, fromAlbum, sharedAssets.size)
                            }

                            return@subscribeBy
                        }

                        analytics.logEvent(AnalyticsEvents.shareToApp)
                        // The count passed as success is the number of files actually copied,
                        // which can be smaller than items.size.
                        launchIntent(shareIntent, appInfo.appId, fromAlbum, sharedAssets.size)
                    }
                }).addTo(disposables)
    }

    /**
     * Call when the activity goes away; disposing the pipelines stops callbacks that would
     * otherwise show dialogs on it.
     */
    fun detachActivity() {
        activity = null
        dismissProgress()
        AlertDialogs.dismissSafely(shareDialog)
        shareDialog = null
        disposables.clear()
    }

    fun showProgress(numToShare: Int, totalNumSelected: Int) {
        val activity = activity ?: return
        // A finishing activity should not host a new window, so progress is skipped.
        if (activity.isFinishing) {
            return
        }

        if (progressDialog == null) {
            // The maximum is fixed by the first call; later calls only move the bar.
            progressDialog = ProgressDialog(activity).apply {
                isIndeterminate = false
                setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(R.string.preparing_media_temp_progress_notice_title)
                max = totalNumSelected
            }

            // If the window cannot be added, the dialog is dropped so the next call tries to
            // create it again.
            try {
                progressDialog?.showSafely()
            } catch (badTokenEx: WindowManager.BadTokenException) {
                if (Logger2.treeCount() > 0) {
                    Logger2.warn(badTokenEx, "Couldn't show share progress dialog")
                }

                // Upon failing to show this dialog, we just get rid of it.
                progressDialog = null
                return
            }
        }

        // Progress counts finished items: with 4 selected and 3 left, it becomes 4 - 3 = 1.
        progressDialog?.progress = totalNumSelected - numToShare
    }

    fun dismissProgress() {
        AlertDialogs.dismissSafely(progressDialog)
        progressDialog = null
    }

    /**
     * Records the selection with the album and copied count, then restricts the intent to the
     * given package. If that package has no matching activity, the failure is only logged.
     */
    fun launchIntent(intent: Intent, packageName: String, album: String, success: Int) {
        val activity = activity ?: return
        UserPropertiesRecorder.recordSelection(analytics, AnalyticsEvents.share, album, success, null)
        intent.`package` = packageName
        try {
            activity.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            if (Logger2.treeCount() > 0) {
                Logger2.debug(ex, "No activity was able to handle the intent")
            }
        }
    }

    /** @return The cache file and the media's hash **/
    fun copyMediaToCache(homeParent: File, media: DownloadTask): Pair<File, String> {
        // The copy sits in the cache folder under the name FileUtils.getFileName gives the task,
        // so a later share that yields the same name overwrites it.
        val thumb = File(homeParent, FileUtils.getFileName(media))
        try {
            val originalFile = media.getFileFor(MediaVariant.ORIGINAL)
            // The !! runs only when storage is internal; a null original then throws
            // NullPointerException, which escapes the IOException wrapper below but still fails
            // the stream.
            if (migrationManager.isInternalStorage() && !migrationManager.isGaltetorFile(originalFile!!)) {
                // Media outside the app's own storage folder is copied differently
                FileUtils.copyFileChannel(originalFile, thumb)
            } else {
                FileUtils.copyFile(originalFile, thumb)
            }

            // Rewrites the copy's EXIF in place; saveAttributes can throw IOException, which is
            // handled below.
            if (MimeTypes.supportsExif(media.hash)) { // Ensure orientation is not lost
                val exif = ExifInterface(thumb.absolutePath)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, media.retryCount.toString())
                exif.saveAttributes()
            }

            return thumb to media.hash
        } catch (ex: IOException) {
            // Rethrown unchecked so it can leave the Rx map; the subscriber's onError then shows
            // the cannot-share dialog.
            throw IllegalStateException(ex)
        }
    }

    /**
     * Centralizes all of the logic behind creating the right kind of share [Intent].
     */
    companion object ShareIntents {
        /**
         * Uses file URIs taken straight from each original, while shareMedia shares content URIs
         * of cached copies.
         */
        fun buildShareIntentFromMedia(media: Collection<DownloadTask>, isBasicUser: Boolean): Intent {
            val mapped = media.map { Uri.fromFile(it.getFileFor(MediaVariant.ORIGINAL)) to it.hash }
            return buildShareIntent(mapped, isBasicUser)
        }

        /**
         * One item that is neither image nor video opens with ACTION_VIEW and its hash as the
         * type. One image or video is sent with ACTION_SEND, and two or more items use
         * ACTION_SEND_MULTIPLE.
         */
        fun buildShareIntent(pairs: List<Pair<Uri, String>>, isBasicUser: Boolean): Intent {
            val uris = ArrayList<Uri>(pairs.size)
            var hasImage = false
            var hasVideo = false

            // The flags only ever turn on, so one video among many images sets hasVideo.
            pairs.forEach { (uri, hash) ->
                uris.add(uri)
                hasImage = hasImage || MimeTypes.isImage(hash)
                hasVideo = hasVideo || MimeTypes.isVideo(hash)
            }

            // Neither an image nor a video
            val isOther = !hasImage && !hasVideo

            // For an empty list, singleItem is false and isOther true, so pairs[0] below throws
            // IndexOutOfBoundsException.
            val singleItem = pairs.size == 1
            val shareType = if (singleItem && isOther) Intent.ACTION_VIEW
            else if (singleItem) Intent.ACTION_SEND
            else Intent.ACTION_SEND_MULTIPLE

            val intent = Intent(shareType)
            val mimeType = when {
                isOther -> pairs[0].second
                hasImage == hasVideo -> "*/*"
                hasImage -> "image/*"
                else -> "video/*"
            }

            if (Logger2.treeCount() > 0) {
                Logger2.debug(null,"intent with action $shareType and type $mimeType")
            }

            intent.type = mimeType

            // ACTION_VIEW carries the URI as data, with setDataAndType setting the type again;
            // send actions carry it as EXTRA_STREAM, as a list when there are several.
            if (shareType == Intent.ACTION_VIEW) {
                intent.setDataAndType(uris[0], mimeType)
            } else {
                if (singleItem) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris[0])
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                }
            }

            // Basic users get a fixed text extra added alongside the media.
            if (isBasicUser) {
                intent.putExtra(Intent.EXTRA_TEXT, "Sent via Lockbox https://link.example/p/share")
            }

            // Lets the receiving app read the URIs without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return intent
        }
    }
}
