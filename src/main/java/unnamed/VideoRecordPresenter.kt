/*
 * Drives a video recording screen. When a view attaches and the camera and audio permissions are
 * granted, the recorder from the view's preview is started with status and error listeners, and
 * earlier recordings are reloaded. startRecording writes to a file under a new media id. When the
 * recorder finishes, that file is imported into the target album, looked up again and added to
 * recordedFiles, which openRecordings passes to the import viewer. applyRecorderState reconciles
 * the recorder with the latest VideoFeatures after each status update and each settings change.
 */
package unnamed

import android.net.Uri
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.importexport.ImportExportController
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoRecordPresenter(
    private val targetAlbumId: String?,
    private val mediaRepository: AlbumRepository4,
    private val importExportManager: ImportExportController,
    private val storage: MediaStorage,
    private val permissions: PermissionManager
) : BasePresenter<VideoRecordingView>() {
    /**
     * Null until permissions are granted and setUpRecorder runs; until then, every recorder call
     * in this class has no effect.
     */
    private var recorder: Recorder2? = null
    private var torchOn = false
    /**
     * Replaced by each status update; until the first one, flash is off and HD is the only
     * resolution.
     */
    private var recordingConfig = VideoFeatures(false, listOf(VideoResolution.HD))
    private val recordedFiles = mutableListOf<MediaFile>()
    private val dateFormat = SimpleDateFormat("yyyyMdd_HHmmss", Locale.US)

    override fun attachView(view: VideoRecordingView) {
        super.attachView(view)
        // Any other permission result leaves the recorder unset.
        when (permissions.checkAndRequestPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")) {
            PermissionResult.GRANTED -> setUpRecorder()
            PermissionResult.DENIED_DONT_ASK_AGAIN -> view.showLoading()
            else -> {}
        }
    }

    private fun setUpRecorder() {
        this.recorder = view?.getCameraPreview()
        recorder?.run {
            addStatusListener(this@VideoRecordPresenter::onConfigUpdate)
            addErrorListener(this@VideoRecordPresenter::onRecorderError)
            start()
        }

        // The ids are captured before the background load. The load then drops files that can no
        // longer be found or that are in the trash.
        val unimportedIds = recordedFiles.map { it.id }
        subscribeSingleTracked(Single.fromCallable { loadUnimportedFiles(unimportedIds) }, disposables, this::onFilesLoaded)
        view?.setInProgress(false)
    }

    private fun loadUnimportedFiles(unimportedIds: List<String>): List<MediaFile> =
        unimportedIds.mapNotNull { id -> mediaRepository.findMediaFile(id) }.filterNot { it.isInTrash }

    /**
     * Replaces the list with the reloaded files. The last file is shown, and an empty result hides
     * the controls.
     */
    private fun onFilesLoaded(files: List<MediaFile>) {
        recordedFiles.clear()
        recordedFiles.addAll(files)

        if (files.isNotEmpty()) {
            view?.showMediaFile(files.last())
        } else {
            view?.hideControls()
        }
    }

    private fun onVideoRecorded(outputFile: File, mediaId: String) {
        view?.setZoomVisible(true)
        view?.setControlsEnabled(true)
        // The display name is built from the current time, not from the name of the output file.
        val timestamp = "${dateFormat.format(Date())}_video.mp4"
        val file = ImportFile(
                Uri.fromFile(outputFile).toString(),
                outputFile.absolutePath,
                outputFile.length(),
                mediaId,
                FileMetadata(name = timestamp, createdAtMs = outputFile.lastModified())
        )
        // Once the import completes, the file is fetched again by the same id. A null result ends
        // in showPermissionError, and an import failure ends in onVideoSaveError.
        importExportManager.importItem(VideoSource, file, targetAlbumId,
                mediaRepository.vaultType2).andThen(Single.fromCallable { loadMediaFile(mediaId) }).subscribeSingleWithErrorHandler(this::onVideoImported, this::onVideoSaveError)
    }

    private fun onVideoSaveError(error: Throwable) {
        view?.setZoomVisible(false)
    }

    private fun loadMediaFile(mediaId: String) = mediaRepository.findMediaFile(mediaId)

    private fun onVideoImported(file: MediaFile?) {
        if (file != null) {
            recordedFiles.add(file)
            view?.showMediaFile(file)
        } else {
            view?.showPermissionError()
        }
        view?.setZoomVisible(false)
    }

    private fun onRecordingStarted() {
        view?.setControlsEnabled(true)
        view?.finishRecording()
    }

    private fun onRecordingProgress(duration: Long) {
        view?.showDuration(duration)
    }

    private fun onConfigUpdate(config: VideoFeatures) {
        recordingConfig = config
        applyRecorderState()
    }

    private fun onRecorderError(exception: Throwable) {
        view?.onRecordingStarted()
    }

    private fun applyRecorderState() {
        recorder?.run {
            // isMuted holds the flag set by setFlash; it is cleared when the current features lack
            // hasFlash.
            if (isMuted && !recordingConfig.hasFlash) {
                isMuted = false
            }

            // A resolution that the features don't offer is replaced by the last offered one, or
            // by HD when none are offered.
            if (!recordingConfig.videoResolutions.contains(state)) {
                state = recordingConfig.videoResolutions.lastOrNull() ?: VideoResolution.HD
            }

            view?.updateVideoSettings(recordingConfig, isMuted, state)
        }
    }

    /**
     * One random id names both the output directory and the file, and the directory is created
     * before the recorder writes to it.
     */
    fun startRecording() {
        val newMediaId = DocumentStore.randomId()
        val outputDir = storage.getDirectory(newMediaId)
        outputDir.mkdirs()
        val outputFile = storage.getFile(newMediaId, MediaType2.VIDEO)

        view?.setInProgress(true)
        view?.setCaptureButtonVisible(false)
        recorder?.record(outputFile, { this.onVideoRecorded(outputFile, newMediaId) }, ::onRecordingStarted, this::onRecordingProgress)
    }

    fun setFlash(isFlashOn: Boolean) {
        recorder?.isMuted = isFlashOn
        applyRecorderState()
    }

    fun retryPermissions() {
        permissions.openAppSettings()
    }

    fun openRecordings() {
        if (recordedFiles.isNotEmpty()) {
            enabler.navigateTo(ImportViewerScreen(recordedFiles))
        }
    }

    fun resetRecordingState() {
        torchOn = false
        view?.setCaptureButtonVisible(false)
    }

    /**
     * The recorder state is reconciled before the toggle; the capture button's visibility then
     * follows torchOn.
     */
    fun toggleTorch() {
        applyRecorderState()
        torchOn = !torchOn
        view?.setCaptureButtonVisible(torchOn)
    }

    fun stopRecording() {
        view?.setInProgress(false)
        view?.setControlsEnabled(false)
        recorder?.stop()
    }

    fun pauseRecording() {
        recorder?.pause()
        view?.setCaptureButtonVisible(false)
        torchOn = false
    }

    /**
     * applyRecorderState may replace the chosen size if the current features don't offer it; the
     * recorder is started again afterwards.
     */
    fun setVideoSize(size: VideoResolution) {
        recorder?.state = size
        applyRecorderState()
        recorder?.start()
    }

    companion object
}
