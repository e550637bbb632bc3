/*
 * Runs a video recording screen as the view half of VideoRecordPresenter. Button clicks go to
 * presenter methods, and the presenter calls back to update the layout: recording state, flash and
 * resolution choices, elapsed time, permission panels and the last recorded thumbnail. The target
 * album id is stored in the fragment arguments by newInstance, read lazily, and given to the
 * presenter when it is created. The PvVideoCapture is built lazily the first time getCameraPreview
 * runs. All view updates go through viewBinding, which is set in onCreateView, so callbacks must
 * not arrive before the view exists.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.camera.PvVideoCapture
import com.galtetor.core.rewrite.media.model.MediaFile
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class VideoImportFragment : BasePresenterFragment<VideoRecordingView, VideoRecordPresenter>(), VideoRecordingView {

    companion object {
        private const val TARGET_ALBUM_ID = "TARGET_ALBUM_ID"

        /**
         * A null id is stored as well, and readTargetAlbumId returns null for it, just as it does
         * when there are no arguments.
         */
        fun newInstance(targetAlbumId: String?): VideoImportFragment {
            val fragment = VideoImportFragment()
            val args = Bundle()
            args.putString(TARGET_ALBUM_ID, targetAlbumId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The arguments are read on first access rather than at construction, because the arguments
     * are attached only after the constructor in newInstance has run.
     */
    private val targetAlbumId: String? by lazy {
        readTargetAlbumId()
    }

    /**
     * requireContext throws if the fragment is detached, so the first access must happen while it
     * is attached; the fragment itself is passed as the second constructor argument.
     */
    val videoCapture: PvVideoCapture by lazy {
        createVideoCapture()
    }

    /**
     * Any view callback that runs before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: FragmentVideoCaptureBinding

    private fun readTargetAlbumId(): String? = arguments?.getString(TARGET_ALBUM_ID)

    private fun createVideoCapture(): PvVideoCapture {
        return PvVideoCapture(requireContext(), this)
    }

    private fun addKeepScreenOn() {
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun clearKeepScreenOn() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The stop button and timer show only while recording, and capture, camera switch, settings
     * and last-video show only when not recording. The time text is cleared on each call, so the
     * timer stays blank until the next showDuration.
     */
    override fun setInProgress(isInProgress: Boolean) {
        if (isInProgress) {
            addKeepScreenOn()
        } else {
            clearKeepScreenOn()
        }
        ViewUtils.setVisible(viewBinding.buttonStopCapture, isInProgress)
        ViewUtils.setVisible(viewBinding.videoTimeContainer, isInProgress)
        ViewUtils.setVisible(viewBinding.buttonCapture, !isInProgress)
        ViewUtils.setVisible(viewBinding.buttonCameraSwitch, !isInProgress)
        ViewUtils.setVisible(viewBinding.buttonVideoSettings, !isInProgress)
        ViewUtils.setVisible(viewBinding.lastVideoContainer, !isInProgress)
        viewBinding.videoTime.text = ""
    }

    /**
     * Accessing targetAlbumId here triggers its lazy read from the arguments.
     */
    override fun createPresenter() = VideoRecordPresenter(
        targetAlbumId = targetAlbumId,
        mediaRepository = App.settings.albumRepository,
        importExportManager = App.settings.importExportController,
        storage = App.accountStore.mediaStorage,
        permissions = permissions,
    )

    override fun setControlsEnabled(isEnabled: Boolean) {
        viewBinding.buttonCapture.isEnabled = isEnabled
    }

    /**
     * This shows the permission container, and getCameraPreview hides it again.
     */
    override fun showLoading() {
        ViewUtils.show(viewBinding.permissionRequiredContainer)
    }

    /**
     * Selection and visibility are set separately, so the current size stays selected even if its
     * button is hidden. For example, with capabilities {HD, FHD} and size FHD, the SD and UHD
     * buttons are hidden, FHD is selected and the label reads the FHD string. Without a flash,
     * both flash buttons are disabled but still show isFlashOn.
     */
    override fun updateVideoSettings(videoCapabilities: VideoFeatures, isFlashOn: Boolean, size: VideoResolution) {
        viewBinding.buttonFlashOn.isSelected = isFlashOn
        viewBinding.buttonFlashOff.isSelected = !isFlashOn

        viewBinding.buttonResolutionSd.isSelected = size == VideoResolution.SD
        viewBinding.buttonResolutionHd.isSelected = size == VideoResolution.HD
        viewBinding.buttonResolutionFhd.isSelected = size == VideoResolution.FHD
        viewBinding.buttonResolutionUhd.isSelected = size == VideoResolution.UHD

        ViewUtils.setVisible(
            viewBinding.buttonResolutionSd,
            videoCapabilities.videoResolutions.contains(VideoResolution.SD)
        )
        ViewUtils.setVisible(
            viewBinding.buttonResolutionHd,
            videoCapabilities.videoResolutions.contains(VideoResolution.HD)
        )
        ViewUtils.setVisible(
            viewBinding.buttonResolutionFhd,
            videoCapabilities.videoResolutions.contains(VideoResolution.FHD)
        )
        ViewUtils.setVisible(
            viewBinding.buttonResolutionUhd,
            videoCapabilities.videoResolutions.contains(VideoResolution.UHD)
        )

        viewBinding.textFlash.text =
            if (isFlashOn) getString(ResourceIds.videoFlashOn) else getString(ResourceIds.videoFlashOff)

        // This when has no else, so it compiles only because these four values cover every
        // VideoResolution.
        viewBinding.textResolution.text = when (size) {
            VideoResolution.SD -> getString(ResourceIds.videoResolutionSd)
            VideoResolution.HD -> getString(ResourceIds.videoResolutionHd)
            VideoResolution.FHD -> getString(ResourceIds.videoResolutionFhd)
            VideoResolution.UHD -> getString(ResourceIds.videoResolutionUhd)
        }

        viewBinding.buttonFlashOn.isEnabled = videoCapabilities.hasFlash
        viewBinding.buttonFlashOff.isEnabled = videoCapabilities.hasFlash
    }

    /**
     * The flag toggles the progressImport view.
     */
    override fun setZoomVisible(isVisible: Boolean) {
        ViewUtils.setVisible(viewBinding.progressImport, isVisible)
    }

    /**
     * Clearing the flag here lets the screen sleep once the fragment leaves the foreground, even
     * if setInProgress(false) never ran.
     */
    override fun onPause() {
        super.onPause()
        clearKeepScreenOn()
    }

    override fun showMediaFile(mediaFile: MediaFile) {
        // context is null once the fragment is detached, and then the thumbnail load is skipped
        // silently.
        val context = context ?: return
        MediaImageLoader.loadThumbnail(context, mediaFile, viewBinding.lastVideoThumbnail, null)
    }

    override fun onRecordingStarted() {
        SnackbarBuilder(viewBinding.root)
            .setMessageRes(ResourceIds.recordingStartedMessage)
            .build()
            .show()
    }

    /**
     * SuppressLint is needed because String.format uses the default locale.
     */
    @SuppressLint("DefaultLocale")
    override fun showDuration(duration: Long) {
        val time = duration.toDuration(DurationUnit.MILLISECONDS)
        // toComponents splits milliseconds into hours, minutes and seconds and drops the
        // nanosecond part; 3,725,400 ms gives 1:02:05.
        viewBinding.videoTime.text = time.toComponents { hours, minutes, seconds, _ ->
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        }
    }

    /**
     * Only the last-video thumbnail is cleared; no other view changes.
     */
    override fun hideControls() {
        viewBinding.lastVideoThumbnail.setImageDrawable(null)
    }

    /**
     * Each call attaches the preview view again and returns the same lazily created capture
     * object.
     */
    override fun getCameraPreview(): Recorder2 {
        ViewUtils.hide(viewBinding.permissionRequiredContainer)
        videoCapture.attachPreview(viewBinding.cameraPreview)
        return videoCapture
    }

    override fun showPermissionError() {
        SnackbarBuilder(viewBinding.root)
            .setMessageRes(ResourceIds.permissionErrorMessage)
            .build()
            .show()
    }

    /**
     * This acts only when the settings panel's current visibility differs from the request, so
     * repeated calls do nothing. Hiding fades the panel and overlay over 250 ms. Showing sets
     * alpha back to 1 so both views appear fully opaque whatever alpha they had before.
     */
    override fun setCaptureButtonVisible(isVisible: Boolean) {
        if (!isVisible && ViewUtils.isVisible(viewBinding.videoSettingsContainer)) {
            ViewUtils.fadeOut(viewBinding.videoSettingsContainer, 250L)
            ViewUtils.fadeOut(viewBinding.videoSettingsOverlay, 250L)
        } else if (isVisible && !ViewUtils.isVisible(viewBinding.videoSettingsContainer)) {
            ViewUtils.show(viewBinding.videoSettingsContainer)
            ViewUtils.show(viewBinding.videoSettingsOverlay)
            viewBinding.videoSettingsContainer.alpha = 1f
            viewBinding.videoSettingsOverlay.alpha = 1f
        }
    }

    override fun finishRecording() {
        SnackbarBuilder(viewBinding.root)
            .setMessageRes(ResourceIds.recordingFinishedMessage)
            .build()
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is inflated without attaching to container, because the fragment host adds the
        // returned view itself.
        viewBinding = FragmentVideoCaptureBinding.inflate(inflater, container, false).apply {
            buttonCapture.setOnClickListener(::onCaptureClick)
            buttonStopCapture.setOnClickListener(::onStopCaptureClick)
            // The grant-permission button goes through onPauseClick, which calls retryPermissions.
            buttonGrantPermission.setOnClickListener(::onPauseClick)
            buttonCameraSwitch.setOnClickListener(::onCameraSwitchClick)
            lastVideoContainer.setOnClickListener(::onLastVideoClick)
            buttonVideoSettings.setOnClickListener(::onVideoSettingsClick)
            videoSettingsOverlay.setOnClickListener(::onVideoSettingsOverlayClick)
            buttonFlashOn.setOnClickListener(::onFlashOnClick)
            buttonFlashOff.setOnClickListener(::onFlashOffClick)
            buttonResolutionSd.setOnClickListener(::onResolutionSdClick)
            buttonResolutionHd.setOnClickListener(::onResolutionHdClick)
            buttonResolutionFhd.setOnClickListener(::onResolutionFhdClick)
            buttonResolutionUhd.setOnClickListener(::onResolutionUhdClick)
            buttonBack.setOnClickListener(::onBackClick)
            videoTimeContainer.setOnClickListener(::onEmptyClick)
        }

        return viewBinding.root
    }

    private fun onLastVideoClick(view: View) {
        presenter.openRecordings()
    }

    private fun onVideoSettingsClick(view: View) {
        // The settings button calls presenter.toggleTorch.
        presenter.toggleTorch()
    }

    private fun onVideoSettingsOverlayClick(view: View) {
        // A tap on the settings overlay calls presenter.resetRecordingState.
        presenter.resetRecordingState()
    }

    private fun onFlashOnClick(view: View) {
        presenter.setFlash(true)
    }

    private fun onFlashOffClick(view: View) {
        presenter.setFlash(false)
    }

    private fun onResolutionSdClick(view: View) {
        presenter.setVideoSize(VideoResolution.SD)
    }

    private fun onResolutionHdClick(view: View) {
        presenter.setVideoSize(VideoResolution.HD)
    }

    private fun onResolutionFhdClick(view: View) {
        presenter.setVideoSize(VideoResolution.FHD)
    }

    private fun onResolutionUhdClick(view: View) {
        presenter.setVideoSize(VideoResolution.UHD)
    }

    private fun onBackClick(view: View) {
        // activity is null when the fragment is detached, and then the click does nothing.
        activity?.onBackPressed()
    }

    // Consumes clicks on the time container without doing anything.
    private fun onEmptyClick(view: View) {
    }

    private fun onCaptureClick(view: View) {
        presenter.startRecording()
    }

    private fun onStopCaptureClick(view: View) {
        presenter.stopRecording()
    }

    private fun onPauseClick(view: View) {
        presenter.retryPermissions()
    }

    private fun onCameraSwitchClick(view: View) {
        // The camera-switch button calls presenter.pauseRecording.
        presenter.pauseRecording()
    }
}
