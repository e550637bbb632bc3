/*
 * On first attach, loads the default media manifest and resolves each id to its file record's
 * first blob. It keeps shareable mimetypes, copies each file to cacheDir and uploads it, then
 * requests a link for all uploaded keys and hands that link to the view. The work runs on the io
 * scheduler and results arrive on the main thread. The fields keep the outcome so a later attach
 * replays it: a stored URL is reopened, or a recorded error dismisses the view. reportSend reads
 * the count and type set gathered during the upload.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.exifinterface.media.ExifInterface
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.util.TreeSet
import java.util.UUID

/**
 * Presenter for the safe send flow, which uploads the selected files and shares them as a link.
 */
class SafeSendPresenter(
    private val ids: List<String>,
    private val cacheDir: File,
    private val safeSendApi: CloudApiClient = CloudApiClient(),
    private val manifestSingle: Single<MediaManifest> = App.session.mediaManifests().getDefaultManifest(),
    private val analytics: Analytics2 = App.analytics,
    private val migrationManager: ScopedStorageMigrationManager = App.session.scopedStorageMigrationManager
) : Presenter<LinkListener>() {

    /**
     * Set on any failure so a view attached after the error still gets dismissed.
     */
    private var pendingError: Boolean = false
    /**
     * Non-null once the pipeline has started, which turns every later attach into a replay.
     */
    private var subscription: Disposable? = null
    private var uploadUrl: String? = null
    private var fileCount = 0
    /**
     * Lowercase type names, unique and sorted; two photos and a video give [photo, video].
     */
    private var mimeTypes = TreeSet<String>()

    override fun attachView(view: LinkListener) {
        super.attachView(view)

        // The upload runs once per presenter, started by the first attach.
        if (subscription == null) {
            val items = manifestSingle
                .toObservable()
                .subscribeOn(Schedulers2.io())
                .flatMapIterable { it.collectFirstBlobInfos() }
                .filter { isSupported(it.mimetype()) }
                .map { copyToCache(it) }
                .flatMap { it.uploadPair() }
                .toList()
                .flatMapObservable { blobInfos ->
                    fileCount = blobInfos.size
                    // fileCount, set just above, counts only files that passed the filter and
                    // uploaded; for example, 3 ids with one unsupported type give 2.
                    safeSendApi.fetchRecordLinks(CloudApiClient.AddRecordRequestBody(blobInfos))
                }
                .observeOn(AndroidSchedulers.mainThread())

            subscription = items.subscribeBy(
                onError = {
                    if (AppLog.loggerCount() > 0) {
                        // Logs only when a logger is registered; the dismissal below happens
                        // either way.
                        AppLog.error(it, "Error uploading files for safe send")
                    }
                    pendingError = true
                    attachedView()?.dismiss()
                },
                onNext = { response ->
                    if (response.isSuccessful) {
                        // The body of a successful response is taken as the link URL and kept for
                        // replay on re-attach.
                        uploadUrl = response.body()!!
                        attachedView()?.openLink(uploadUrl!!)
                        analytics.track(AnalyticsEvent2.safesend)
                    } else {
                        // A non-successful response is handled the same way as a stream error.
                        pendingError = true
                        attachedView()?.dismiss()
                    }
                })
        } else {
            // If the pipeline is still running, neither field is set and nothing happens here; the
            // subscriber reaches the view later through attachedView().
            val url = uploadUrl
            if (url != null) {
                view.openLink(url)
            } else if (pendingError) {
                view.dismiss()
            }
        }
    }

    fun reportSend() {
        val analyticsProperties = mapOf(
            "count" to fileCount,
            "types" to mimeTypes,
            "share to id" to "system send intent",
            "share to" to "System",
        )

        analytics.trackWithProperties(
            AnalyticsEvent2.expireMediaShareSuccess,
            analyticsProperties
        )
    }

    @SuppressLint("CheckResult")
    private fun copyToCache(media: Media2): Pair<File, String> {
        val out = File(cacheDir, FileUtils.getFileName(media))
        val input = media.file(MediaVariant.PREVIEW)

        // A missing preview is generated from a local original, or else downloaded if the media is
        // remote; these calls block, which is why the chain runs on the io scheduler.
        if (!input.exists() && media.file(MediaVariant.ORIGINAL).exists()) {
            media.generate(MediaVariant.PREVIEW).blockingFirst()
        } else if (!input.exists() && media.isRemote()) {
            media.downloadProgress(MediaVariant.PREVIEW)
                .ignoreElements()
                .blockingAwait()
        }

        // The copy routine is chosen by the migration manager's check of the input file.
        if (!migrationManager.isGaltetorFile(input)) {
            FileUtils.copyFileChannel(input, out)
        } else {
            FileUtils.copyFile(input, out)
        }

        // Adjust orientation
        if (MimeTypes.supportsExif(media.mimetype())) {
            // Only the cached copy's EXIF is rewritten; the source preview is left unchanged.
            val exif = ExifInterface(out.absolutePath)
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, media.getRetryCount().toString())
            exif.saveAttributes()
        }

        val mimetype = media.mimetype()
        // The checks run in order PDF, video, GIF, and anything unmatched counts as a photo.
        val type = when {
            MimeTypes.isPdf(mimetype) -> MediaType2.PDF
            MimeTypes.isVideo(mimetype) -> MediaType2.VIDEO
            MimeTypes.isGif(mimetype) -> MediaType2.GIF
            else -> MediaType2.PHOTO
        }
        mimeTypes.add(type.toString().lowercase())

        // The second element is the upload key, made of two random UUIDs; uploadPair emits it
        // after the upload, and the collected keys form the link request.
        return Pair(out, "${UUID.randomUUID()}/${UUID.randomUUID()}.jpg")
    }

    /**
     * Replaces the upload result with the key, so only keys reach the link request.
     */
    private fun Pair<File, String>.uploadPair() =
        safeSendApi.uploadFile(first, second).map { second }

    private fun MediaManifest.collectFirstBlobInfos(): Iterable<Media2> {
        // The cast throws for non-FileRecord records, which sends the whole stream to onError.
        return ids.map { (getRecord(it) as FileRecord).getFirstBlobInfo() }
    }

    companion object {
        /**
         * Kept in the companion so the filter can be used without an instance.
         */
        fun isSupported(mimetype: String): Boolean = MimeTypes.isShareable(mimetype)
    }
}
