/*
 * Runs a still-photo camera screen and imports each capture into an album folder of a media
 * manifest. The flow starts with requestPermissions; when access is granted, the camera is opened
 * off the calling path and its ready callback posts setup, which sends camera capabilities to the
 * view. capturePhoto takes a picture using the latest device orientation, then writes the bytes to
 * a cache file and imports that file into the album's folder record. Failures at each step either
 * post an error message to the view or only log, and onSuccess releases the camera and stops
 * orientation tracking.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.hardware.Camera
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.widget.Toast
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraCapturePresenter(activity: Activity, view: CameraListener, manifest: Single<MediaManifest>, album: String?) : Listener3() {
    private var orientation = 0
    private val view: CameraListener = ArgumentChecks.checkNotNull(view)
    private val activity: Activity = ArgumentChecks.checkNotNull(activity)
    private val manifest: Single<MediaManifest> = ArgumentChecks.checkNotNull(manifest)
    /**
     * The album id is checked at construction, so it must be neither null nor empty.
     */
    private val albumId: String = ArgumentChecks.checkNotNullOrEmpty(album)
    /**
     * Locale.US keeps the ASCII digits in capture file names the same whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyyMdd_HHmmss", Locale.US)
    private val permissionsHelper = CameraPermissionHelper()
    private val cameraManager = CameraController(activity)

    /**
     * A null camera is ignored, so setupCamera is never reached when opening or switching yields
     * no camera.
     */
    private val onCameraReady = fun(camera: Camera?) {
        if (camera != null) onCameraOpened(camera)
    }

    /**
     * Stores every orientation reading so takePicture can pass the latest one to the camera.
     */
    private val orientationListener: OrientationEventListener? = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
        override fun onOrientationChanged(orientation: Int) {
            setOrientation(orientation)
        }
    }

    /**
     * Resolves the manifest by id through the app session instead of taking an existing Single.
     */
    constructor (activity: Activity, view: CameraListener, manifestId: String, albumId: String?) :
            this(activity, view, App.session.mediaManifests().getManifestById(manifestId), albumId)

    /**
     * The camera is released on a background task, and orientation updates stop right away.
     */
    override fun onSuccess() {
        runTask({ releaseCamera() }, SchedulerType.background())
        orientationListener?.disable()
    }

    override fun onError() {
    }

    @SuppressLint("CheckResult")
    fun requestPermissions() {
        com.tbruyelle.rxpermissions2.RxPermissions(activity as androidx.fragment.app.FragmentActivity).requestEach(*permissionsHelper.requiredPermissions()).all { it.granted }.subscribe { response ->
            onPermissionsResult(response)
        }
    }

    fun stopPreview() {
        cameraManager.triggerAutoFocus()
    }

    private fun releaseCamera() {
        cameraManager.stop()
    }

    private fun openCamera() {
        cameraManager.switchCamera(onCameraReady)
    }

    private fun takePicture() {
        // The first callback fires at the shutter moment and the second receives the JPEG bytes
        // along with the camera.
        cameraManager.takePicture(orientation, { scheduleShutter() }, { data, camera ->
            saveCapture(data, camera)
        })
    }

    private fun saveCapture(data: ByteArray, camera: Camera) {
        // The manifest is resolved on the io scheduler, so the file write and import below run
        // there too.
        manifest.toObservable().subscribeOn(SchedulerProvider.io()).subscribe({ manifest ->
            saveCaptureToFolder(data, manifest)
        }, {
            postTask({ showCaptureError() }, SchedulerType.background())
        })
    }

    private fun saveCaptureToFolder(data: ByteArray, manifest: MediaManifest) {
        // A missing folder record is only logged, and the captured bytes are dropped with no
        // message to the view.
        val folder = manifest.getRecordById(albumId) as FolderRecord? ?: run {
            ErrorLogger.log("Folder record for capture is unavailable")
            return
        }
        val name = "IMG_${dateFormat.format(Date())}.jpg"
        val dir = File(activity.cacheDir, ".captures")
        // Evaluated as (!exists && !mkdirs) || !isDirectory, so it fails both when creation fails
        // and when a non-directory already sits at that path.
        if (!dir.exists() && !dir.mkdirs() || !dir.isDirectory) {
            ErrorLogger.log("Couldn't create temp capture dir")
            return
        }

        val file = File(dir, name)
        if (!FileUtils.writeBytesQuietly(file, data)) {
            postTask({ showSaveError() }, SchedulerType.background())
            return
        }

        val importTask = ImportStorageFileTask(manifest.manifestId, folder.id, file, true)
        try {
            // Runs the import with the manifest already in hand. A FAILED status is turned into an
            // IOException so that both failure routes end in the same error message.
            importTask.execute(Single.just(manifest), null)
            if (importTask.getStatus() == TaskStatus.FAILED) throw IOException("Capture import failed")
        } catch (e: IOException) {
            postTask({ showCaptureError() }, SchedulerType.background())
            return
        }
    }

    private fun showCaptureError() {
        view.showErrorMessage(ResourceIds.captureFailed)
    }

    private fun showSaveError() {
        view.showErrorMessage(ResourceIds.captureFailed)
    }

    private fun scheduleShutter() {
        postTask({ triggerShutter() }, SchedulerType.background())
    }

    private fun triggerShutter() {
        view.onVideoStateChanged(true)
        view.onShutter()
    }

    private fun setOrientation(newOrientation: Int) {
        orientation = newOrientation
    }

    private fun onPermissionsResult(granted: Boolean) {
        if (granted) {
            runTask({ startPreview() }, SchedulerType.background())

            // Orientation tracking is enabled only when the sensor can report orientation;
            // otherwise orientation stays at its last value, 0 at start.
            if (orientationListener!!.canDetectOrientation()) {
                orientationListener!!.enable()
            }
        } else {
            permissionsHelper.onPermissionDenied(activity)
        }
    }

    private fun startPreview() {
        cameraManager.openCamera(onCameraReady)
    }

    private fun onCameraOpened(camera: Camera) {
        postTask({ setupCameraOnUiThread() }, SchedulerType.background())
    }

    private fun setupCameraOnUiThread() {
        setupCamera()
    }

    fun setupCamera() {
        // With no open camera, the screen shows a toast, finishes the activity and stops the
        // controller instead of configuring the view.
        if (cameraManager.camera == null) {
            Toast.makeText(activity, ResourceIds.cameraUnavailable, Toast.LENGTH_LONG).show()
            activity.finish()
            cameraManager.stop()
            return
        }
        view.onTimerStateChanged(cameraManager.cameraCount > 1)
        view.onCameraReady(cameraManager.camera!!)
        view.onFocusStateChanged(cameraManager.isFlashSupported)
        view.onFlashStateChanged(cameraManager.isZoomSupported)
    }

    fun switchCamera() {
        // Switching needs more than one camera. With a single camera, the view just gets false.
        if (cameraManager.cameraCount > 1) {
            runTask({ openCamera() }, SchedulerType.background())
        } else {
            view.onTimerStateChanged(false)
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    fun capturePhoto() {
        view.onVideoStateChanged(false)
        runTask({ takePicture() }, SchedulerType.background())
    }

    fun resetCameraSettings() {
        cameraManager.toggleFlash()
        view.onFocusStateChanged(cameraManager.isFlashSupported)
        view.onGridStateChanged(cameraManager.isFlashOn)
    }

    private var zoomedIn = false

    /** A double tap zooms all the way in, or back out when zoomed in. */
    fun toggleZoom() {
        // With a maxZoom of 30, the first call zooms by +30 and the next by -30, which brings the
        // zoom back to where it started.
        val max = cameraManager.maxZoom.toFloat()
        zoomBy(if (zoomedIn) -max else max)
        zoomedIn = !zoomedIn
    }

    /**
     * By default each step is a fifth of maxZoom, so a maxZoom of 30 gives 6.0 per call.
     */
    fun zoomBy(delta: Float = cameraManager.maxZoom / 5f) {
        cameraManager.zoomBy(delta)
    }
}
