package unnamed

import android.graphics.PointF
import androidx.camera.core.ImageCaptureException
import java.io.File

interface CameraController2 {
    fun setZoomRatio(zoomRatio: Float)

    fun stop()

    fun setOnErrorListener(listener: (Throwable) -> Unit)

    fun setAspectRatio(aspectRatio: AspectRatio)

    /**
     * The image goes to outputFile; onSuccess and onError take no file.
     */
    fun takePicture(
        outputFile: File,
        onShutter: () -> Unit,
        onSuccess: () -> Unit,
        onError: (ImageCaptureException) -> Unit
    )

    var flashMode: OnOffAuto

    var lensFacing: LensFacing

    /**
     * Read-only here; change it through setAspectRatio.
     */
    val aspectRatio: AspectRatio

    fun focusAt(point: PointF)

    fun release()

    fun setOnStateChangedListener(listener: (CameraState) -> Unit)

    fun setCameraCallback(listener: CameraCallback)

    fun start()
}
