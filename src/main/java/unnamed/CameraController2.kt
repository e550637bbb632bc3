package unnamed

import android.graphics.PointF
import androidx.camera.core.ImageCaptureException
import java.io.File

interface CameraController2 {
    /** The flash mode. */
    fun getCameraInfo(): OnOffAuto

    /** The shutter timer. */
    fun getZoomState(): ShutterTimer

    fun getAspectRatio(): AspectRatio

    fun setZoomRatio(zoomRatio: Float)

    fun setAspectRatio(value: AspectRatio)

    /** Sets the flash mode. */
    fun setCameraSelector(value: OnOffAuto)

    /** Switches between the back and the front camera. */
    fun unbind()

    /** Sets the shutter timer. */
    fun setZoomStateValue(value: ShutterTimer)

    /**
     * The image goes to outputFile; onSuccess and onError take no file.
     */
    fun takePicture(
        outputFile: File,
        onShutter: () -> Unit,
        onSuccess: () -> Unit,
        onError: (ImageCaptureException) -> Unit
    )

    fun focusOn(point: PointF)

    /** Stops a running shutter timer. */
    fun cancelFocus()

    fun setStateListener(listener: (CameraFeatures) -> Unit)

    fun setErrorListener(listener: (Throwable) -> Unit)

    /** Told the progress of the shutter timer. */
    fun setImageSavedListener(listener: PlaybackListener)

    fun start()
}
