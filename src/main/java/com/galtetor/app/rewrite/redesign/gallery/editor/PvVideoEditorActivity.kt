/*
 * Runs a video editing screen that plays a media file through an ExoPlayer drawing into a GL
 * surface, with brightness and contrast sliders, a crop frame and a trimmer. User input goes from
 * the views to VideoEditPresenter, and the presenter sends state back through the EditorView
 * methods, which update the same views. The sliders only change the preview once showMedia has
 * run, because showMedia creates the renderer and surface view that the sliders drive. The
 * activity owns the player built in showMedia and releases it in onDestroy or when showMedia runs
 * again.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.annotation.OptIn
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils
import unnamed.ActivityVideoEditorBinding
import unnamed.AlertDialogBuilder
import unnamed.DialogUtils
import unnamed.DownloadRequirement
import unnamed.DrawableIds
import unnamed.MediaFileCache
import unnamed.MessageDialog
import unnamed.ResourceIds
import unnamed.fadeIn
import unnamed.getOriginalMedia
import unnamed.setMargins
import unnamed.showSafely
import unnamed.visible

/**
 * Serves as both the screen and the EditorView that the presenter calls; createPresenter passes
 * this activity into the presenter.
 */
class PvVideoEditorActivity
    : PvBasePresenterPrivateActivity<EditorView, VideoEditPresenter>(), EditorView {

    private lateinit var binding: ActivityVideoEditorBinding
    // Stays null until showMedia builds it, so slider moves made before that reach only the
    // presenter.
    private var renderer: BrightnessContrastRenderer? = null
    private var glSurfaceView: VideoSurfaceView? = null
    // Owned here: showMedia releases and replaces it, and onDestroy releases it.
    private var player: ExoPlayer? = null
    // Non-null while the preparing dialog is open; holding it lets repeated setPreparingState
    // calls change the message instead of stacking dialogs.
    private var loadingDialog: MessageDialog? = null

    // Read from the launch intent on first access; null when the activity was started without the
    // extra that newIntent puts in.
    private val mediaFileIdLazy = lazy { intent.extras?.getString(KEY_MEDIA_FILE_ID) }
    private val mediaFileId: String?
        get() = mediaFileIdLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarAppearance(PvThemedActivity.ContentAppearance.DARK, PvThemedActivity.ContentAppearance.DARK)
        binding = ActivityVideoEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle("")
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(DrawableIds.ic_navigation_up)
        }
        binding.toolbar.navigationIcon?.apply {
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
        }
        // Back is always handed to the presenter instead of finishing here; the screen closes only
        // when the presenter calls close.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = presenter.onBackPressed()
            }
        )
        binding.crop.onCropChanged = { crop -> presenter.setCropRect(crop) }
        // Reads both sliders rather than only the one that changed, so the renderer always gets
        // the current pair before the surface is asked to draw again.
        fun updateAdjustments() {
            val brightness = binding.brightnessSlider.value / binding.brightnessSlider.valueTo
            val contrast = binding.contrastSlider.value / binding.brightnessSlider.valueTo
            renderer?.setAdjustments(brightness, contrast)
            glSurfaceView?.requestRender()
        }
        // Only user moves are reported to the presenter, so a value set by setBrightness refreshes
        // the preview without being sent back; for example, 50 on a slider with valueTo 100 sends
        // 0.5.
        binding.brightnessSlider.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) {
                presenter.setBrightness(value / slider.valueTo)
            }
            updateAdjustments()
        }
        binding.contrastSlider.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) {
                presenter.setContrast(value / slider.valueTo)
            }
            updateAdjustments()
        }
        binding.applyButton.setOnClickListener { presenter.exportEdits() }
        // Pads the root by the bars, cutout and caption insets, and keeps the crop view and
        // guidelines clear of the side gesture areas.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val barsAndCutouts = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.captionBar())
            val gestures = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures()
            )
            binding.root.setPadding(barsAndCutouts.left, barsAndCutouts.top, barsAndCutouts.right, barsAndCutouts.bottom)
            binding.crop.setMargins(left = gestures.left, right = gestures.right)
            binding.guidelineStart.setGuidelineBegin(gestures.left)
            binding.guidelineEnd.setGuidelineEnd(gestures.right)
            // Returning CONSUMED stops the insets from reaching child views, so they are not
            // applied a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing here frees the decoder and surface resources that showMedia's player holds.
        player?.release()
        player = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Goes through the dispatcher so that the toolbar up arrow and the back key both reach
            // the presenter's callback.
            onBackPressedDispatcher.onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun setBrightness(brightness: Float) {
        // The reverse of the slider listener: a fraction of 0.5 on a slider with valueTo 100 sets
        // 50. The listener then fires with fromUser false.
        binding.brightnessSlider.value = brightness * binding.brightnessSlider.valueTo
    }

    override fun setContrast(contrast: Float) {
        binding.contrastSlider.value = contrast * binding.brightnessSlider.valueTo
    }

    override fun setTrimBounds(boundStart: Float, boundEnd: Float, marker: Float) {
        binding.trimmer.boundStart = boundStart
        binding.trimmer.boundEnd = boundEnd
    }

    override fun setCropRect(crop: RectF) {
        binding.crop.setCrop(crop)
    }

    override fun setUndoEnabled(isEnabled: Boolean) {
        // Disables the apply button and shows it at half opacity while the presenter reports
        // nothing to apply.
        binding.applyButton.apply {
            this.isEnabled = isEnabled
            alpha = if (isEnabled) 1f else 0.5f
        }
    }

    // Dims the editing controls to half opacity and disables them together; the trimmer takes a
    // separate interaction flag instead of isEnabled.
    override fun setRedoEnabled(isEnabled: Boolean) {
        binding.redoButton.alpha = if (isEnabled) 1f else 0.5f
        binding.brightnessSlider.apply {
            alpha = if (isEnabled) 1f else 0.5f
            this.isEnabled = isEnabled
        }
        binding.divider.alpha = if (isEnabled) 1f else 0.5f
        binding.contrastSlider.apply {
            alpha = if (isEnabled) 1f else 0.5f
            this.isEnabled = isEnabled
        }
        binding.crop.apply {
            alpha = if (isEnabled) 1f else 0.5f
            this.isEnabled = isEnabled
        }
        binding.trimmer.interactionEnabled = isEnabled
    }

    override fun setExportProgress(progress: Int) {
        // Shows the bar on the first update; nothing in this class hides it again.
        binding.progress.visible()
        binding.progress.progress = progress
    }

    override fun hideProgress() {
        // Does nothing when no dialog is open, so calling it more than once does no harm.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun setPreparingState(preparingState: EditorView.PreparingState) {
        val message = when (preparingState) {
            EditorView.PreparingState.READING -> ResourceIds.video_editor_preparing_reading
            EditorView.PreparingState.DOWNLOADING -> ResourceIds.video_editor_preparing_downloading
        }
        // The dialog is built only once; later states just swap its message.
        if (loadingDialog == null) {
            loadingDialog = MessageDialog.Builder(this)
                .setTitle(ResourceIds.video_editor_preparing_title)
                .setMessage(message)
                .build().apply {
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    // Only back can cancel, because outside touches are turned off. Clearing the
                    // reference makes the next setPreparingState build a new dialog, and the
                    // presenter is told the preparation was dismissed.
                    dialog.setOnCancelListener {
                        loadingDialog = null
                        presenter.onDismiss()
                    }
                    dialog.show()
                }
        } else {
            loadingDialog?.setMessage(message)
        }
    }

    override fun close() = finish()

    @OptIn(UnstableApi::class)
    override fun showMedia(mediaFile: MediaFile) = with(ExoPlayer.Builder(this).setLoadControl(DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true).build()).build()) {
        // Without an original media entry there is nothing to play, so the new player is freed and
        // the presenter discards the session.
        val media = mediaFile.getOriginalMedia() ?: run {
            release()
            presenter.onDiscard()
            return@with
        }
        val file = MediaFileCache.getMediaFile(this@PvVideoEditorActivity, mediaFile.id, media.type)
        val retriever = MediaMetadataRetriever()
        // Metadata is read from the cached local file, which the player later plays from the same
        // path.
        retriever.setDataSource(file.absolutePath)
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
        val orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
        val videoWidthUnrotated = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
        val videoHeightUnrotated = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
        retriever.release()
        // Rotated videos report their dimensions swapped
        val (videoWidth, videoHeight) = if (duration != null && videoWidthUnrotated != null && videoHeightUnrotated != null) {
            // A 1920x1080 stream with rotation 90 is treated as 1080x1920. If duration or either
            // dimension is missing, the player is freed and the session is discarded.
            if (orientation == 90 || orientation == 270)
                videoHeightUnrotated to videoWidthUnrotated
            else videoWidthUnrotated to videoHeightUnrotated
        } else {
            release()
            presenter.onDiscard()
            return@with
        }
        binding.trimmer.mediaFile = mediaFile
        // Trim changes go straight to the presenter; the trimmer reads its frames from the media
        // file set above.
        binding.trimmer.boundListener = { start, end ->
            presenter.setTrimBounds(start, end)
        }
        // Marker progress is a fraction of the duration in milliseconds: 0.25 of 8000 ms seeks to
        // 2000.
        binding.trimmer.markerListener = { progress ->
            val position = (duration * progress).toLong()
            this.seekTo(position)
        }
        val renderer = BrightnessContrastRenderer()
        // The surface view gets both the renderer and this player, tying the sliders' adjustments
        // to the decoded frames.
        val surfaceView = VideoSurfaceView(this@PvVideoEditorActivity, renderer, this)
        // Clears any surface from an earlier showMedia call so that surfaces do not stack in the
        // crop frame.
        binding.crop.removeAllViews()
        binding.crop.addView(surfaceView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Fit the crop view to the video's aspect ratio once its size is known
        val target = binding.crop
        // If the crop frame already has a settled size it is fitted now; otherwise fitting waits
        // for its next layout.
        if (target.isLaidOut && !target.isLayoutRequested) {
            val layoutWidth = target.width
            val layoutHeight = target.height
            val viewAR = layoutWidth.toFloat() / layoutHeight
            val videoAR = videoWidth.toFloat() / videoHeight
            // Fits the video inside the frame. For a 1000x1000 frame (ratio 1) and a 1920x1080
            // video (ratio 1.78), width wins and the result is 1000x562. A taller video keeps the
            // full height and narrows the width instead.
            val (newWidth, newHeight) = if (videoAR > viewAR) {
                layoutWidth to (layoutWidth / videoAR).toInt()
            } else {
                (layoutHeight * videoAR).toInt() to layoutHeight
            }
            target.layoutParams = target.layoutParams.apply {
                width = newWidth
                height = newHeight
            }
            // Posted so the fade starts after the new layout params take effect.
            target.post { binding.crop.fadeIn() }
        } else {
            target.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed at once so the fit runs only on the first layout change.
                    target.removeOnLayoutChangeListener(this)
                    val layoutWidth = target.width
                    val layoutHeight = target.height
                    val viewAR = layoutWidth.toFloat() / layoutHeight
                    val videoAR = videoWidth.toFloat() / videoHeight
                    val (newWidth, newHeight) = if (videoAR > viewAR) {
                        layoutWidth to (layoutWidth / videoAR).toInt()
                    } else {
                        (layoutHeight * videoAR).toInt() to layoutHeight
                    }
                    target.layoutParams = target.layoutParams.apply {
                        width = newWidth
                        height = newHeight
                    }
                    // A layout asked for while a layout pass runs is dropped at the end of that pass, so it is asked again after it.
                    target.post { target.requestLayout() }
                    target.post { binding.crop.fadeIn() }
                }
            })
        }
        // The media is loaded only once the surface exists, so decoded frames have a surface to
        // draw on from the start.
        surfaceView.onSurfaceReady = {
            setMediaItem(MediaItem.fromUri(file.path))
            prepare()
        }
        binding.controls.fadeIn()
        this@PvVideoEditorActivity.renderer = renderer
        this@PvVideoEditorActivity.glSurfaceView = surfaceView
        // Releases any player from an earlier call before this one takes its place.
        player?.release()
        player = this
    }

    override fun showDiscardConfirmation(onConfirm: () -> Unit) {
        // Only the negative button runs onConfirm; the positive button has no listener and just
        // closes the dialog so editing can go on.
        AlertDialogBuilder(this)
            .setTitle(ResourceIds.video_editor_discard_title)
            .setMessage(ResourceIds.video_editor_discard_message)
            .setCancelable(false)
            .setPositiveButton(ResourceIds.video_editor_keep_editing, null)
            .setNegativeButton(ResourceIds.discard) { _, _ -> onConfirm() }
            .show()
    }

    // Not cancelable, so onAcknowledged runs only from the button.
    override fun showDiscardAcknowledgement(onAcknowledged: () -> Unit) {
        AlertDialogBuilder(this)
            .setTitle(ResourceIds.video_editor_discarded_title)
            .setMessage(ResourceIds.video_editor_discarded_message)
            .setCancelable(false)
            .setNegativeButton(ResourceIds.ok) { _, _ -> onAcknowledged() }
            .show()
    }

    // Not cancelable, so onAcknowledged always runs from the OK button and never from back or an
    // outside touch.
    override fun showSaveAcknowledgement(onAcknowledged: () -> Unit) {
        AlertDialogBuilder(this)
            .setTitle(ResourceIds.video_editor_saved_title)
            .setMessage(ResourceIds.video_editor_saved_message)
            .setCancelable(false)
            .setNegativeButton(ResourceIds.ok) { _, _ -> onAcknowledged() }
            .show()
    }

    override fun showNoConnectionError(onAcknowledged: () -> Unit, onRetry: () -> Unit) {
        // Built with create() and handed to DialogUtils.showSafely rather than shown directly;
        // cancel acknowledges and the positive button retries.
        DialogUtils.showSafely(
            AlertDialogBuilder(this)
                .setTitle(ResourceIds.video_editor_no_connection_title)
                .setMessage(ResourceIds.video_editor_no_connection_message)
                .setCancelable(false)
                .setNegativeButton(ResourceIds.cancel) { _, _ -> onAcknowledged() }
                .setPositiveButton(ResourceIds.video_editor_no_connection_retry) { _, _ -> onRetry() }
                .create()
        )
    }

    override fun showDownloadRequirement(downloadRequirement: DownloadRequirement, onAcknowledged: () -> Unit) {
        // The required storage is formatted as a size, put into the string resource, and parsed as
        // compact HTML so markup in the resource is rendered.
        val message = HtmlCompat.fromHtml(getString(ResourceIds.download_requirement_message, FileUtils.formatFileSize(downloadRequirement.requiredStorage)), HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Opening storage settings does not call onAcknowledged; only cancel does.
        DialogUtils.showSafely(
            AlertDialogBuilder(this)
                .setTitle(ResourceIds.download_requirement_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(ResourceIds.cancel) { _, _ -> onAcknowledged() }
                .setPositiveButton(ResourceIds.download_requirement_open_settings) { _, _ -> startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)) }
                .create()
        )
    }

    override fun showRestrictedConnectionError(onAcknowledged: () -> Unit, onRetry: () -> Unit) {
        DialogUtils.showSafely(
            AlertDialogBuilder(this)
                .setTitle(ResourceIds.restricted_connection_title)
                .setMessage(ResourceIds.restricted_connection_message)
                .setCancelable(false)
                .setNegativeButton(ResourceIds.cancel) { _, _ -> onAcknowledged() }
                .setPositiveButton(ResourceIds.retry) { _, _ -> onRetry() }
                .create()
        )
    }

    // Wires the presenter to app-wide settings and account-scoped storage and upload services;
    // mediaFileId may be null here.
    override fun createPresenter() = with(App) {
        VideoEditPresenter(
            this@PvVideoEditorActivity,
            mediaFileId,
            settings.albumRepository,
            accountStore.mediaStorage,
            settings.connectivityObserver,
            accountStore.fileUploadManager,
            settings.importExportController,
            appConfig
        )
    }

    companion object {
        private const val KEY_MEDIA_FILE_ID = "media-file-id"

        /**
         * Puts the id under the key that mediaFileIdLazy reads when the activity starts.
         */
        fun newIntent(context: Context, mediaFileId: String) =
            Intent(context, PvVideoEditorActivity::class.java)
                .putExtra(KEY_MEDIA_FILE_ID, mediaFileId)
    }
}
