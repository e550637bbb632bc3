/*
 * Shows one video in a paged media viewer. It displays a thumbnail with a play button, and builds
 * an ExoPlayer only when the user taps play. The show methods, view recycling and detach all go
 * through releasePlayer, which first reports analytics and then tears down the player, the timers
 * and the frame-preview extractor. After prepareMedia starts playback, onIsPlayingChanged runs a
 * 250 ms position timer that drives the time labels, the seek bar and the completion percentage.
 * The controls, touch gestures and seek bar share the fields player, durationMs, seeking,
 * pendingSeek and the timers, and record into an AnalyticsData object that is created lazily.
 */
package unnamed

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.util.EventLogger
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * One page of the viewer: a poster image that is swapped for a PlayerView with custom controls,
 * gesture overlay and seek-preview card once playback is prepared.
 */
@OptIn(markerClass = [UnstableApi::class])
class VideoPage(dependencies: PvMediaViewerPageDependencies) : BaseMediaDetailFragment(dependencies) {
    /**
     * Position in ms chosen while dragging the seek bar; the player seeks to it only when the
     * finger lifts, and updateThumbnailPosition prefers it over the bar's progress.
     */
    private var pendingSeek: Long? = null
    /**
     * At most one speed dialog is kept; showOptionsMenu dismisses any previous one before building
     * a new one.
     */
    private var popup: SpeedDialog? = null
    /**
     * Assigned in inflateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var binding: VideoPageBinding

    /**
     * Mutable accumulator for one viewing session, filled through updateAnalytics and sent and
     * discarded by reportAnalytics; equals, hashCode and toString cover all seven fields.
     */
    internal class AnalyticsData(wasZoomed: Boolean = false, wasPanned: Boolean = false, percentageCompleted: Int = 0, didGestureDoubleTapSkipForward: Boolean = false, didGestureDoubleTapSkipBackward: Boolean = false, didGestureLongPressSpeed: Boolean = false, playbackSpeeds: MutableSet<Float> = LinkedHashSet()) {

        var wasZoomed: Boolean = wasZoomed

        var wasPanned: Boolean = wasPanned

        /**
         * Highest percentage seen so far; the position timer only raises it, and reportAnalytics
         * takes the max with the live position.
         */
        var percentageCompleted: Int = percentageCompleted

        var didGestureDoubleTapSkipForward: Boolean = didGestureDoubleTapSkipForward

        var didGestureDoubleTapSkipBackward: Boolean = didGestureDoubleTapSkipBackward

        var didGestureLongPressSpeed: Boolean = didGestureLongPressSpeed

        /**
         * A set, so repeated selections of the same speed are recorded once; reportAnalytics sorts
         * them before joining.
         */
        val playbackSpeeds: MutableSet<Float> = playbackSpeeds

        override fun toString(): String {
            return "AnalyticsData(wasZoomed=" + this.wasZoomed + ", wasPanned=" + this.wasPanned + ", percentageCompleted=" + this.percentageCompleted + ", didGestureDoubleTapSkipForward=" + this.didGestureDoubleTapSkipForward + ", didGestureDoubleTapSkipBackward=" + this.didGestureDoubleTapSkipBackward + ", didGestureLongPressSpeed=" + this.didGestureLongPressSpeed + ", playbackSpeeds=" + this.playbackSpeeds + ")"
        }

