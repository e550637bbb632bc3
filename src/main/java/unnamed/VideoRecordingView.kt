/*
 * View contract for video recording: toggling zoom, the capture button and controls, applying
 * VideoFeatures, flash and VideoResolution, exposing the Recorder2 preview, and reporting
 * recording start, duration, progress, permission errors and the finished MediaFile.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

interface VideoRecordingView : BaseView2 {

    fun setZoomVisible(isVisible: Boolean)

    fun setCaptureButtonVisible(isVisible: Boolean)

    fun setControlsEnabled(isEnabled: Boolean)

    fun updateVideoSettings(
        videoCapabilities: VideoFeatures,
        isFlashOn: Boolean,
        size: VideoResolution
    )

    fun showLoading()

    fun hideControls()

    fun getCameraPreview(): Recorder2

    fun showPermissionError()

    fun onRecordingStarted()

    fun showDuration(duration: Long)

    fun setInProgress(isInProgress: Boolean)

    fun finishRecording()

    fun showMediaFile(mediaFile: MediaFile)

}
