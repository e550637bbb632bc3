package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

/**
 * Camera screen contract. setCapabilities supplies flash mode, aspect ratio and timer together
 * with the device capabilities.
 */
interface CameraView : BaseView3 {
    // The screen as CameraFragment shows it and CameraPresenter drives it.

    /** Binds the preview and hands back the camera it shows. */
    fun startCapture(): CameraController2

    /** Focusing was cancelled: the focus indicator goes. */
    fun pauseCapture()

    /** A photo is being taken: the shutter flash over the preview. */
    fun resumeCapture()

    fun setCaptureEnabled(isEnabled: Boolean)

    fun setImportProgressVisible(isVisible: Boolean)

    fun showLastVideoThumbnail(mediaFile: MediaFile)

    fun clearLastVideoThumbnail()

    fun showPermissionRequired()

    fun showPhotoError()

    fun showSaveError()

    fun showVideoError()

    fun setSettingsVisible(isVisible: Boolean)

    /** Back to the capture controls; the countdown of the shutter timer goes. */
    fun hideCameraControls()

    /** The countdown of the shutter timer replaces the capture controls. */
    fun resetCameraControls()

    fun updateCountdown(progress: Float, secondsLeft: Int)

    fun updateCameraState(cameraCapabilities: CameraFeatures, flashMode: OnOffAuto, aspectRatio: AspectRatio, timer: ShutterTimer)

    // The same screen under its earlier names.
    fun setCapabilities(cameraCapabilities: CameraFeatures, flashMode: OnOffAuto, aspectRatio: AspectRatio, timer: ShutterTimer)
        = updateCameraState(cameraCapabilities, flashMode, aspectRatio, timer)
    /** No grid is drawn over this preview. */
    fun setGridVisible(isEnabled: Boolean)
        = Unit
    fun hideControls()
        = hideCameraControls()
    fun updateTimer(progress: Float, secondsLeft: Int)
        = updateCountdown(progress, secondsLeft)
    fun setShutterVisible(isVisible: Boolean)
        = setCaptureEnabled(isVisible)
    fun showMediaPreview(mediaFile: MediaFile)
        = showLastVideoThumbnail(mediaFile)
    fun onCaptureStarted()
        = resumeCapture()
    fun setSwitchVisible(isVisible: Boolean)
        = setSettingsVisible(isVisible)
    fun showFlashSettings()
        = setSettingsVisible(true)
    fun dismissPicker()
        = setSettingsVisible(false)
    fun onRecordingStarted()
        = resetCameraControls()
    /** The front/back switch rebinds the preview itself. */
    fun onCameraSwitched()
        = Unit
    fun getCameraController(): CameraController2
        = startCapture()
    /** The captures are listed by the import viewer when opened. */
    fun notifyMediaviewer()
        = Unit
    fun showFileError()
        = showSaveError()
    fun onShutterPressed()
        = resumeCapture()
}
