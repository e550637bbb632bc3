/*
 * Shows a live photo as a still image and, while the user presses and holds the touch overlay for
 * one second, plays the photo's video part muted and looping in its place. The overlay's touch
 * listener arms a one-second timer on down, which calls startPlayback; release, cancel, a second
 * pointer or a drag of more than 50 px calls stopPlayback, and a release within 100 ms opens the
 * media instead. The ExoPlayer is built on the first hold, reused on later holds by restarting
 * from zero, and released in onDetach. The shared and favorite flags taken from the gallery item
 * are handed to the analytics listener when the player is built.
 */
package unnamed

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.util.EventLogger
import com.galtetor.app.rewrite.redesign.extensions.distanceTo
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

@OptIn
class LivePhotoViewerPage internal constructor(dependencies: PvMediaViewerPageDependencies)
  : BaseMediaDetailFragment(dependencies) {
  private lateinit var viewBinding: LivePhotoPageBinding
  override val thumbnailView: ImageView
    get() = viewBinding.image

  private var player: ExoPlayer? = null
  /**
   * Set on down and in startPlayback and cleared only by stopPlayback, so repeated stop calls,
   * such as one for every move past 50 px, swap the views back only once.
   */
  private var isTouchActive: Boolean = false

  /**
   * Pending hold timer; disposing it in stopPlayback and onDetach means a release before the
   * second elapses never starts playback.
   */
  private var touchTimer: Disposable? = null

  private var touchDownTime: Long = 0
  /**
   * Null until a gallery item is shown; the analytics listener gets the values these hold when the
   * player is first built.
   */
  private var mediaIsShared: Boolean? = null
  private var mediaIsFavorite: Boolean? = null
  private var touchStartPoint = PointF()

  override fun isAutoDownloadEnabled() = false

  override fun showExistingMedia(galleryItem: MediaGalleryItem) {
    mediaIsShared = galleryItem.mediaFile.isShared
    mediaIsFavorite = galleryItem.mediaFile.isFavorite
    MediaImageLoader.loadImage(requireContext(), galleryItem.mediaFile, viewBinding.image, null) { removeMedia() }
    viewBinding.playerErrorContainer.hide()
    viewBinding.videoPlayer.hide()
  }

  override fun showDownloadNeeded(galleryItem: MediaGalleryItem) {
    mediaIsShared = galleryItem.mediaFile.isShared
    mediaIsFavorite = galleryItem.mediaFile.isFavorite
    MediaImageLoader.loadPreview(requireContext(), galleryItem.mediaFile, viewBinding.image, null) { removeMedia() }
    viewBinding.playerErrorContainer.hide()
    viewBinding.videoPlayer.hide()
  }

  /**
   * Refreshes the flags from the page's current item rather than the galleryItem argument, and
   * only when that item is a FileMediaViewerItem.
   */
  override fun onPayloadsChanged(galleryItem: GalleryListItem, payloads: List<Any>) {
    super.onPayloadsChanged(galleryItem, payloads)
    (item as? FileMediaViewerItem)
      ?.galleryItem
      ?.let {
        mediaIsShared = it.mediaFile.isShared
        mediaIsFavorite = it.mediaFile.isFavorite
      }
  }

  override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
    viewBinding = LivePhotoPageBinding.inflate(layoutInflater, parent, false)
    viewBinding.videoPlayer.controllerAutoShow = false
    viewBinding.videoPlayer.useController = false

    viewBinding.touchOverlay.setOnTouchListener { _, event ->
      if (event.pointerCount == 1) {
        when (event.actionMasked) {
          MotionEvent.ACTION_DOWN -> {
            touchStartPoint = PointF(event.x, event.y)
            touchDownTime = System.currentTimeMillis()
            isTouchActive = true
            // With no mediaFile the touch is still marked active, but no timer is armed.
            mediaFile?.let { media ->
              touchTimer = Completable.timer(1000, TimeUnit.MILLISECONDS).subscribeCompletable {
                startPlayback(media)
              }
            }
          }
          MotionEvent.ACTION_UP -> {
            stopPlayback()
            // Example: a release at 80 ms opens the media, while a release at 500 ms only cancels
            // the timer and a release at 1200 ms stops playback that has already begun.
            if (System.currentTimeMillis() - touchDownTime < 100) {
              openMedia()
            }

          }
          MotionEvent.ACTION_CANCEL -> {
            stopPlayback()
          }
          else -> {
            // Any movement other than down, up or cancel that strays more than 50 px from the start point
            // is treated as a drag and cancels the hold.
            if (touchStartPoint.distanceTo(event.x, event.y) > 50) {
              stopPlayback()
            }
          }
        }
        return@setOnTouchListener true
      } else {
        stopPlayback()
        return@setOnTouchListener false
      }
    }

    return viewBinding.root
  }

  private fun startPlayback(mediaFile: MediaFile) {
    isTouchActive = true
    viewBinding.progressLoading.show()
    if (player == null) {
      // Only the first VIDEO part is played; with none, the method returns before binding the
      // view, leaving the spinner up until stopPlayback hides it.
      mediaFile.mediaList.firstOrNull { it.type == MediaType.VIDEO }?.let { media ->
        val videoFile = MediaFileCache.getMediaFile(requireContext(), mediaFile.id, media.type)
        val videoUri = dependencies.mediaSyncManager.getMediaUri(mediaFile)
        // Turning off time-over-size priority lets buffering stop once the byte target is reached
        // instead of filling the time thresholds.
        val loadControl = DefaultLoadControl.Builder()
          .setPrioritizeTimeOverSizeThresholds(false)
          .build()
        player = ExoPlayer.Builder(requireContext())
          .setLoadControl(loadControl)
          .build()
          .apply {
            addAnalyticsListener(PlayerAnalyticsListener(videoUri, media.mimeType, TAG, mediaIsShared, mediaIsFavorite))
            if (DebugFlags.isDebug()) {
              addAnalyticsListener(EventLogger())
            }
            addListener(object : Player.Listener {
              override fun onPlayerError(error: PlaybackException) {
                if (error.cause is MediaCodecRenderer.DecoderInitializationException) {
                  viewBinding.playerErrorText.text = requireContext().getString(ResourceIds.video_decoder_error)
                } else {
                  viewBinding.playerErrorText.text = requireContext().getString(ResourceIds.video_playback_error)
                }
                viewBinding.playerErrorContainer.show()
              }

              override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Swaps the views whenever playback begins while the still image is showing, which
                // covers both the first start and each reuse after stopPlayback restored the
                // image.
                if (isPlaying && viewBinding.image.visibility == View.VISIBLE) {
                  viewBinding.videoPlayer.show()
                  viewBinding.image.hide()
                  viewBinding.progressLoading.hide()
                }
              }
            })
            val mediaSource = ProgressiveMediaSource.Factory(MediaFileDataSource.createFactory(mediaFile, videoFile, videoUri))
              .setLoadErrorHandlingPolicy(NoRetryLoadErrorPolicy())
              .createMediaSource(MediaItem.fromUri(videoUri))
            // Muted, started as soon as it is prepared, and looping the single item for as long as
            // the hold lasts.
            volume = 0f
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_ONE
            setMediaSource(mediaSource)
            prepare()
          }
      } ?: return // No video part to play
      viewBinding.videoPlayer.player = player
    } else { // Player already exists, so reuse it
      // Reuse restarts the clip from its beginning on each new hold.
      player?.seekTo(0)
      player?.play()
    }
  }

  private fun stopPlayback() {
    touchTimer?.dispose()
    if (isTouchActive) {
      isTouchActive = false
      viewBinding.videoPlayer.hide()
      viewBinding.image.show()
      viewBinding.progressLoading.hide()
      player?.pause()
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Clearing the field makes the next hold build a new player after the page is attached again.
    player?.stop()
    player?.release()
    player = null
    viewBinding.videoPlayer.player = null
    viewBinding.playerErrorContainer.hide()
    viewBinding.videoPlayer.hide()
    touchTimer?.dispose()
  }

  /**
   * Returning C.TIME_UNSET from getRetryDelayMsFor means a failed load is never retried, so the
   * error reaches onPlayerError straight away.
   */
  private class NoRetryLoadErrorPolicy : DefaultLoadErrorHandlingPolicy() {
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
      return C.TIME_UNSET
    }
  }

  companion object {
    private const val TAG = "PvMediaViewerLivePhotoPage"
  }
}
