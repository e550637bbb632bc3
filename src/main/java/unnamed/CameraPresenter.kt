/*
 * Presents the camera screen. It starts a camera controller obtained from the view and keeps a
 * session list of media captured so far. A photo is written to a file under a fresh id, imported
 * into the target album, then looked up again so it can be appended to the session list and shown
 * as the last thumbnail. Starting the camera rebuilds that list from the repository, dropping
 * entries that are gone or in trash. Setting changes are forwarded to the controller, then
 * syncCameraState pushes the combined state to the view. openReview hands the session list to the
 * import viewer.
 */
package unnamed

import android.Manifest
import android.graphics.PointF
import android.net.Uri
import androidx.camera.core.ImageCaptureException
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.importexport.ImportExportController
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Optional

class CameraPresenter(private val targetAlbumId: String?,
                               private val mediaRepository: AlbumRepository4,
                               private val importExportManager: ImportExportController,
                               private val storage: MediaStorage,
                               private val permissions: PermissionRequestManager
): BasePresenter2<CameraView>(), PlaybackListener {
    /**
     * This stays null until startCamera gets a controller from the view. Every use goes through
     * ?., so calls made before then do nothing.
     */
    private var camera: CameraController2? = null
    /**
     * toggleRecording flips this and mirrors it into settings visibility. takePicture,
     * resetRecording and cancelRecording set it back to false.
     */
    private var isCapturing: Boolean = false
    /**
     * Replaced whenever the controller's state listener reports new features. It is passed to the
     * view on each sync.
     */
    private var zoomState: CameraFeatures = CameraFeatures(false, 1.0f, 1.0f, false)

    private val capturedMedia: MutableList<MediaFile> = mutableListOf()
    /**
     * Locale.US keeps the digits ASCII whatever the device locale. The single M gives months
     * without a leading zero.
     */
    private val dateFormat = SimpleDateFormat("yyyyMdd_HHmmss", Locale.US)

    override fun attachView(v: CameraView) {
        super.attachView(v)

        // A DENIED status shows the requirement only when no rationale should be shown. When a
        // rationale is expected, nothing is shown here. Any other status always shows it.
        when (permissions.checkPermissionStatus(Manifest.permission.CAMERA)) {
            PermissionResult.GRANTED -> startCamera()
            PermissionResult.DENIED -> if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(permissions.activity, Manifest.permission.CAMERA)) {
                v.showPermissionRequired()
            }
            else -> v.showPermissionRequired()
        }
    }

    fun startCamera() {
        camera = view?.startCapture()
        camera?.apply {
            setStateListener { setZoomState(it) }
            setErrorListener(::onCameraError)
            // The presenter itself is passed as the listener.
            setImageSavedListener(this@CameraPresenter)
            start()
        }

        // The ids are copied into a new list before the deferred load, so the callable never
        // iterates the mutable capturedMedia.
        val ids = capturedMedia.map { it.id }
        Single.fromCallable { loadAndFilterMedia(ids) }
                .subscribeSingleTracked(disposables, ::onMediaLoaded)
    }

    fun takePicture() {
        // Capture stays disabled until onPhotoSaved or onFinished re-enables it.
        view?.setCaptureEnabled(false)
        view?.setSettingsVisible(false)
        view?.hideCameraControls()
        isCapturing = false

        // One fresh id names both the directory and the file. The directory is created first so
        // the file has a place to be written.
        val id = DocumentStore.randomId()
        storage.getDirectory(id).mkdirs()
        val file = storage.getFile(id, MediaType2.PHOTO)
        camera?.takePicture(file,
                { onCaptureStarted() },
                { onPhotoSaved(file, id) },
                ::onCaptureError)
    }

    fun resetRecording() {
        isCapturing = false
        view?.setSettingsVisible(false)
    }

    fun pauseCapture() {
        camera?.cancelFocus()
    }

    fun focusAt(point: PointF) {
        camera?.focusOn(point)
    }

    fun openReview() {
        // Does nothing while no media has been captured or loaded.
        if (capturedMedia.isNotEmpty()) {
            enabler.navigateTo(ImportViewerScreen(capturedMedia))
        }
    }

    fun toggleRecording() {
        isCapturing = !isCapturing
        view?.setSettingsVisible(isCapturing)
    }

    fun cancelRecording() {
        camera?.unbind()
        view?.hideCameraControls()
        view?.setSettingsVisible(false)
        isCapturing = false
    }

    /**
     * setTimer, setFlashMode and setAspectRatio forward the value and then resync the view.
     * setZoom does not resync.
     */
    fun setTimer(timer: ShutterTimer) {
        camera?.setZoomStateValue(timer)
        syncCameraState()
    }

    fun setFlashMode(flashMode: OnOffAuto) {
        camera?.setCameraSelector(flashMode)
        syncCameraState()
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        camera?.setAspectRatio(aspectRatio)
        syncCameraState()
    }

    fun setZoom(zoom: Float) {
        camera?.setZoomRatio(zoom)
    }

    override fun onFinished() {
        view?.hideCameraControls()
        view?.setCaptureEnabled(true)
        syncCameraState()
    }

    override fun onStarted() {
        view?.resetCameraControls()
    }

    override fun onProgress(secondsTaken: Float, secondsRemaining: Int) {
        view?.updateCountdown(secondsTaken, secondsRemaining)
    }

    private fun onPhotoSaved(file: File, id: String) {
        view?.setCaptureEnabled(true)
        view?.setImportProgressVisible(true)

        // Example result: a timestamp from dateFormat followed by "_camera.jpg".
        val name = dateFormat.format(Date()) + "_camera.jpg"
        val item = ImportFile(Uri.fromFile(file).toString(), file.absolutePath, file.length(), id,
                FileMetadata(name, file.lastModified()))

        // The media lookup runs only after the import completes. It is wrapped in Optional because
        // an Rx callable may not emit null, and an empty result leads to showSaveError.
        importExportManager.importItemAt(ImportSource.CAMERA, item, targetAlbumId,
                mediaRepository.vaultType2)
                .andThen(Single.fromCallable { Optional.ofNullable(loadMedia(id)) })
                .subscribeSingleWithErrorHandler({ onImportResult(it.orElse(null)) }, ::onImportError)
    }

    /**
     * The list is replaced wholesale, so items deleted or trashed since capture drop out of the
     * session.
     */
    private fun onMediaLoaded(media: List<MediaFile>) {
        capturedMedia.clear()
        capturedMedia.addAll(media)
        if (media.isNotEmpty()) {
            view?.showLastVideoThumbnail(media.last())
        } else {
            view?.clearLastVideoThumbnail()
        }
    }

    /**
     * Order is kept. For ids [a, b, c] where b is not found and c is in trash, the result is [a].
     */
    private fun loadAndFilterMedia(ids: List<String>): List<MediaFile> = ids
            .map { id -> mediaRepository.findMediaFile(id) }
            .filterNotNull()
            .filter { !it.isInTrash }

    private fun setZoomState(features: CameraFeatures) {
        zoomState = features
        syncCameraState()
    }

    /**
     * Nothing happens without a controller. The view receives the stored features plus the
     * controller's current info, aspect ratio and zoom state.
     */
    private fun syncCameraState() {
        camera?.apply {
            view?.updateCameraState(zoomState, getCameraInfo(), getAspectRatio(), getZoomState())
        }
    }

    private fun loadMedia(id: String): MediaFile? = mediaRepository.findMediaFile(id)

    /**
     * The progress indicator is hidden in both cases, after the list and thumbnail update or the
     * error.
     */
    private fun onImportResult(media: MediaFile?) {
        if (media != null) {
            capturedMedia.add(media)
            view?.showLastVideoThumbnail(media)
        } else {
            view?.showSaveError()
        }
        view?.setImportProgressVisible(false)
    }

    /**
     * Import failures only hide the progress indicator; no message is shown.
     */
    private fun onImportError(t: Throwable) {
        view?.setImportProgressVisible(false)
    }

    private fun onCaptureStarted() {
        view?.resumeCapture()
    }

    private fun onCaptureError(e: ImageCaptureException) {
        view?.showPhotoError()
    }

    private fun onCameraError(t: Throwable) {
        view?.showVideoError()
    }

    /**
     * Opens the app settings screen instead of showing a permission prompt.
     */
    fun requestPermission() {
        permissions.openAppSettings()
    }
}
