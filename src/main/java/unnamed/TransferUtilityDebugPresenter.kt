/*
 * Drives a debug screen that loads one media file's original blob from local storage and uploads
 * it to a fixed bucket through TransferUtility. Each load path (by ID, largest, smallest or latest
 * imported) ends in onFileLoaded or loadFileError, which set or clear loadedMediaFile and
 * loadedBlob. startUpload reads those through prepareUploadTarget, and uploadFileAsSingle then
 * registers this presenter as the transfer's listener. The listener callbacks update progress and
 * state and re-enable the controls. resetState, run on attachView and after cancelling, clears all
 * of this shared state.
 */
package unnamed

import android.content.Context
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

class TransferUtilityDebugPresenter(
    private val context: Context,
    private val accountSingle: Single<AccountManifest>,
    private val timeKeeper: TimeKeeper,
    private val accountApi: AccountApiClient,
    private val mediaRepository: MediaRepository
) : BasePresenter<TransferView>(), TransferListener {
    /**
     * Built on first use, so the S3 client and its credentials provider are created only when an
     * upload or cancel first touches transferUtility.
     */
    private val transferUtility by lazy { createTransferUtility() }

    // Upload keys are placed under the account's Cognito ID.
    private val keyPrefix by lazy {
        // The first read blocks on the account Single; a blank ID throws, and inside
        // uploadFileAsSingle's callable that exception reaches the error callback.
        accountSingle.blockingGet().profileRecord.cognitoId2.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("No cognito ID")
    }
    /**
     * Before this observer is replaced or dropped, its listener is cleared so callbacks from an
     * older transfer stop updating the view.
     */
    private var uploadObserver: TransferObserver? = null
    private var loadedBlob: File? = null
    private var loadedMediaFile: MediaFile? = null
    /**
     * At most one load is kept here: each load method disposes the previous subscription before
     * storing the new one.
     */
    private var subscription: Disposable? = null

    /**
     * Returns the view to its starting point: loading allowed, and upload disabled until a file is
     * loaded.
     */
    fun resetState() {
        subscription?.dispose()
        subscription = null
        uploadObserver?.cleanTransferListener()
        uploadObserver = null
        loadedBlob = null
        loadedMediaFile = null
        view?.setLoadEnabled(true)
        view?.showMediaFile(null)
        view?.setUploadEnabled(false)
        view?.showDestination(null)
        view?.showBucketKey(null, null)
        view?.showTransferState(null)
        view?.showProgress(null)
    }

    private fun performCancelUploads() {
        transferUtility.cancelAllWithType(TransferType.UPLOAD)
    }

    private fun onCancelUploadsSuccess(unit: Unit) {
        resetState()
    }

    private fun onCancelUploadsError(error: Throwable) {
        resetState()
    }

    fun cancelUploads() {
        // Wrapping the cancel in a Single routes it through the tracked subscribe helper; success
        // and error both end in resetState.
        val single = Single.fromCallable { performCancelUploads() }
        single.subscribeSingleTrackedWithCallbacks(
            disposables,
            ::onCancelUploadsSuccess,
            ::onCancelUploadsError
        )
    }

    fun loadFileById(fileId: String) {
        // A blank ID is rejected before any database lookup.
        if (fileId.isBlank()) {
            view?.showMessage("Invalid File ID")
            return
        }
        subscription?.dispose()
        subscription = loadFile(fileId).subscribeSingleTrackedWithCallbacks(
            disposables,
            ::onFileLoaded,
            ::loadFileError
        )
    }

    fun startUpload() {
        // prepareUploadTarget returns null when nothing is loaded, so the upload is skipped and
        // the key and blob are never destructured.
        val (uploadKey, blobFile) = prepareUploadTarget() ?: return
        uploadFileAsSingle(uploadKey, blobFile).subscribeSingleTrackedWithCallbacks(
            disposables,
            ::showUploadStarted,
            ::loadFileError
        )
    }

    private fun showUploadStarted(uploadKey: String) {
        view?.showMessage("Uploading to Backblaze with Dynamic Credentials")
        view?.showDestination("Backblaze")
        view?.showBucketKey("testingdeleteafter", uploadKey)
    }

    /**
     * Checks run in order: missing record, missing original, directory, missing file, then empty
     * file, and each throws with a message that loadFileError shows.
     */
    private fun loadFileAndOriginal(mediaId: String): Pair<MediaFile, File> {
        val mediaFile = mediaRepository.findMediaFile(mediaId)
            ?: throw MediaNotFoundException("File with ID $mediaId not found in database.")
        val original = mediaFile.getOriginalMedia()
            ?: throw MediaNotFoundException("No original found for $mediaId.")
        val blob = MediaFileStorage.getMediaFile(context, mediaId, original.type)
        if (blob.isDirectory) {
            throw IllegalStateException("${blob.absoluteFile} is a directory.")
        }
        if (!blob.exists()) {
            throw FileNotFoundException("No original blob found for $mediaId in ${blob.absolutePath}.")
        }
        // A zero-byte file exists but fails here, so an empty blob is never offered for upload.
        if (blob.length() <= 0L) {
            throw FileNotFoundException("Invalid file size detected for $mediaId in ${blob.absolutePath}.")
        }
        return mediaFile to blob
    }

    fun loadFile(mediaId: String): Single<Pair<MediaFile, File>> {
        return Single.fromCallable { loadFileAndOriginal(mediaId) }
    }

    private fun loadFileError(error: Throwable) {
        loadedBlob = null
        loadedMediaFile = null
        view?.showMediaFile(null)
        view?.setUploadEnabled(false)
        // A null exception message falls back to the generic text.
        view?.showMessage(error.message ?: "Unexpected error loading file.")
    }

    fun onFileLoaded(loadedFile: Pair<MediaFile, File>) {
        loadedMediaFile = loadedFile.first
        loadedBlob = loadedFile.second
        view?.showMediaFile(loadedMediaFile)
        view?.setUploadEnabled(loadedBlob != null)
    }

    fun prepareUploadTarget(): Pair<String, File>? {
        // Both controls are disabled while the target is prepared; if either loaded value is
        // missing, both are switched back on and null is returned.
        view?.setUploadEnabled(false)
        view?.setLoadEnabled(false)
        val finalMediaFile = loadedMediaFile
        val uploadKey = finalMediaFile?.buildUploadKey() ?: run {
            view?.setLoadEnabled(true)
            view?.setUploadEnabled(true)
            return null
        }
        val blob = loadedBlob ?: run {
            view?.setLoadEnabled(true)
            view?.setUploadEnabled(true)
            return null
        }
        // The previous observer's listener is detached before a new upload replaces it.
        uploadObserver?.cleanTransferListener()
        uploadObserver = null
        return uploadKey to blob
    }

    fun MediaFile.buildUploadKey(): String {
        // The random UUID makes each key unique, so uploading the same file twice writes two
        // objects.
        return "android-test-${id}-random-${UUID.randomUUID()}"
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        ErrorLogger.info("Upload progress changed: ID = $id, current = $bytesCurrent/$bytesTotal")
        // Progress is shown as a whole-number percentage string.
        val percent = percentComplete(bytesCurrent, bytesTotal)
        view?.showProgress("$percent%")
    }

    /**
     * For example, 512 of 2048 gives 25, and 999 of 1000 gives 99 because toInt truncates; a zero
     * total returns 0 instead of dividing.
     */
    fun percentComplete(current: Long, total: Long): Int {
        if (total == 0L) return 0
        return ((current.toDouble() / total.toDouble()) * 100.0).toInt()
    }

    override fun onStateChanged(id: Int, state: TransferState?) {
        ErrorLogger.info("Upload state changed: ID = $id, State = $state")
        view?.showTransferState(state)
        when (state) {
            // Only terminal states re-enable the controls. Any other state, including null, keeps
            // upload disabled.
            TransferState.CANCELED, TransferState.FAILED, TransferState.COMPLETED -> {
                view?.setLoadEnabled(true)
                view?.setLoadEnabled(true)
                view?.setUploadEnabled(true)
            }
            else -> view?.setUploadEnabled(false)
        }
    }

    override fun onError(id: Int, ex: Exception?) {
        // The error is logged, and then the controls are re-enabled and destination, progress and
        // key are cleared so a new upload can be started.
        ErrorLogger.error(ex, "Error in uploading")
        view?.showMessage(ex?.message ?: "Unknown error when uploading")
        view?.setLoadEnabled(true)
        view?.setUploadEnabled(true)
        view?.showDestination(null)
        view?.showProgress(null)
        view?.showProgress(null)
        view?.showBucketKey(null, null)
    }

    fun createTransferUtility(): TransferUtility {
        // Requests are signed with this region, while the endpoint set below sends them to the
        // S3-compatible host.
        val region = Region.getRegion(Regions.DEFAULT_REGION)
        val credentialsProvider = BackblazeCredentialsProvider(
            context,
            timeKeeper,
            accountApi,
            60L
        )
        val client = AmazonS3Client(credentialsProvider, region).apply {
            setEndpoint("s3.us-east-005.backblazeb2.com")
        }
        // The network-loss handler is initialised before the builder runs, since TransferUtility
        // relies on it to pause and resume transfers when connectivity changes.
        TransferNetworkLossHandler.getInstance(context)
        return TransferUtility.builder()
            .context(context)
            .s3Client(client)
            .build()
    }

    fun uploadFileAsSingle(uploadKey: String, blobFile: File): Single<String> {
        // Nothing is uploaded until the Single is subscribed; the callable starts the transfer,
        // then attaches this listener and stores the observer.
        return Single.fromCallable {
            // The full object key is the account prefix, a slash, then the generated upload key.
            val key = "$keyPrefix/$uploadKey"
            val observer = transferUtility.upload(
                "testingdeleteafter",
                key,
                blobFile
            )
            observer.setTransferListener(this)
            uploadObserver = observer
            // The full key is emitted, and showUploadStarted displays it.
            key
        }
    }

    /**
     * An empty list gives null from maxByOrNull, which throws and ends in loadFileError; on equal
     * sizes the first file in the list wins.
     */
    fun findLargestMediaIdBySize(mediaFileList: List<MediaFile>): String = mediaFileList
        .maxByOrNull { mediaFile ->
            mediaFile.getTotalSize()
        }?.id ?: throw MediaNotFoundException("No eligible file found in the database.")

    /**
     * Same rules as the largest lookup, using minByOrNull.
     */
    fun findSmallestMediaIdBySize(mediaFileList: List<MediaFile>): String = mediaFileList
        .minByOrNull { mediaFile ->
            mediaFile.getTotalSize()
        }?.id ?: throw MediaNotFoundException("No eligible file found in the database.")

    fun loadLargestFile() {
        subscription?.dispose()
        // The chain lists all files, picks an ID, loads that file's blob, and then stores it
        // through onFileLoaded.
        subscription = mediaRepository.allMediaFiles
            .map(::findLargestMediaIdBySize)
            .flatMap(::loadFile)
            .subscribeSingleTrackedWithCallbacks(
                disposables,
                ::onFileLoaded,
                ::loadFileError
            )
    }

    fun loadLatestImportedFile() {
        subscription?.dispose()
        subscription = mediaRepository.allMediaFiles
            .map(::findLatestImportedMediaId)
            .flatMap(::loadFile)
            .subscribeSingleTrackedWithCallbacks(
                disposables,
                ::onFileLoaded,
                ::loadFileError
            )
    }

    /**
     * Picks the file with the greatest importedAt; an empty list throws.
     */
    fun findLatestImportedMediaId(list: List<MediaFile>): String {
        return list.maxByOrNull {
            it.importedAt
        }?.id ?: throw MediaNotFoundException("No eligible file found in the database.")
    }

    fun loadSmallestFile() {
        subscription?.dispose()
        subscription = mediaRepository.allMediaFiles
            .map(::findSmallestMediaIdBySize)
            .flatMap(::loadFile)
            .subscribeSingleTrackedWithCallbacks(
                disposables,
                ::onFileLoaded,
                ::loadFileError
            )
    }

    override fun attachView(view: TransferView) {
        super.attachView(view)
        // Resetting after attaching makes the newly attached view show the cleared state.
        resetState()
    }

    companion object
}
