/*
 * Drives a CameraX preview and still capture for one lifecycle owner, keeping the lens facing,
 * aspect ratio, OnOffAuto flash setting and ShutterTimer choice in a private SharedPreferences
 * file. A caller attaches a PreviewView and then calls start. start resizes the view's
 * ConstraintLayout slot and, once the camera provider is ready, binds a Preview and an
 * ImageCapture that share one ViewPort, then reports the lens features to the state listener.
 * Changing the ratio or calling unbind rebinds through start, setCameraFacing alone only saves the
 * value, and the flash setting is pushed straight to the bound ImageCapture. takePicture either
 * saves at once or runs a ValueAnimator countdown that reports progress to the PlaybackListener
 * and captures when it ends.
 */
package com.galtetor.app.rewrite.redesign.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PointF
import android.view.OrientationEventListener
import android.view.Surface
import android.view.animation.LinearInterpolator
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import unnamed.AspectRatio
import unnamed.CameraController2
import unnamed.CameraFacing
import unnamed.CameraFeatures
import unnamed.Logger2
import unnamed.OnOffAuto
import unnamed.PlaybackListener
import unnamed.ShutterTimer
import unnamed.putEnum

class PvCameraCapture(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : CameraController2 {
    /**
     * Opened lazily, but the property initializers below read it during construction, so in
     * practice it is opened when the object is built.
     */
    val cameraPreferences: SharedPreferences by lazy { context.getSharedPreferences("camera_preferences", Context.MODE_PRIVATE) }

    /**
     * Replaced on every bind in bindCamera. While it is null, captures fail with
     * ERROR_INVALID_CAMERA, and flash and rotation updates are skipped.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Set by bindCamera from bindToLifecycle; zoom and focus calls do nothing while it is null.
     */
    private var camera: Camera? = null

    private var previewView: PreviewView? = null

    private var orientationListener: OrientationEventListener? = null
    /**
     * Disables the orientation listener when the owner is destroyed, which unregisters its sensor
     * updates and stops it from touching the capture use case.
     */
    private val destroyObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            orientationListener?.disable()
            orientationListener = null
        }
    }

    // Saved values fall back to the default when missing or no longer a known constant
    private var cameraFacing: CameraFacing =
        cameraPreferences.getString("cameraFacing", null)?.let {
            try {
                CameraFacing.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: CameraFacing.BACK
    private var aspectRatioValue: AspectRatio =
        cameraPreferences.getString("aspectRatio", null)?.let {
            try {
                AspectRatio.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: AspectRatio.RATIO_4_3
    private var cameraSelectorValue: OnOffAuto =
        cameraPreferences.getString("flashMode", null)?.let {
            try {
                OnOffAuto.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: OnOffAuto.OFF
    private var zoomStateValue: ShutterTimer =
        cameraPreferences.getString("timer", null)?.let {
            try {
                ShutterTimer.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: ShutterTimer.OFF

    /**
     * All three listeners are optional; events fired while one is unset are dropped.
     */
    private var stateListener: ((CameraFeatures) -> Unit)? = null
    private var errorListener: ((Throwable) -> Unit)? = null
    private var imageSavedListener: PlaybackListener? = null

    /**
     * Holds the running countdown so that cancelFocus can stop it.
     */
    private var timerAnimator: ValueAnimator? = null

    /**
     * Returns the saved OnOffAuto value, which start and setCameraSelector turn into an
     * ImageCapture flash mode.
     */
    override fun getCameraInfo() = cameraSelectorValue
    /**
     * Returns the saved ShutterTimer, which takePicture uses to choose between an immediate and a
     * delayed capture.
     */
    override fun getZoomState() = zoomStateValue
    override fun getAspectRatio() = aspectRatioValue

    /**
     * Has no effect until a camera is bound; the ratio goes straight to CameraX cameraControl.
     */
    override fun setZoomRatio(zoomRatio: Float) {
        camera?.cameraControl?.setZoomRatio(zoomRatio)
    }

    /**
     * Only saves the new facing; the running camera keeps its lens until start is called again.
     */
    fun setCameraFacing(value: CameraFacing) {
        if (cameraFacing != value) {
            cameraFacing = value
            cameraPreferences.edit().putEnum("cameraFacing", value).apply()
        }
    }

    /**
     * Rebinding through start is needed because both the view's constraint ratio and the ViewPort
     * are built from this value.
     */
    override fun setAspectRatio(value: AspectRatio) {
        if (aspectRatioValue != value) {
            aspectRatioValue = value
            cameraPreferences.edit().putEnum("aspectRatio", value).apply()
            start()
        }
    }

    /**
     * The flash mode is applied to the bound ImageCapture without a rebind; if nothing is bound
     * yet, start picks up the saved value at the next bind.
     */
    override fun setCameraSelector(value: OnOffAuto) {
        if (cameraSelectorValue != value) {
            cameraSelectorValue = value
            cameraPreferences.edit().putEnum("flashMode", value).apply()
            imageCapture?.setFlashMode(
                when (getCameraInfo()) {
                    OnOffAuto.OFF -> ImageCapture.FLASH_MODE_OFF
                    OnOffAuto.ON -> ImageCapture.FLASH_MODE_ON
                    OnOffAuto.AUTO -> ImageCapture.FLASH_MODE_AUTO
                }
            )
        }
    }

    /**
     * Flips between the back and front lens, saves the choice and rebinds; any facing other than
     * BACK goes to BACK.
     */
    override fun unbind() {
        setCameraFacing(
            when (cameraFacing) {
                CameraFacing.BACK -> CameraFacing.FRONT
                else -> CameraFacing.BACK
            }
        )
        start()
    }

    /**
     * Must run before start, which returns at once without a preview view. Calling it again
     * disables the previous orientation listener before enabling a new one.
     */
    fun attachPreview(previewView: PreviewView) {
        this.previewView = previewView
        orientationListener?.disable()
        lifecycleOwner.lifecycle.addObserver(destroyObserver)

        val listener =
            object : OrientationEventListener(context) {
                // ORIENTATION_UNKNOWN (-1), reported when the device lies flat, keeps the last
                // rotation; 315..359 and 0..44 fall into the else branch, giving ROTATION_0.
                override fun onOrientationChanged(orientation: Int) {
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
                    // Device orientation in degrees mapped to the target rotation of captured images
                    val rotation =
                        when (orientation) {
                            in 45..134 -> Surface.ROTATION_270
                            in 135..224 -> Surface.ROTATION_180
                            in 225..314 -> Surface.ROTATION_90
                            else -> Surface.ROTATION_0
                        }
                    // Read into a local because the mutable field cannot be smart-cast after the
                    // null check.
                    val imageCaptureInstance = imageCapture
                    // Writes only on a change, since the listener fires for every small angle
                    // change within the same band.
                    if (imageCaptureInstance != null && imageCaptureInstance.targetRotation != rotation) {
                        imageCaptureInstance.targetRotation = rotation
                    }
                }
            }
        listener.enable()
        orientationListener = listener
    }

    override fun setZoomStateValue(value: ShutterTimer) {
        if (zoomStateValue != value) {
            zoomStateValue = value
            cameraPreferences.edit().putEnum("timer", value).apply()
        }
    }

    /**
     * Turns the animated fraction into progress plus a whole-second count: with a 3000 ms duration
     * at fraction 0.5, 3000 × 0.5 / 1000 = 1.5 truncates to 1, and adding 1 gives 2.
     */
    private fun updateTimerProgress(anim: ValueAnimator) {
        val time = anim.animatedValue as Float
        val secondsRemaining = (anim.duration * (1.0f - time) / 1000.0f).toInt() + 1
        imageSavedListener?.onProgress(time, secondsRemaining)
    }

    private fun captureToFile(
        outputFile: File,
        onShutter: () -> Unit,
        onSuccess: () -> Unit,
        onError: (ImageCaptureException) -> Unit
    ) {
        val outputOptions = ImageCapture.OutputFileOptions.Builder(outputFile).build()

        // onShutter runs before the null check, so callers get it even when the capture then
        // fails.
        onShutter()
        val capture = imageCapture
        if (capture == null) {
            // Reported through the same onError path as a CameraX failure, so one handler covers
            // both.
            onError(ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "No image capture is bound", null))
            return
        }
        // The save callbacks arrive on the main thread through the main executor.
        capture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(context),
            SaveCallback(onError, onSuccess)
        )
    }

    /**
     * Counts down with a linear ValueAnimator from 0 to 1 over the delay and captures when the
     * animation ends; pausing the owner cancels the countdown through cancelFocus.
     */
    private fun scheduleCapture(
        delayDuration: Duration,
        outputFile: File,
        onShutter: () -> Unit,
        onSuccess: () -> Unit,
        onError: (ImageCaptureException) -> Unit
    ) {

        val lifecycleObserver =
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    cancelFocus()
                }
            }

        val animatorListener =
            object : AnimatorListenerAdapter() {
                // The pause observer is registered only while the countdown runs, so a later pause
                // cancels nothing.
                override fun onAnimationStart(animation: Animator) {
                    lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                }

                override fun onAnimationEnd(
                    animation: Animator,
                    isReverse: Boolean
                ) {
                    // onFinished is sent before the capture starts, so the countdown display is
                    // cleared before onShutter fires.
                    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                    imageSavedListener?.onFinished()
                    captureToFile(outputFile, onShutter, onSuccess, onError)
                }

                override fun onAnimationCancel(animation: Animator) {
                    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                    // Cancelling a ValueAnimator also sends onAnimationEnd afterward; removing
                    // this listener first keeps that end callback from starting a capture.
                    animation.removeListener(this)
                }
            }

        val animUpdateListener =
            ValueAnimator.AnimatorUpdateListener { anim: ValueAnimator ->
                updateTimerProgress(anim)
            }

        imageSavedListener?.onStarted()

        timerAnimator =
            ValueAnimator.ofFloat(0f, 1f).apply {
                // For example, 3 seconds becomes a duration of 3000 ms.
                duration = delayDuration.inWholeMilliseconds
                interpolator = LinearInterpolator()
                addListener(animatorListener)
                addUpdateListener(animUpdateListener)
                start()
            }
    }

    override fun takePicture(
        outputFile: File,
        onShutter: () -> Unit,
        onSuccess: () -> Unit,
        onError: (ImageCaptureException) -> Unit
    ) {
        // OFF captures at once, while the two timer constants wait 3 or 10 seconds before
        // capturing.
        when (zoomStateValue) {
            ShutterTimer.OFF -> captureToFile(outputFile, onShutter, onSuccess, onError)
            ShutterTimer.TIMER_3_SECONDS ->
                scheduleCapture(3.toDuration(DurationUnit.SECONDS), outputFile, onShutter, onSuccess, onError)
            ShutterTimer.TIMER_10_SECONDS ->
                scheduleCapture(10.toDuration(DurationUnit.SECONDS), outputFile, onShutter, onSuccess, onError)
        }
    }

    /**
     * The tap coordinates are in preview-view pixels, and the view's metering point factory maps
     * them to camera space. Does nothing without a preview view or a bound camera.
     */
    override fun focusOn(point: PointF) {
        val viewFinder = previewView ?: return
        val control = camera?.cameraControl ?: return

        val meteringPoint =
            viewFinder.meteringPointFactory.createPoint(
                point.x,
                point.y
            )
        val action = FocusMeteringAction.Builder(meteringPoint).build()
        control.startFocusAndMetering(action)
    }

    /**
     * Stops any countdown; onFinished is sent even when no countdown was running.
     */
    override fun cancelFocus() {
        timerAnimator?.cancel()
        imageSavedListener?.onFinished()
    }

    override fun setStateListener(listener: (CameraFeatures) -> Unit) {
        stateListener = listener
    }

    override fun setErrorListener(listener: (Throwable) -> Unit) {
        errorListener = listener
    }

    override fun setImageSavedListener(listener: PlaybackListener) {
        imageSavedListener = listener
    }

    /**
     * Returns without effect until attachPreview has supplied a view. The flash mode and selector
     * are computed here and passed to bindCamera, which runs later on the main executor once the
     * provider future completes.
     */
    override fun start() {
        val previewView = previewView ?: return
        val currentCameraSelector =
            when (cameraFacing) {
                CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
                CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
            }
        val selectorValue =
            when (getCameraInfo()) {
                OnOffAuto.OFF -> ImageCapture.FLASH_MODE_OFF
                OnOffAuto.ON -> ImageCapture.FLASH_MODE_ON
                OnOffAuto.AUTO -> ImageCapture.FLASH_MODE_AUTO
            }

        (previewView.parent as? ConstraintLayout)?.let { constraintLayout ->
            ConstraintSet().apply {
                this.clone(constraintLayout)
                this.setDimensionRatio(previewView.id, getAspectRatio().rational.toFloat().toString())
                this.applyTo(constraintLayout)
            }
        }

        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs only after the future has completed, so the get() inside bindCamera
        // does not block.
        cameraProviderFuture.addListener({ bindCamera(cameraProviderFuture, selectorValue, this, currentCameraSelector, previewView) }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Forwards CameraX save results to the caller's callbacks; an error is passed on first and
     * then logged.
     */
    class SaveCallback(private val errorCallback: ((ImageCaptureException) -> Unit), private val successCallback: () -> Unit) : ImageCapture.OnImageSavedCallback {
        override fun onError(exc: ImageCaptureException) {
            errorCallback(exc)
            Logger2.ErrorLogger.error(exc, "Error capturing camera photo")
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            successCallback()
        }
    }

    companion object {
        /**
         * Rebinds from scratch: it unbinds everything, builds a new Preview and ImageCapture, and
         * stores the new ImageCapture and Camera on self, so later flash, rotation, zoom and focus
         * calls reach the new instances.
         */
        private fun bindCamera(
            cameraProviderFuture: ListenableFuture<*>,
            selectorValue: Int,
            self: PvCameraCapture,
            currentCameraSelector: CameraSelector,
            previewView: PreviewView
        ) {
            val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider

            // Unbind use cases before rebinding
            cameraProvider.unbindAll()

            // Preview
            val preview = Preview.Builder().build().apply {
                setSurfaceProvider(previewView.surfaceProvider)
            }

            // ImageCapture
            val imageCapture = ImageCapture.Builder()
                .setFlashMode(selectorValue)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build()
                .also { self.imageCapture = it }

            val aspectRatio = self.getAspectRatio().rational
            // The shared ViewPort crops preview and capture to the same ratio with rotation fixed
            // at ROTATION_0; the rotation of saved images comes from the targetRotation that the
            // orientation listener sets.
            val viewPort = ViewPort.Builder(aspectRatio, Surface.ROTATION_0)
                .build()

            // Create useCase group
            val useCaseGroup = UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageCapture)
                .setViewPort(viewPort)
                .build()

            // Binding errors go to the error listener and the log instead of propagating out of
            // the provider callback.
            try {
                // Bind use cases to camera
                cameraProvider.unbindAll()
                self.camera = cameraProvider.bindToLifecycle(self.lifecycleOwner, currentCameraSelector, useCaseGroup)
                val cameraInfo = self.camera?.cameraInfo
                if (cameraInfo != null) {
                    // The zoom range falls back to 1.0 when the zoom LiveData has no value yet;
                    // the last flag reports whether a front lens exists.
                    self.stateListener?.invoke(
                        CameraFeatures(
                            cameraInfo.hasFlashUnit(),
                            cameraInfo.zoomState.value?.minZoomRatio ?: 1.0f,
                            cameraInfo.zoomState.value?.maxZoomRatio ?: 1.0f,
                            cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
                        )
                    )
                }
            } catch (e: Exception) {
                self.errorListener?.invoke(e)
                Logger2.ErrorLogger.error(e, "Error initializing camera")
            }
        }
    }
}
