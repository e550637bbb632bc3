/*
 * Opens one Android camera through the legacy Camera API, configures it, and wraps the common
 * operations on it: zoom, focus, flash, switching between the back and front cameras, and taking a
 * picture. The camera ids are found once and kept in the companion object, so all instances share
 * them. openAndConfigure must run before the other operations, which do nothing while camera is
 * null. An OrientationEventListener keeps the latest device orientation, which getPreviewRotation
 * turns into the JPEG rotation applied when a picture is taken, and stop disables that listener
 * and releases the camera.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.Size
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager

class CameraController(private val context: Context) {
    /** Told when a camera has been opened and configured. */
    interface CameraListener {
        fun onCameraOpened(camera: Camera?)
    }

    /** The smallest preview size wanted (not used by the sizes chosen here: the largest). */
    data class PreviewSizeHint(val width: Int, val height: Int)

    /**
     * Guards the assignments to camera in openCameraById and releaseCamera; openAndConfigure
     * synchronizes on the instance instead.
     */
    private val lock = Any()

    private var zoomSupported: Boolean = false
    /**
     * Set from the camera parameters only when zoom is supported, and used as the upper bound in
     * zoomBy.
     */
    var maxZoom: Int = 0
        private set(value) {
            field = value
        }

    private var flashSupported: Boolean = false
    /**
     * Holds the last value from the orientation listener in degrees, or
     * OrientationEventListener.ORIENTATION_UNKNOWN; getPreviewRotation reads it.
     */
    private var orientation: Int = 0

    private var cameraId: Int = 0
    var camera: Camera? = null
        private set

    private var flashOn: Boolean = false
    /**
     * The current zoom step, which zoomBy keeps between 0 and maxZoom.
     */
    private var zoom: Int = 0

    private val orientationListener: OrientationEventListener

    val cameraInfo: Camera.CameraInfo
        get() {
            val cameraInfo = CameraInfo()
            Camera.getCameraInfo(cameraId, cameraInfo)
            return cameraInfo
        }

    val isZoomSupported: Boolean
        get() = zoomSupported

    val isFlashSupported: Boolean
        get() = flashSupported

    val isFlashOn: Boolean
        get() = flashOn


    init {
        // Look up the back and front camera ids once per process
        if (backCameraId == -1) {
            // This is the highest valid camera index and the inclusive bound of the loop below; on
            // a device with no cameras it is -1 and the scan is skipped.
            val cameraCount = Camera.getNumberOfCameras() - 1
            if (cameraCount >= 0) {
                val cameraInfo = CameraInfo()
                for (i in 0..cameraCount) {
                    Camera.getCameraInfo(i, cameraInfo)
                    // Only the first camera of each facing is kept, and the loop stops once both
                    // are found; if there is no back camera, backCameraId stays -1 and each new
                    // instance scans again.
                    if (backCameraId == -1 && cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                        backCameraId = i
                    } else if (frontCameraId == -1 && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                        frontCameraId = i
                    }

                    if (backCameraId != -1 && frontCameraId != -1) {
                        break
                    }
                }
            }
        }
        // Starts on the back camera; when there is none, cameraId is -1 and openAndConfigure
        // returns false.
        cameraId = backCameraId
        flashOn = false
        zoom = 0

        // Tracking starts in the constructor, before any camera is opened.
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                setOrientation(orientation)
            }
        }
        orientationListener.enable()
    }

    /**
     * Shared by every instance; -1 means no camera of that facing was found.
     */
    companion object {
        var backCameraId = -1
        var frontCameraId = -1
    }

    /**
     * Counts at most one back and one front camera, so the result is 0, 1 or 2 however many
     * cameras the device has.
     */
    val cameraCount: Int
        get() {
            var count = 0
            if (backCameraId >= 0) {
                count++
            }
            if (frontCameraId >= 0) {
                count++
            }
            return count
        }


    private fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun zoomBy(s: Float) {
        val camera = camera
        // Does nothing until openAndConfigure has recorded zoom support for the open camera.
        if (camera != null && zoomSupported) {
            try {
                val parameters = camera.parameters
                // The step is rounded up and then clamped to 0..maxZoom: with zoom 3, s = 1.2 and
                // maxZoom 10, ceil gives 2 and zoom becomes 5, while s = -0.5 rounds up to 0 and
                // leaves zoom unchanged.
                zoom = Math.max(0, Math.min(zoom + Math.ceil(s.toDouble()), maxZoom.toDouble()).toInt())
                parameters.zoom = zoom
                this.camera!!.parameters = parameters
            } catch (e: Exception) {
                ErrorLogger.error(e, "Couldn't zoom in")
            }
        }
    }

    fun triggerAutoFocus() {
        val camera = camera ?: return

        try {
            // Starts one autofocus run with no callback; errors are logged rather than thrown.
            camera.autoFocus(null)
        } catch (t: Throwable) {
            ErrorLogger.error(t, "Failed to auto focus")
        }
    }

    // Returns the size with the largest area, or null if the list is empty
    fun chooseLargestSize(sizes: List<Size>): Size? {
        var chosenWidth = 0
        var chosenHeight = 0
        var chosenSize: Size? = null

        sizes.forEach {
            val newArea = it.width * it.height
            // Only a strictly larger area replaces the choice, so among sizes of equal area the
            // first in the list wins.
            if (newArea > chosenWidth * chosenHeight) {
                chosenSize = it
                chosenWidth = it.width
                chosenHeight = it.height
            }
        }
        return chosenSize
    }

    // Degrees by which to rotate a picture for the current device orientation
    fun getPreviewRotation(cameraInfo: CameraInfo? = this.cameraInfo): Int? {
        // The field is copied once so that the check and the arithmetic see the same value while
        // the listener may update it.
        val orientation = orientation
        if (cameraInfo != null && orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Rounds to the nearest multiple of 90, possibly 360: 100 becomes 90 and 350 becomes
            // 360. A back camera with sensor orientation 90 at 360 gives (90 + 360) % 360 = 90,
            // and a front camera with sensor orientation 270 at 90 gives (270 - 90 + 360) % 360 =
            // 180.
            val roundedOrientation = (orientation + 45) / 90 * 90
            return if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                (cameraInfo.orientation - roundedOrientation + 360) % 360
            } else {
                (cameraInfo.orientation + roundedOrientation) % 360
            }
        }
        // Returns null while the orientation is unknown, and applyRotation then leaves the picture
        // rotation untouched.
        return null
    }

    @Synchronized
    fun openAndConfigure(cameraListener: CameraListener? = null, minimumPreviewSize: PreviewSizeHint? = null): Boolean {
        if (cameraId == -1) {
            return false
        }

        // The current camera is released first so that Camera.open can claim it, or another one,
        // again.
        if (camera != null) {
            releaseCamera()
        }

        try {
            openCameraById(cameraId)

            if (camera == null) {
                return false
            }

            // Re-enables the listener that stop or an earlier failed open may have disabled.
            orientationListener.enable()

            val parameter = camera!!.parameters
            if (parameter == null) {
                return false
            }


            parameter.supportedPreviewSizes?.let {
                val largestPreviewSize = chooseLargestSize(it)
                if (largestPreviewSize != null) {
                    parameter.setPreviewSize(largestPreviewSize.width, largestPreviewSize.height)
                }
            }

            parameter.supportedPictureSizes?.let {
                val largestPictureSize = chooseLargestSize(it)
                if (largestPictureSize != null) {
                    parameter.setPictureSize(largestPictureSize.width, largestPictureSize.height)
                }
            }

            // The chosen sizes take effect only once the modified parameters are written back to
            // the camera here.
            camera!!.parameters = parameter

            setCameraDisplayOrientation(context, camera!!)


            // Zoom support and maxZoom come from the camera just opened, so they change after
            // switchCamera.
            if (!parameter.isZoomSupported) {
                zoomSupported = false
            } else {
                maxZoom = parameter.maxZoom
                zoomSupported = true
            }

            val flashModes = parameter.supportedFlashModes
            // Flash counts as supported only if the device reports a flash feature and the camera
            // offers some mode other than off alone.
            flashSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && flashModes != null && (flashModes.size > 1 || flashModes[0] != Camera.Parameters.FLASH_MODE_OFF)

            // The listener runs on the caller's thread while the instance lock is held.
            if (cameraListener != null) {
                cameraListener.onCameraOpened(camera)
            }
            return true
        } catch (e: Throwable) {
            // Any failure, including one thrown by the listener, turns off orientation tracking
            // and releases the camera, so a false result leaves camera null.
            ErrorLogger.error(e, "Couldn't initialize camera")
            orientationListener.disable()
            releaseCamera()
            return false
        }
    }

    fun openCamera(cameraListener: (camera: Camera?) -> Unit): Boolean {
        return openAndConfigure(object : CameraListener {
            override fun onCameraOpened(camera: Camera?) {
                cameraListener(camera)
            }
        })
    }


    /**
     * Sets camera only when the open succeeds; a failure is logged and reported as false.
     */
    fun openCameraById(id: Int): Boolean {
        synchronized(lock) {
            try {
                camera = Camera.open(id)
            } catch (e: Throwable) {
                ErrorLogger.error(e, "Could not open camera")
                return false
            }
        }
        return true
    }

    fun releaseCamera(): Boolean {
        synchronized(lock) {
            try {
                val oldCamera = camera
                // The field is cleared before release, so camera is null afterwards even if
                // release throws.
                camera = null
                oldCamera?.also {
                    it.release()
                }
            } catch (t: Throwable) {
                ErrorLogger.error(t, "Unable to release camera")
                return false
            }

        }
        return true
    }

    fun setCameraDisplayOrientation(context: Context, camera: Camera) {
        val cameraInfo = this.cameraInfo
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = manager.defaultDisplay.rotation

        var degrees = 0
        // An unrecognised rotation counts as 0 degrees.
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        var orientation: Int

        // For a front camera the sum is negated to undo the mirrored preview: sensor 270 at
        // display rotation 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0, and a back
        // camera with sensor 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0.
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (cameraInfo.orientation + degrees) % 360
            orientation = (360 - orientation) % 360
        } else {
            orientation = (cameraInfo.orientation - degrees + 360) % 360
        }

        camera.setDisplayOrientation(orientation)
    }

    /**
     * Sets only the JPEG rotation on the given parameters, and the caller must still write them
     * back to the camera.
     */
    fun applyRotation(parameters: Camera.Parameters?) {
        if (parameters != null) {
            val rotation = getPreviewRotation()
            if (rotation != null) {
                parameters.setRotation(rotation)
            }
        }
    }

    fun switchCamera(cameraListener: CameraListener?) {
        // From the back camera this moves to the front one, and from any other id it moves back to
        // the back one; with no front camera the new id is -1 and the reopen returns false,
        // leaving no camera open.
        cameraId = if (cameraId == backCameraId) frontCameraId else backCameraId
        releaseCamera()
        openAndConfigure(cameraListener)
    }

    fun switchCamera(cameraListener: (camera: Camera?) -> Unit) {
        switchCamera(object : CameraListener {
            override fun onCameraOpened(camera: Camera?) {
                cameraListener(camera)
            }
        })
    }

    /**
     * Sets the picture rotation, restarts the preview and autofocuses. The picture is taken when
     * focusing ends, whether or not it succeeded, and the preview restarts after pictureCallback
     * returns.
     */
    fun takePicture(orientation: Int, shutterCallback: Camera.ShutterCallback?, pictureCallback: Camera.PictureCallback) {
        val camera = camera ?: return
        try {
            val parameters = camera.parameters
            applyRotation(parameters)
            this.camera!!.parameters = parameters

            this.camera!!.startPreview()
            this.camera!!.autoFocus { success, camera -> takePictureInternal(shutterCallback, pictureCallback, success, camera) }
        } catch (e: RuntimeException) {
            ErrorLogger.error(e, "Unable to take picture")
        }

    }

    private fun takePictureInternal(shutterCallback: Camera.ShutterCallback?, pictureCallback: Camera.PictureCallback, success: Boolean, camera: Camera?) {
        // Only the JPEG callback is wrapped; the raw callback is passed as null.
        this.camera!!.takePicture(shutterCallback, null, Camera.PictureCallback { _data: ByteArray?, camera: Camera? -> notifyPictureAndRestartPreview(pictureCallback, _data, camera) })
    }

    private fun notifyPictureAndRestartPreview(callback: Camera.PictureCallback?, _data: ByteArray?, camera: Camera?) {
        callback?.onPictureTaken(_data, camera)
        this.camera!!.startPreview()
    }

    /**
     * Each call flips between FLASH_MODE_ON and FLASH_MODE_OFF, and flashOn changes only after the
     * camera has accepted the parameters.
     */
    fun toggleFlash() {
        val camera = camera
        if (camera == null || !flashSupported) {
            return
        }

        try {
            val parameters = camera.parameters
            val switchTo = !flashOn
            if (switchTo) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
            } else {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }

            this.camera!!.parameters = parameters
            flashOn = switchTo
        } catch (t: Throwable) {
            ErrorLogger.warn(t, "Couldn't toggle flash")
            // After a failure the flash is treated as unsupported, so later calls return at once
            // until openAndConfigure checks support again.
            flashSupported = false
            flashOn = false
        }
    }

    fun stop() {
        // Stops orientation tracking, and openAndConfigure enables it again.
        orientationListener.disable()

        if (camera != null) {
            try {
                camera?.stopPreview()
                camera?.setPreviewCallback(null)
            } finally {
                releaseCamera()
            }
        }

    }

}
