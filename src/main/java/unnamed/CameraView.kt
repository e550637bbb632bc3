package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

/**
 * Camera screen contract. setCapabilities supplies flash mode, aspect ratio and timer together
 * with the device capabilities.
 */
interface CameraView : BaseView3 {
    fun setCapabilities(cameraCapabilities: CameraFeatures, flashMode: OnOffAuto, aspectRatio: AspectRatio, timer: ShutterTimer)
    fun setGridVisible(isEnabled: Boolean)
    fun hideControls()
    fun updateTimer(progress: Float, secondsLeft: Int)
    fun setShutterVisible(isVisible: Boolean)
    fun showMediaPreview(mediaFile: MediaFile)
    fun onCaptureStarted()
    fun setSwitchVisible(isVisible: Boolean)
    fun showFlashSettings()
    fun dismissPicker()
    fun onRecordingStarted()
    fun onCameraSwitched()
    fun getCameraController(): CameraController2
    fun notifyMediaviewer()
    fun showFileError()
    fun onShutterPressed()
}