        override fun hashCode(): Int {
            // Combines the same seven fields that equals compares with the usual 31 multiplier, so
            // equal instances hash equally.
            return (((((this.wasZoomed.hashCode() * 31 + this.wasPanned.hashCode()) * 31 + this.percentageCompleted) * 31 + this.didGestureDoubleTapSkipForward.hashCode()) * 31 + this.didGestureDoubleTapSkipBackward.hashCode()) * 31 + this.didGestureLongPressSpeed.hashCode()) * 31 + this.playbackSpeeds.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is AnalyticsData) {
                return false
            }
            // Set equality ignores insertion order, so sessions with the same speeds in a
            // different order compare equal.
            return this.wasZoomed == other.wasZoomed && this.wasPanned == other.wasPanned && this.percentageCompleted == other.percentageCompleted && this.didGestureDoubleTapSkipForward == other.didGestureDoubleTapSkipForward && this.didGestureDoubleTapSkipBackward == other.didGestureDoubleTapSkipBackward && this.didGestureLongPressSpeed == other.didGestureLongPressSpeed && this.playbackSpeeds == other.playbackSpeeds
        }

    }

    // Failed loads are never retried
    private class NoRetryLoadErrorPolicy() : DefaultLoadErrorHandlingPolicy() {
        /**
         * C.TIME_UNSET marks the error as fatal, so the failure goes straight to onPlayerError
         * instead of stalling in retries.
         */
        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            return C.TIME_UNSET
        }
    }

    /**
     * Remembered so onAttach can redisplay the same item after a detach has released the player.
     */
    private var lastGalleryItem: MediaGalleryItem? = null
    /**
     * Non-null only between prepareMedia and releasePlayer; most handlers use a local copy and do
     * nothing when it is null.
     */
    private var player: ExoPlayer? = null
    /**
     * Stays 0 until the first play; then it comes from the metadata duration in seconds times
     * 1000, or from the player. It bounds seeks, the remaining time and the end-of-video check.
     */
    private var durationMs: Long = 0
    /**
     * Null means no ticker is running; onIsPlayingChanged uses that to decide whether to do its
     * first-play setup.
     */
    private var positionTimer: Disposable? = null
    /**
     * Set true when preparation starts; cleared when loading first stops or an error arrives.
     */
    private var preparing: Boolean = false
    /**
     * Pending auto-hide of the controls; disposed whenever interaction must keep them visible.
     */
    private var hideTimer: Disposable? = null
    /**
     * True while a finger is on the seek bar; it stops the ticker from moving the thumb and the
     * hide timer from hiding the controls.
     */
    private var seeking: Boolean = false
    /**
     * Copied from mediaFile.isShared; null until an item is shown, and passed to
     * PlayerAnalyticsListener when the player is built.
     */
    private var isPrivate: Boolean? = null
    /**
     * Nullable; reportAnalytics compares it with true, so null is reported as not favorite.
     */
    private var isFavorite: Boolean? = null
    /**
     * Exists only when the cached file is on disk; without it, dragging the seek bar shows no
     * preview card.
     */
    private var previewLoader: VideoFrameExtractor? = null
    private var previewDisposable: Disposable? = null

    // Last known display rotation, -1 until the first layout
    private var orientation: Int = -1
    /**
     * Found by walking from the RecyclerView parent; null when the page is not hosted in a
     * ViewPager2.
     */
    private var viewPager: ViewPager2? = null

    /**
     * Null between sessions; updateAnalytics recreates it on the next recorded event.
     */
    private var analytics: AnalyticsData? = null

    companion object {}

    override val thumbnailView: ImageView
        get() = binding.image

    /**
     * Returns the page to its poster state for a locally available item. The mute icon is reset
     * because every new player starts at volume 0.
     */
    override fun showExistingMedia(galleryItem: MediaGalleryItem) {
        lastGalleryItem = galleryItem
        isPrivate = galleryItem.mediaFile.isShared
        isFavorite = galleryItem.mediaFile.isFavorite

        // Releasing first also reports the analytics of any previous session before the item
        // changes.
        releasePlayer()
        // The error callback removes the media from the viewer when the preview cannot load.
        MediaImageLoader.loadPreview(
            context,
            galleryItem.mediaFile,
            binding.image,
            null
        ) { removeMedia() }
        binding.muteButton.setImageResource(R.drawable.exo_icon_volume_off)
        binding.buttonPlay.show()
    }

    /**
     * Same poster reset as showExistingMedia, but a failed preview also hides the download
     * progress before the media is removed.
     */
    override fun showDownloadNeeded(galleryItem: MediaGalleryItem) {
        lastGalleryItem = galleryItem
        isPrivate = galleryItem.mediaFile.isShared
        isFavorite = galleryItem.mediaFile.isFavorite

        releasePlayer()
        MediaImageLoader.loadPreview(
            context,
            galleryItem.mediaFile,
            binding.image,
            null
        ) {
            hideDownloadProgress()
            removeMedia()
        }
        binding.buttonPlay.show()
    }

    /**
     * Refreshes the private and favorite flags from the page's current item, not from the
     * argument; this happens only for a FileMediaViewerItem with a non-null gallery item.
     */
    override fun onPayloadsChanged(galleryItem: GalleryListItem, payloads: List<Any>) {
        super.onPayloadsChanged(galleryItem, payloads)

        // Local copy of the property so the type check can smart-cast it.
        val item = item
        if (item is FileMediaViewerItem) {
            val galleryItem = item.galleryItem
            if (galleryItem != null) {
                isPrivate = galleryItem.mediaFile.isShared
                isFavorite = galleryItem.mediaFile.isFavorite
            }
        }
    }

    /**
     * Sends one VIDEO_VIEW_ENDED event for the current session, if one exists. Percentage example:
     * position 30000 and duration 120000 give 25; the stored maximum wins if it is higher. With no
     * player, position is 0 over a divisor of 1, giving 0.
     */
    private fun reportAnalytics() {
        val analytics = analytics
        if (analytics != null) {
            // The type falls back to an empty string when there is no original media.
            val type = mediaFile?.getOriginalMedia()?.mimeType ?: ""
            val position = player?.currentPosition ?: 0L
            val percentage = (position.toFloat() / (player?.duration ?: 1L) * 100).toInt()
            App.analytics.track(
                AnalyticsEvents.VIDEO_VIEW_ENDED,
                mapOf(
                    "type" to type,
                    "favorite" to (isFavorite == true),
                    "was zoomed" to analytics.wasZoomed,
                    "was panned" to analytics.wasPanned,
                    "percentage completed" to maxOf(analytics.percentageCompleted, percentage),
                    "did gesture double tap skip forward" to analytics.didGestureDoubleTapSkipForward,
                    "did gesture double tap skip backward" to analytics.didGestureDoubleTapSkipBackward,
                    "did gesture long press speed" to analytics.didGestureLongPressSpeed,
                    "playback speed" to analytics.playbackSpeeds.sorted().joinToString(", ") { "${it}x" }
                )
            )
        }
        // Cleared unconditionally, so a second call sends nothing until new activity is recorded.
        this.analytics = null
    }

    /**
     * The layout listener fires often; only a real rotation change rebuilds constraints, and the
     * initial -1 makes the first call always apply.
     */
    fun onRotationChanged(rotation: Int) {
        if (orientation != rotation) {
            orientation = rotation
            updateLayoutForOrientation()
        }
    }

    /**
     * Creates the session lazily, so any interaction after a report starts a fresh AnalyticsData.
     */
    private fun updateAnalytics(block: AnalyticsData.() -> Unit) {
        if (analytics == null) {
            analytics = AnalyticsData()
        }
        analytics?.block()
    }

    /**
     * Alpha is set to 0 before the view is shown so the 250 ms fade starts from transparent; the
     * hide timer is then re-armed.
     */
    private fun showControls() {
        showChrome(250)
        val controls = binding.playerControls
        controls.alpha = 0f
        controls.show()
        controls.fadeIn(250)
        restartHideTimer()
    }

    /**
     * Hides the controls and cancels auto-hide while the speed dialog is open. On dismiss, the
     * controls return only if a player still exists, and the speed then in PlaybackSettings is
     * recorded, since the dialog may have changed it.
     */
    private fun showOptionsMenu() {
        hideTimer?.dispose()
        binding.playerControls.gone()
        popup?.dismiss()
        popup = SpeedDialog.Builder(context)
            .setPlayer(player)
            .setDismissListener {
                popup = null
                if (player != null) {
                    showControls()
                }
                updateAnalytics {
                    playbackSpeeds.add(PlaybackSettings.playbackSpeed)
                }
            }
            .build()
        popup?.show()
    }

    /**
     * Disposes any earlier timer so only one 2000 ms countdown is pending; if a seek drag is in
     * progress when it fires, the controls stay up.
     */
    private fun restartHideTimer() {
        hideTimer?.dispose()
        val observable = Observable.timer(2000, TimeUnit.MILLISECONDS)
        hideTimer = observable.subscribeObservable {
            if (!seeking) {
                hideControls()
            }
            hideTimer = null
        }
    }

    /**
     * Ticks every 250 ms while playing. Example: durationMs 60000 at position 15000 shows 15 s
     * elapsed and 45 s remaining.
     */
    private fun startPositionTimerFromPlayer() {
        positionTimer?.dispose()
        positionTimer = null
        val observable = Observable.interval(250, TimeUnit.MILLISECONDS)
        positionTimer = observable.subscribeObservable {
            val player = player
            if (player != null) {
                val currentPosition = player.currentPosition
                val remaining = durationMs - currentPosition
                binding.currentTime.text = currentPosition.formatDuration()
                binding.remainingTime.text = remaining.formatDuration()
                if (!seeking) {
                    // Skipped during a drag so the ticker does not pull the thumb away from the
                    // user's finger.
                    binding.seekBar.progress = currentPosition.toInt()
                }

                // Uses the player's own duration, so this can differ from the durationMs used for
                // the labels.
                val percentage = (currentPosition.toFloat() / player.duration * 100).toInt()
                updateAnalytics {
                    if (percentage > percentageCompleted) {
                        percentageCompleted = percentage
                    }
                }

                // At or past the end, while the player is not idle (state 1), the ticker stops and
                // the controls stay shown because the hide timer is cancelled.
                if (currentPosition >= durationMs && player.playbackState != 1) {
                    positionTimer?.dispose()
                    showControls()
                    hideTimer?.dispose()
                    positionTimer = null
                }
            }
        }
    }

    /**
     * Centers the preview card and timestamp over the thumb. Example: bar at screen x 0, paddings
     * 20 and 20, width 1040, halfway progress gives x = 20 + 0.5 × 1000 = 520. In RTL the fraction
     * is mirrored, so 0.25 becomes 0.75.
     */
    private fun updateThumbnailPosition() {
        val seekBar = binding.seekBar
        val card = binding.thumbnailPreviewCard
        val timestamp = binding.thumbnailPreviewTimestamp
        val location = IntArray(2).also { seekBar.getLocationOnScreen(it) }
        val progress = (pendingSeek?.toFloat() ?: seekBar.progress.toFloat()) / seekBar.max
        val fraction = if (seekBar.layoutDirection == View.LAYOUT_DIRECTION_RTL) 1f - progress else progress
        val x = location[0] + seekBar.paddingLeft + fraction * (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight)
        timestamp.x = x - timestamp.width / 2f
        card.x = x - card.width / 2f
    }

    /**
     * The single teardown path. Analytics are reported before the player is released because
     * reportAnalytics reads its position.
     */
    private fun releasePlayer() {
        reportAnalytics()

        player?.stop()

        player?.release()
        player = null
        // Detaching the player from the view keeps the released instance from staying bound to the
        // PlayerView.
        binding.videoPlayer.player = null
        positionTimer?.dispose()
        positionTimer = null

        previewDisposable?.dispose()
        previewDisposable = null
        binding.thumbnailPreviewImage.setImageDrawable(null)
        previewLoader?.release()
        previewLoader = null

        binding.image.show()
        // The play button is hidden here; showExistingMedia and showDownloadNeeded show it again
        // after calling this.
        binding.buttonPlay.gone()
        binding.playerControls.gone()
        binding.touchOverlay.gone()
        // The video size is zeroed until onVideoSizeChanged reports the next video's size.
        binding.touchOverlay.videoWidth = 0
        binding.touchOverlay.videoHeight = 0

        binding.playerErrorContainer.gone()
        binding.thumbnailPreviewCard.gone()
        binding.thumbnailPreviewTimestamp.gone()
    }

    override fun isZoomable(): Boolean {
        return false
    }

    override fun isAutoDownloadEnabled() = false

    /**
     * Inflates the page and wires every control. The built-in controller is disabled because
     * playback is driven by the custom controls and touch overlay below.
     */
    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        binding = VideoPageBinding.inflate(layoutInflater, parent, false)

        val playerView = binding.videoPlayer
        playerView.controllerAutoShow = false
        playerView.useController = false

        val color = parent.context.getColorCompat(R.color.branding_primary)
        // Looked up in the PlayerView's own layout; the safe call tolerates its absence.
        val loading = playerView.findViewById<ProgressBar>(R.id.exo_buffering)
        loading?.indeterminateTintList = ColorStateList.valueOf(color)

        // Every layout pass re-reads the display rotation; onRotationChanged filters out unchanged
        // values.
        playerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val rotation = ContextCompat.getDisplayOrDefault(playerView.context).rotation
            onRotationChanged(rotation)
        }

        binding.buttonPlay.gone()
        // Enters focus mode and starts playback; if there is no local file yet, a download of the
        // original is queued at the same time.
        binding.buttonPlay.setOnClickListener {
            val file = mediaFile
            if (file != null) {
                listener?.setFocusMode(true)
                prepareMedia(file)
                if (!hasExistingFile()) {
                    ErrorLogger.info("Queueing " + file.id + " original for download")
                    syncMediaFile()
                }
            } }

        binding.moreButton.setOnClickListener {
            showOptionsMenu()
        }

        // Toggles between muted and full volume (any volume above 0 becomes 0, 0 becomes 1); the
        // icon follows through onVolumeChanged.
        binding.muteButton.setOnClickListener {
            val player = player
            if (player != null) {
                val volume = player.volume
                if (volume > 0f) player.volume = 0f else player.volume = 1f
            }

            restartHideTimer()
        }

        binding.buttonPlayPause.setOnClickListener {
            val player = player
            if (player != null) {
                if (player.isPlaying) {
                    player.pause()
                } else {
                    // At or past the end, play restarts from 0 instead of resuming at the end.
                    val isEnded = player.currentPosition >= durationMs
                    if (isEnded) {
                        player.seekTo(0)
                    }
                    player.play()
                }
            }

            restartHideTimer()
        }

        binding.skipBackButton.setOnClickListener {
            val player = player
            // The step is the 10000 ms seek-back increment set on the player builder.
            player?.seekBack()

            restartHideTimer()
        }

        binding.skipForwardButton.setOnClickListener {
            val player = player
            player?.seekForward()

            restartHideTimer()
        }

        // Hiding the controls enters focus mode and showing them leaves it.
        binding.touchOverlay.onControlVisibilityToggled = {
            val isVisible = binding.playerControls.visibility == View.VISIBLE
            if (isVisible) {
                hideControls()
                callbacks?.setFocusMode(true)
            } else {
                showControls()
                callbacks?.setFocusMode(false)
            } }

        // Copies the overlay's scale and translation onto the player view; any scale above 1
        // counts as a zoom and any non-zero offset as a pan.
        binding.touchOverlay.onTransformChange = { scale, translateX, translateY ->
            binding.videoPlayer.scaleX = scale
            binding.videoPlayer.scaleY = scale
            binding.videoPlayer.translationX = translateX
            binding.videoPlayer.translationY = translateY

            updateAnalytics {
                if (scale > 1.0f) {
                    wasZoomed = true
                }

                if (translateX != 0f || translateY != 0f) {
                    wasPanned = true
                }
            } }

        binding.touchOverlay.onSeekRequest = { amountMs ->
            val player = player
            if (player != null) {
                // Clamped to the known duration. Example: at 5000 with -10000, the seek goes to 0.
                val newPosition = (player.currentPosition + amountMs).coerceIn(0L, durationMs)
                player.seekTo(newPosition)

                val view = if (amountMs > 0) binding.skipForwardText else binding.skipBackText
                // Integer division, so -10000 ms shows 10 and 2500 ms would show 2.
                view.text = context.getString(
                    R.string.video_skip_amount,
                    abs(amountMs / 1000)
                )

                view.alpha = 1f
                view.show()
                // The label stays fully visible for 400 ms, fades out over 200 ms, and is then
                // hidden.
                view.animate().alpha(0f).setStartDelay(400).setDuration(200).withEndAction {
                    view.gone()
                }.start()

                updateAnalytics {
                    if (amountMs > 0) {
                        didGestureDoubleTapSkipForward = true
                    } else {
                        didGestureDoubleTapSkipBackward = true
                    }
                }
            } }

        // The long-press speed applies only when the saved speed is 1x, so a speed picked in the
        // dialog is never overridden. Feedback shows for speeds above 1, truncated, so 1.5 reads
        // as 1. Any other value fades the feedback out.
        binding.touchOverlay.onSpeedControlChange = { newSpeed ->
            val isRegularPlayback = PlaybackSettings.playbackSpeed == 1f
            if (isRegularPlayback) {
                player?.setPlaybackSpeed(newSpeed)
            }

            if (newSpeed > 1f && isRegularPlayback) {
                binding.speedFeedback.text = context.getString(R.string.video_playback_speed, newSpeed.toInt())
                binding.speedFeedback.alpha = 1f
                binding.speedFeedback.show()

                updateAnalytics {
                    didGestureLongPressSpeed = true
                    playbackSpeeds.add(newSpeed)
                }
            } else {
                binding.speedFeedback.animate().alpha(0f).setDuration(200).withEndAction {
                    binding.speedFeedback.gone()
                }.start()
            } }

        // Dragging only previews. Each change moves the frame extractor and the card and stores
        // pendingSeek, and the player seeks once when the touch ends.
        binding.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val position = progress.toLong()
                    previewLoader?.seekTo(position)

                    updateThumbnailPosition()
                    binding.thumbnailPreviewTimestamp.text = position.formatDuration()
                    pendingSeek = position
                } }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Hides nothing automatically during the drag; the card is shown only when a frame
                // extractor exists.
                seeking = true
                if (previewLoader != null) {
                    binding.thumbnailPreviewCard.show()
                    binding.thumbnailPreviewCard.alpha = 1f

                    binding.thumbnailPreviewTimestamp.show()
                    binding.thumbnailPreviewTimestamp.alpha = 1f
                    updateThumbnailPosition()
                }
                hideTimer?.dispose()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                binding.thumbnailPreviewCard.fadeOut(200)
                binding.thumbnailPreviewTimestamp.fadeOut(200)
                // Applies the pending position once and clears it, so a tap without movement
                // causes no seek.
                pendingSeek?.let {
                    player?.seekTo(it)
                    pendingSeek = null
                }
                restartHideTimer()
            } })

        // Passed to the overlay.
        viewPager = (parent as? RecyclerView)?.parent as? ViewPager2
        binding.touchOverlay.viewPager = viewPager

        return binding.root
    }

    /**
     * Recycled pages must not keep a player or timers alive.
     */
    override fun onViewRecycled() {
        releasePlayer()
    }

    /**
     * Rotations 90 and 270 count as landscape. In landscape the seek bar sits at the parent bottom
     * and play/pause sits between the top and the seek bar. In portrait play/pause is at the
     * bottom with the seek bar above it. Reassigning layoutParams requests a new layout.
     */
    private fun updateLayoutForOrientation() {
        val isLandscape = orientation == Surface.ROTATION_90 ||
                orientation == Surface.ROTATION_270

        val playPause = binding.buttonPlayPause
        (playPause.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomToBottom = if (isLandscape) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
            bottomToTop = if (isLandscape) binding.seekBar.id else ConstraintLayout.LayoutParams.UNSET
            topToTop = if (isLandscape) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
        }.also {
            playPause.layoutParams = it
        }

        val seek = binding.seekBar
        (seek.layoutParams as ConstraintLayout.LayoutParams).apply {
            bottomToTop = if (isLandscape) ConstraintLayout.LayoutParams.UNSET else binding.buttonPlayPause.id
            bottomToBottom = if (isLandscape) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
        }.also {
            seek.layoutParams = it
        }
    }

    /**
     * Only shows the controls again; playback is not resumed.
     */
    override fun onStart() {
        val player = player
        if (player != null) {
            showControls()
        }
    }

    /**
     * Switches the poster to the player view, then builds and starts a muted player with autoplay
     * for the file's original media. If the file has no original media, it returns after the views
     * have already been switched.
     */
    private fun prepareMedia(file: MediaFile) {
        binding.videoPlayer.requestFocus()
        binding.image.gone()
        binding.buttonPlay.gone()
        binding.videoPlayer.show()

        preparing = true
        val originalMedia = file.getOriginalMedia() ?: return

        val mimeType = originalMedia.mimeType
        val fileSystem = MediaFileCache.getMediaFile(context, file.id, originalMedia.type)
        val uri = dependencies.mediaSyncManager.getMediaUri(file)

        // With time priority off, buffering stops at the byte-size target even before the duration
        // thresholds are met.
        val loadControl = DefaultLoadControl.Builder()
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

        // The 10 s increments are what skipBackButton and skipForwardButton use.
        player = ExoPlayer.Builder(context)
            .setSeekBackIncrementMs(10000)
            .setSeekForwardIncrementMs(10000)
            .setLoadControl(loadControl)
            .build().also { player ->
                player.addAnalyticsListener(PlayerAnalyticsListener(uri, mimeType, "PvMediaViewerVideoPage", isPrivate, isFavorite))
                // Verbose ExoPlayer event logging only in debug builds.
                if (DebugFlags.isDebug()) {
                    run { player.addAnalyticsListener(EventLogger()) }
                }
                player.addListener(object : Player.Listener {
                    override fun onIsLoadingChanged(isLoading: Boolean) {
                        if (!isLoading && preparing) {
                            preparing = false
                        }
                    }

                    // Shows the error panel in place of the player. A decoder initialization
                    // failure maps to the format message, an HTTP data source failure to the proxy
                    // message, and anything else to the generic message.
                    override fun onPlayerError(error: PlaybackException) {
                        ErrorLogger.error(error, "Error playing video")

                        preparing = false
                        binding.playerErrorContainer.show()
                        binding.videoPlayer.gone()
                        binding.playerControls.gone()
                        binding.errorText.text = when (error.cause) {
                            is MediaCodecRenderer.DecoderInitializationException -> context.getString(R.string.error_media_format)
                            is HttpDataSource.HttpDataSourceException -> context.getString(R.string.error_video_proxy)
                            else -> context.getString(R.string.error_video_unsupported_connection)
                        }
                    }

                    // The first time playback starts (no ticker yet), it fixes the duration and
                    // seek bar range, starts the ticker and shows the overlay and controls.
                    // Pausing stops the ticker, so the next play repeats this setup.
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        if (isPlaying) {
                            dependencies.screenOn.keepScreenOn()
                            binding.buttonPlayPause.setImageResource(R.drawable.exo_icon_pause)

                            if (positionTimer == null) {
                                // Metadata is in seconds, so 12 becomes 12000 ms; without it, the
                                // player's duration is used.
                                durationMs = originalMedia.duration
                                    ?.let { it.toLong() * 1000L } ?: player.duration
                                binding.seekBar.max = durationMs.toInt()
                                startPositionTimerFromPlayer()

                                binding.touchOverlay.show()
                                showControls()
                            }
                        } else {
                            dependencies.screenOn.onComplete()
                            binding.buttonPlayPause.setImageResource(R.drawable.exo_icon_play)
                            positionTimer?.dispose()
                            positionTimer = null
                        }
                    }

                    // Hands the decoded size to the touch overlay; releasePlayer resets both
                    // values to 0.
                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        binding.touchOverlay.videoWidth = videoSize.width
                        binding.touchOverlay.videoHeight = videoSize.height
                    }

                    override fun onVolumeChanged(volume: Float) {
                        if (volume > 0f) {
                            binding.muteButton.setImageResource(R.drawable.exo_icon_volume_on)
                        } else {
                            binding.muteButton.setImageResource(R.drawable.exo_icon_volume_off)
                        }
                    } })

                // The data source is built from the cache file and the sync URI;
                // NoRetryLoadErrorPolicy makes the first load failure final.
                val dataSourceFactory = MediaFileDataSource.createFactory(file, fileSystem, uri)
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(NoRetryLoadErrorPolicy())
                    .createMediaSource(MediaItem.fromUri(uri))

                // Starts muted and plays as soon as it is ready, which matches the volume-off icon
                // set in showExistingMedia.
                player.volume = 0f
                player.playWhenReady = true
                player.setMediaSource(mediaSource)
                player.prepare()

                // The saved speed is applied after prepare and also recorded as a speed used in
                // this session.
                player.setPlaybackSpeed(PlaybackSettings.playbackSpeed)
                // PlaybackSettings.enabled selects repeat-one. Otherwise repeat is off.
                player.repeatMode = (if (PlaybackSettings.enabled) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF)

                updateAnalytics {
                    playbackSpeeds.add(PlaybackSettings.playbackSpeed)
                }
            }

        // Binding the view and loading the preview happen after the player is built, so the
        // preview reads the cache file if it exists.
        binding.videoPlayer.player = player
        loadPreview(fileSystem)
    }

    /**
     * Ends the analytics session and pauses without releasing, so onStart can bring back the
     * controls for the same player.
     */
    override fun onStop() {
        reportAnalytics()
        player?.pause()
        positionTimer?.dispose()
        positionTimer = null
    }

    /**
     * Starts a frame extractor only if the cached file exists on disk; each emitted state goes to
     * onPreviewState.
     */
    private fun loadPreview(file: File) {
        previewLoader?.release()
        previewLoader = null

        if (file.exists()) {
            VideoFrameExtractor(file).also {
                previewDisposable = it.getFrames().subscribeObservable { state ->
                    onPreviewState(state)
                }

                previewLoader = it
            }
        }
    }

    /**
     * A recycled bitmap cannot be drawn, so it and errors both clear and hide the preview image
     * instead of showing it.
     */
    private fun onPreviewState(state: VideoFrameExtractor.VideoFrameState) {
        when (state) {
            is VideoFrameExtractor.VideoFrameState.Ready -> {
                if (state.bitmap.isRecycled) {
                    binding.thumbnailPreviewImage.setImageDrawable(null)
                    binding.thumbnailPreviewImage.gone()
                } else {
                    binding.thumbnailPreviewImage.setImageBitmap(state.bitmap)
                    binding.thumbnailPreviewImage.show()
                } }

            is VideoFrameExtractor.VideoFrameState.Error -> {
                ErrorLogger.warn("Failed to load video preview: ${state.message}")
                binding.thumbnailPreviewImage.setImageDrawable(null)
                binding.thumbnailPreviewImage.gone()
            }

        }
    }

    /**
     * Uses the same 250 ms as showControls.
     */
    private fun hideControls() {
        hideChrome(250)
        binding.playerControls.fadeOut(250)
    }

    /**
     * Returns early when nothing has been shown yet; otherwise it resets the page to its poster
     * for the last item.
     */
    override fun onAttach() {
        showExistingMedia(lastGalleryItem ?: return)
    }
    /**
     * Detached pages release the player and report their analytics.
     */
    override fun onDetach() {
        super.onDetach()
        releasePlayer()
    }

    /**
     * Uses the scroll values as top and bottom padding so the controls keep clear of the
     * surrounding chrome.
     */
    override fun onScrolled(top: Int, bottom: Int) {
        super.onScrolled(top, bottom)
        val controls = binding.playerControls
        controls.setPadding(controls.paddingLeft, top, controls.paddingRight, bottom)
    }
}
