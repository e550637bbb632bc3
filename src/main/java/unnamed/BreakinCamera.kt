package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.content.ContextCompat
import java.io.File

/**
 * The break-in camera of the lock screen. While break-in alerts are on and the camera may be used,
 * it keeps the front camera's preview in the lock view's surface, takes a photo at each entry and
 * hands the last one, with the PIN that was tried, to the capture callbacks. Otherwise it does
 * nothing.
 */
@Suppress("DEPRECATION")
class BreakinCamera(
    private val context: Context,
    private val display: Display,
    private val preview: SurfaceView?,
    private val callbacks: CaptureScreen.CaptureCallbacks,
    private val analytics: AnalyticsDispatcher
) : CaptureScreen, SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var cameraId = -1
    private var lastCapture: File? = null
    private var dismissCallback: Runnable? = null

    private val isEnabled: Boolean
        get() = BreakInAlertPreferences(context).isBreakInAlertEnabled &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Opens the front camera once the lock view's surface exists. */
    fun markPreviewStarted() {
        if (!isEnabled || preview == null) return
        preview.holder.addCallback(this)
        if (preview.holder.surface?.isValid == true) surfaceCreated(preview.holder)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (camera != null) return
        cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.CameraInfo().also { info -> Camera.getCameraInfo(it, info) }.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: return
        camera = runCatching {
            Camera.open(cameraId).apply {
                runCatching {
                    setPreviewDisplay(holder)
                    startPreview()
                }.onFailure { release() }.getOrThrow()
            }
        }.onFailure { ErrorLogger.e(it, "Break-in camera unavailable") }.getOrNull()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) = release()

    override fun capture() {
        val camera = camera ?: return
        val file = callbacks.getCaptureFile()
        runCatching {
            camera.takePicture(null, null) { data, cam ->
                callbacks.saveCapture(data, file, rotation())
                lastCapture = file
                analytics.trackEvent(AnalyticsEvents.pinBreakinCaptureSucceed)
                runCatching { cam.startPreview() }
            }
        }.onFailure {
            ErrorLogger.e(it, "Break-in capture failed")
            analytics.trackEvent(AnalyticsEvents.pinBreakinCaptureFail)
        }
    }

    override fun onPinEntered(attemptedPin: String) {
        if (!isEnabled) return
        callbacks.onCaptureSaved(attemptedPin, lastCapture?.absolutePath)
    }

    /** A null callback means the lock screen is gone: the camera is released. */
    override fun setDismissCallback(callback: Runnable?) {
        dismissCallback = callback
        if (callback == null) release()
    }

    /** The photo's rotation for the front camera and the display's current rotation. */
    private fun rotation(): Int {
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
        val degrees = when (display.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (info.orientation + degrees) % 360
    }

    private fun release() {
        camera?.apply {
            runCatching { stopPreview() }
            release()
        }
        camera = null
    }
}
