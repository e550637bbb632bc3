/*
 * Hosts a camera screen as the view half of a presenter pair. It forwards every button and focus
 * tap to CameraPresenter and applies the presenter's callbacks back to the inflated layout. The
 * target album id travels from newInstance through the argument bundle into the presenter when it
 * is created. startCapture binds the camera preview and hands the lazily built capture object to
 * the presenter. Every view callback reads viewBinding, so it may run only after onCreateView has
 * assigned it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.camera.PvCameraCapture
import com.galtetor.core.rewrite.media.model.MediaFile

class CameraFragment : BasePresenterFragment<CameraView, CameraPresenter>(), CameraView {
    /**
     * Assigned only in onCreateView, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: CameraFragmentBinding
    /**
     * Read lazily from the key that newInstance writes. It is null when the fragment has no
     * arguments or was given a null id, and it is first evaluated when createPresenter runs.
     */
    private val albumId by lazy { arguments?.getString("TARGET_ALBUM_ID") }
    /**
     * Built on first use, normally inside startCapture. requireContext throws if the fragment is
     * not attached at that moment, and the same instance is reused afterwards.
     */
    val capture by lazy { PvCameraCapture(requireContext(), this) }

    /**
     * The presenter receives the album id and shared app-level objects, so this fragment holds no
     * camera or storage state of its own.
     */
    override fun createPresenter(): CameraPresenter {
        return CameraPresenter(
                albumId,
                App.settings.albumRepository,
                App.settings.importExportController,
                App.accountStore.mediaStorage,
                permissions)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = CameraFragmentBinding.inflate(inflater, container, false)
        // Each listener below only forwards the tap to the presenter. The selection and label
        // state appears later, when the presenter calls updateCameraState.
        viewBinding.buttonCapture.setOnClickListener { presenter.takePicture() }
        viewBinding.cameraController.setOnFocusTapListener { presenter.focusAt(it) }
        viewBinding.buttonCameraSettings.setOnClickListener { presenter.toggleRecording() }
        viewBinding.buttonCameraSwitch.setOnClickListener { presenter.cancelRecording() }
        viewBinding.lastVideoContainer.setOnClickListener { presenter.requestPermission() }
        viewBinding.buttonFlashAuto.setOnClickListener { presenter.setFlashMode(OnOffAuto.AUTO) }
        viewBinding.buttonFlashOn.setOnClickListener { presenter.setFlashMode(OnOffAuto.ON) }
        viewBinding.buttonFlashOff.setOnClickListener { presenter.setFlashMode(OnOffAuto.OFF) }
        viewBinding.buttonRatio16x9.setOnClickListener { presenter.setAspectRatio(AspectRatio.RATIO_16_9) }
        viewBinding.buttonRatio1x1.setOnClickListener { presenter.setAspectRatio(AspectRatio.RATIO_1_1) }
        viewBinding.buttonRatio4x3.setOnClickListener { presenter.setAspectRatio(AspectRatio.RATIO_4_3) }
        viewBinding.buttonTimerOff.setOnClickListener { presenter.setTimer(ShutterTimer.OFF) }
        viewBinding.buttonTimer3.setOnClickListener { presenter.setTimer(ShutterTimer.TIMER_3_SECONDS) }
        viewBinding.buttonTimer10.setOnClickListener { presenter.setTimer(ShutterTimer.TIMER_10_SECONDS) }
        // Marks 1x as selected at start, matching the indicator's initial position under the first
        // button.
        viewBinding.buttonZoom1.isSelected = true
        // Zoom selection is kept locally rather than through updateCameraState, so both buttons
        // and the indicator are updated here together.
        viewBinding.buttonZoom1.setOnClickListener {
            presenter.setZoom(1f)
            viewBinding.buttonZoom1.isSelected = true
            viewBinding.buttonZoom2.isSelected = false
            viewBinding.zoomIndicator.translationX = 0.toFloat()
        }
        viewBinding.buttonZoom2.setOnClickListener {
            presenter.setZoom(2f)
            viewBinding.buttonZoom1.isSelected = false
            viewBinding.buttonZoom2.isSelected = true
            // Slides the indicator under the second button using that button's left offset in its
            // parent. For example, a left of 120 px moves it 120 px, and tapping 1x returns it to
            // 0.
            viewBinding.zoomIndicator.translationX = viewBinding.buttonZoom2.left.toFloat()
        }
        viewBinding.buttonTimerStop.setOnClickListener { presenter.pauseCapture() }
        viewBinding.buttonLastVideo.setOnClickListener { presenter.openReview() }
        viewBinding.cameraSettingsOverlay.setOnClickListener { presenter.resetRecording() }
        viewBinding.cameraSettingsContainer.setOnClickListener { presenter.resetRecording() }
        // Does nothing when the fragment is already detached from its activity.
        viewBinding.buttonBack.setOnClickListener { activity?.onBackPressed() }
        return viewBinding.root
    }

    /**
     * Hides the permission prompt before attaching the preview view. It returns the same capture
     * instance that later calls reuse.
     */
    override fun startCapture(): CameraController2 {
        viewBinding.permissionRequiredContainer.hide()
        capture.attachPreview(viewBinding.cameraPreview)
        return capture
    }

    override fun pauseCapture() {
        viewBinding.cameraController.clearFocusIndicator()
    }

    override fun resumeCapture() {
        viewBinding.cameraController.showFlash()
    }

    override fun setCaptureEnabled(isEnabled: Boolean) {
        viewBinding.buttonCapture.isEnabled = isEnabled
    }

    override fun setImportProgressVisible(isVisible: Boolean) {
        viewBinding.progressImport.setVisible(isVisible)
    }

    override fun showLastVideoThumbnail(mediaFile: MediaFile) {
        // Nothing is loaded when context returns null, so the previous thumbnail stays.
        context?.let { MediaImageLoader.loadThumbnail(it, mediaFile, viewBinding.lastVideoThumbnail, null) }
    }

    override fun clearLastVideoThumbnail() {
        viewBinding.lastVideoThumbnail.setImageDrawable(null)
    }

    override fun showPermissionRequired() {
        viewBinding.permissionRequiredContainer.show()
    }

    override fun showPhotoError() {
        SnackbarBuilder(viewBinding.root)
                .setMessageRes(R.string.rw_camera_take_photo_error)
                .build()
                .show()
    }

    override fun showSaveError() {
        SnackbarBuilder(viewBinding.root)
                .setMessageRes(R.string.rw_camera_take_video_error)
                .build()
                .show()
    }

    override fun showVideoError() {
        SnackbarBuilder(viewBinding.root)
                .setMessageRes(R.string.rw_camera_video_error)
                .build()
                .show()
    }

    override fun setSettingsVisible(isVisible: Boolean) {
        // Animates only when the visibility actually changes, so repeated calls do not restart the
        // 250 ms fade.
        if(!isVisible) {
            if(viewBinding.cameraSettingsContainer.isVisible) {
                viewBinding.cameraSettingsContainer.fadeOutAndGone(250)
                viewBinding.cameraSettingsOverlay.fadeOutAndGone(250)
            }
        }
        else if(isVisible) {
            if(!viewBinding.cameraSettingsContainer.isVisible) {
                // Alpha is reset to 1 because an earlier fade-out may have left both views
                // transparent.
                viewBinding.cameraSettingsContainer.show()
                viewBinding.cameraSettingsOverlay.show()
                viewBinding.cameraSettingsContainer.alpha = 1f
                viewBinding.cameraSettingsOverlay.alpha = 1f
            }
        }
    }

    /**
     * Restores the normal shooting controls and hides the countdown widgets; resetCameraControls
     * performs the inverse set.
     */
    override fun hideCameraControls() {
        viewBinding.buttonCameraSettings.show()
        viewBinding.buttonCameraSwitch.show()
        viewBinding.buttonCapture.show()
        viewBinding.cameraZoomToggle.show()
        viewBinding.cameraTimerContainer.hide()
        viewBinding.buttonTimerStop.hide()
        viewBinding.lastVideoContainer.show()
    }

    /**
     * Clears the countdown text and progress before the timer widgets appear, so a previous
     * countdown's values never show.
     */
    override fun resetCameraControls() {
        viewBinding.buttonCameraSettings.hide()
        viewBinding.buttonCameraSwitch.hide()
        viewBinding.buttonCapture.hide()
        viewBinding.cameraZoomToggle.hide()
        viewBinding.cameraTimerContainer.show()
        viewBinding.countdownText.text = ""
        viewBinding.timerProgress.progress = 0
        viewBinding.buttonTimerStop.show()
        viewBinding.lastVideoContainer.hide()
    }

    /**
     * Progress is expected as a fraction from 0 to 1. For example, 0.25 yields a progress value of
     * 750, and values above 1 would produce a negative value.
     */
    override fun updateCountdown(progress: Float, secondsLeft: Int) {
        // The progress bar empties as the countdown advances
        viewBinding.timerProgress.progress = ((1 - progress) * 1000).toInt()
        viewBinding.countdownText.text = secondsLeft.toString()
    }

    /**
     * Each option group ends with exactly one selected button because every button compares
     * against a single value. The when expressions cover all enum cases, so each label is always
     * set.
     */
    override fun updateCameraState(
            cameraCapabilities: CameraFeatures,
            flashMode: OnOffAuto,
            aspectRatio: AspectRatio,
            timer: ShutterTimer) {

        viewBinding.buttonFlashAuto.isSelected = flashMode == OnOffAuto.AUTO
        viewBinding.buttonFlashOn.isSelected = flashMode == OnOffAuto.ON
        viewBinding.buttonFlashOff.isSelected = flashMode == OnOffAuto.OFF
        viewBinding.buttonRatio4x3.isSelected = aspectRatio == AspectRatio.RATIO_4_3
        viewBinding.buttonRatio1x1.isSelected = aspectRatio == AspectRatio.RATIO_1_1
        viewBinding.buttonRatio16x9.isSelected = aspectRatio == AspectRatio.RATIO_16_9
        viewBinding.buttonTimerOff.isSelected = timer == ShutterTimer.OFF
        viewBinding.buttonTimer3.isSelected = timer == ShutterTimer.TIMER_3_SECONDS
        viewBinding.buttonTimer10.isSelected = timer == ShutterTimer.TIMER_10_SECONDS
        viewBinding.flashLabel.text = when(flashMode) {
            OnOffAuto.AUTO -> getString(R.string.camera_label_flash_auto)
            OnOffAuto.ON -> getString(R.string.camera_label_flash_on)
            OnOffAuto.OFF -> getString(R.string.camera_label_flash_off)
        }
        viewBinding.timerLabel.text = when(timer) {
            ShutterTimer.OFF -> getString(R.string.camera_label_timer_off)
            ShutterTimer.TIMER_3_SECONDS -> getString(R.string.camera_label_timer_3)
            ShutterTimer.TIMER_10_SECONDS -> getString(R.string.camera_label_timer_10)
        }
        viewBinding.ratioLabel.text = when(aspectRatio) {
            AspectRatio.RATIO_16_9 -> getString(R.string.camera_label_ratio_16_9)
            AspectRatio.RATIO_1_1 -> getString(R.string.camera_label_ratio_1_1)
            AspectRatio.RATIO_4_3 -> getString(R.string.camera_label_ratio_4_3)
        }

        // Without a flash, all three flash buttons are disabled but keep their selection state.
        viewBinding.buttonFlashAuto.isEnabled = cameraCapabilities.hasFlash
        viewBinding.buttonFlashOn.isEnabled = cameraCapabilities.hasFlash
        viewBinding.buttonFlashOff.isEnabled = cameraCapabilities.hasFlash
        // The 1x/2x toggle only makes sense when both zoom levels are supported
        viewBinding.cameraZoomToggle.setVisible(cameraCapabilities.minZoom <= 1f && cameraCapabilities.maxZoom >= 2f)
        // The switch button appears only when a front camera is reported.
        viewBinding.buttonCameraSwitch.setVisible(cameraCapabilities.hasFrontCamera)
    }

    companion object {
        /**
         * Stores the id under the same key that albumId reads; a null id is stored as null.
         */
        fun newInstance(targetAlbumId: String?): CameraFragment {
            return CameraFragment().apply {
                val args = Bundle()
                args.putString("TARGET_ALBUM_ID", targetAlbumId)
                setArguments(args)
            }
        }
    }

}
