/*
 * Drives a CameraX preview and video recorder for a PreviewView, keeping the camera facing and a
 * separate resolution per facing in SharedPreferences. attachPreview must run before start. start
 * then gets the camera provider asynchronously, reports flash and supported resolutions to the
 * status listener, and binds a preview plus a VideoCapture to the lifecycle. record writes to a
 * file through that VideoCapture, and torch control goes through its camera. An orientation
 * listener keeps the capture's target rotation in step with the device, and lifecycle observers
 * disable that listener on destroy and stop an active recording on pause.
 */
package com.galtetor.app.rewrite.redesign.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import android.view.Surface
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.io.File
import java.util.concurrent.ExecutorService
import unnamed.AspectRatio
import unnamed.CameraFacing
import unnamed.LazyFactory
import unnamed.Logger
import unnamed.Recorder2
import unnamed.SchedulerProvider
import unnamed.VideoFeatures
import unnamed.VideoResolution
import unnamed.putEnum

class PvVideoCapture(
  private val context: Context,
  private val lifecycleOwner: LifecycleOwner
): Recorder2 {
  /**
   * Lazy, but the facing and resolution initializers below read it, so it is opened while the
   * object is constructed.
   */
  private val preferences: SharedPreferences by LazyFactory.createSynchronizedLazy {
    context.getSharedPreferences("video_preferences", Context.MODE_PRIVATE)
  }
  
  /**
   * A missing key, or a stored name that valueOf rejects, falls back to BACK instead of throwing.
   */
  private var facing: CameraFacing = preferences.getString("cameraFacing", null)
    ?.let { runCatching { CameraFacing.valueOf(it) }.getOrNull() } ?: CameraFacing.BACK

  /**
   * Each facing keeps its own resolution; unreadable values default to HD.
   */
  private var frontResolution: VideoResolution = preferences.getString("videoResolutionFront", null)
    ?.let { runCatching { VideoResolution.valueOf(it) }.getOrNull() } ?: VideoResolution.HD

  private var backResolution: VideoResolution = preferences.getString("videoResolutionBack", null)
    ?.let { runCatching { VideoResolution.valueOf(it) }.getOrNull() } ?: VideoResolution.HD

  private var torchOn: Boolean = false
  private var previewView: PreviewView? = null
  /**
   * Set by record and used only by stop; a later record replaces it.
   */
  private var recording: Recording? = null
  private var infoListener: ((VideoFeatures) -> Unit)? = null
  private var errorListener: ((Throwable) -> Unit)? = null
  private var camera: Camera? = null
  private var videoCapture: VideoCapture<Recorder>? = null
  private val executor: ExecutorService = SchedulerProvider.executorService()
  private var orientationListener: OrientationEventListener? = null
  /**
   * Registered in attachPreview so the orientation listener stops getting sensor updates once the
   * owner is destroyed.
   */
  private val destroyObserver = object : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
      orientationListener?.disable()
      orientationListener = null
    }
  }

  fun attachPreview(previewView: PreviewView) {
    this.previewView = previewView
    // Disables the listener from an earlier call before replacing it, so only one stays enabled.
    orientationListener?.disable()
    lifecycleOwner.lifecycle.addObserver(destroyObserver)
    orientationListener = object : OrientationEventListener(context) {
      @SuppressLint("RestrictedApi")
      override fun onOrientationChanged(orientation: Int) {
        // Unknown orientation, as when the device lies flat, is skipped, so the target rotation
        // keeps its last value.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
        // Orientation degrees run clockwise, Surface rotations counter-clockwise
        val rotation = when (orientation) {
          in 45..134 -> Surface.ROTATION_270
          in 135..224 -> Surface.ROTATION_180
          in 225..314 -> Surface.ROTATION_90
          else -> Surface.ROTATION_0
        }
        // Example: orientation 100 falls in 45..134 and gives ROTATION_270. Rotation is set only
        // when it changed, and runCatching swallows any exception. videoCapture stays null until
        // start's provider callback has run.
        videoCapture?.run {
          runCatching {
            if (targetRotation != rotation) setTargetRotation(rotation)
          }
        }
      }
    }.apply { enable() }
  }

  /**
   * Reads and writes the torch state. The setter calls applyTorch only on a real change, so
   * writing the same value again skips the camera call.
   */
  override var isMuted: Boolean
    get() = torchOn
    set(value) {
      if (value != torchOn) {
        torchOn = value
        applyTorch(torchOn)
      }
    }

  /**
   * The new facing takes effect on the next start; apply persists it asynchronously.
   */
  fun setFacing(value: CameraFacing) {
    if (facing != value) {
      facing = value
      preferences.edit().putEnum("cameraFacing", value).apply()
    }
  }

  /**
   * Delegates to the resolution of the current facing, so switching facing changes what this
   * returns.
   */
  override var state: VideoResolution
    get() = when(facing) {
      CameraFacing.BACK -> backResolution
      CameraFacing.FRONT -> frontResolution
    }
    set(value) {
      when(facing) {
        CameraFacing.BACK -> setBackResolution(value)
        CameraFacing.FRONT -> setFrontResolution(value)
      }
    }

  fun setBackResolution(value: VideoResolution) {
    if (value != backResolution) {
      backResolution = value
      preferences.edit().putEnum("videoResolutionBack", value).apply()
    }
  }

  fun setFrontResolution(value: VideoResolution) {
    if (value != frontResolution) {
      frontResolution = value
      preferences.edit().putEnum("videoResolutionFront", value).apply()
    }
  }

  @SuppressLint("UnsafeOptInUsageError")
  override fun start() {
    // Resets the torch flag and asks for torch off before anything else, even when no preview is
    // attached.
    isMuted = false
    // Without attachPreview there is nothing to render into, and start does nothing.
    val view = previewView ?: return
    val cameraSelector = when (facing) {
      CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
      CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
    }
    (view.parent as? ConstraintLayout)?.let { parent ->
      val cs = ConstraintSet()
      cs.clone(parent)
      // Sets the view's constraint ratio to match the 16:9 ViewPort used below; skipped when the
      // parent is not a ConstraintLayout.
      cs.setDimensionRatio(view.id, AspectRatio.RATIO_16_9.rational.toFloat().toString())
      cs.applyTo(parent)
    }
    val providerFuture = ProcessCameraProvider.getInstance(context)
    // The listener runs on the main executor, so binding happens on the main thread once the
    // provider is ready.
    providerFuture.addListener({ 
      val provider = providerFuture.get()
      provider.unbindAll()
      val wantedLensFacing = when (facing) {
        CameraFacing.FRONT -> CameraCharacteristics.LENS_FACING_FRONT
        CameraFacing.BACK -> CameraCharacteristics.LENS_FACING_BACK
      }
      // Finds the first camera whose Camera2 LENS_FACING matches, only to report its features;
      // binding itself uses cameraSelector.
      val cameraInfo = provider.availableCameraInfos.firstOrNull { cInfo ->
        Camera2CameraInfo.from(cInfo)
          .getCameraCharacteristic(CameraCharacteristics.LENS_FACING) == wantedLensFacing
      }
      // Qualities other than the four listed are dropped, and the rest are sorted in
      // VideoResolution's declared order and cut to at most three. If no camera matches, the list
      // is empty and the status listener below is not called.
      val resolutions = cameraInfo?.let { info ->
        QualitySelector.getSupportedQualities(info).mapNotNull { q ->
          when(q) {
            Quality.UHD -> VideoResolution.UHD
            Quality.FHD -> VideoResolution.FHD
            Quality.HD -> VideoResolution.HD
            Quality.SD -> VideoResolution.SD
            else -> null
          }
        }.sorted().take(3)
      } ?: emptyList()
      cameraInfo?.let { info ->
        infoListener?.invoke(VideoFeatures(info.hasFlashUnit(), resolutions))
      }
      val preview = Preview.Builder().build().apply {
        setSurfaceProvider(view.surfaceProvider)
      }
      // Uses the resolution stored for the current facing.
      val quality = when(state) {
        VideoResolution.SD -> Quality.SD
        VideoResolution.HD -> Quality.HD
        VideoResolution.FHD -> Quality.FHD
        VideoResolution.UHD -> Quality.UHD
      }
      // If the wanted quality is unsupported, CameraX tries lower qualities first and then higher
      // ones.
      val qualitySelector = QualitySelector.fromOrderedList(listOf(quality), FallbackStrategy.lowerQualityOrHigherThan(quality))
      val recorder: Recorder = Recorder.Builder()
        .setExecutor(executor)
        .setQualitySelector(qualitySelector)
        .build()
      // Stored so record, applyTorch and the orientation listener work on the newly bound use
      // case.
      val video = VideoCapture.withOutput(recorder).also { videoCapture = it }
      // Crops preview and video to the same 16:9 field of view.
      val viewPort: ViewPort = ViewPort.Builder(AspectRatio.RATIO_16_9.rational, Surface.ROTATION_0).build()
      val group: UseCaseGroup = UseCaseGroup.Builder()
        .addUseCase(preview)
        .addUseCase(video)
        .setViewPort(viewPort)
        .build()
      // A binding failure, such as no camera matching the selector, goes to the error listener and
      // is logged; camera then keeps its earlier value.
      try {
        provider.unbindAll()
        camera = provider.bindToLifecycle(lifecycleOwner, cameraSelector, group)
      } catch (e: Exception) {
        errorListener?.invoke(e)
        Logger.d(e, "Error initializing camera")
      }
    }, ContextCompat.getMainExecutor(context))
  }

  /**
   * onStatus gets the recorded duration in milliseconds: 2_500_000_000 nanoseconds divided by
   * 1_000_000 gives 2500.
   */
  @SuppressLint("MissingPermission", "CheckResult")
  override fun record(
    outputFile: File,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    onStatus: (duration: Long) -> Unit
  ) {
    // Created per recording so ON_PAUSE stops this recording; it is registered only after the
    // Start event and removed on Finalize.
    val pauseObserver = object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
      fun onPause() {
        stop()
      }
    }
    val options = FileOutputOptions.Builder(outputFile).build()
    // If start has not bound a capture yet, nothing is recorded and none of the callbacks fire.
    videoCapture?.let { capture ->
      recording = capture.output
        .prepareRecording(context, options)
        .withAudioEnabled()
        .start(ContextCompat.getMainExecutor(context)) { event ->
          when (event) {
            is VideoRecordEvent.Start -> lifecycleOwner.lifecycle.addObserver(pauseObserver)
            is VideoRecordEvent.Finalize -> {
              lifecycleOwner.lifecycle.removeObserver(pauseObserver)
              // Turns the torch flag off after each recording ends, whether it succeeded or not.
              isMuted = false
              if (!event.hasError()) {
                onSuccess()
              } else {
                Logger.d(event.cause, "Error capturing camera photo")
                onError()
              }
            }
            is VideoRecordEvent.Status -> onStatus(event.recordingStats.recordedDurationNanos / 1_000_000)
          }
        }
    }
  }

  /**
   * Only one listener is kept, and a new call replaces the previous one; start calls it once per
   * bind when a matching camera is found.
   */
  override fun addStatusListener(listener: (VideoFeatures) -> Unit) {
    infoListener = listener
  }

  override fun addErrorListener(listener: (Throwable) -> Unit) {
    errorListener = listener
  }

  /**
   * Flips between BACK and FRONT, persists the choice, and rebinds through start, whose unbindAll
   * releases the previous binding.
   */
  override fun pause() {
    setFacing(if (facing == CameraFacing.BACK) CameraFacing.FRONT else CameraFacing.BACK)
    start()
  }

  /**
   * Stopping finalizes the recording, which runs record's Finalize branch and then its onSuccess
   * or onError.
   */
  override fun stop() {
    recording?.stop()
  }

  @SuppressLint("RestrictedApi")
  fun applyTorch(isOn: Boolean) {
    // Does nothing until start has bound a VideoCapture to a camera.
    videoCapture?.camera?.cameraControl?.enableTorch(isOn)
  }
}
