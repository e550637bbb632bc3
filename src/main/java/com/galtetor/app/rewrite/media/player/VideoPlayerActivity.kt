/*
 * Plays one media file full screen with ExoPlayer. onCreate reads the MediaFile from the intent
 * and resolves its original media, local file and fallback URI, and it finishes with a toast when
 * the file or its original media cannot be read. The lifecycle methods then build a player from
 * these values and release it. On release, the media item index and position are saved to
 * windowIndex and positionMs, so the next build, or a recreated activity, resumes at the same
 * spot. Controller visibility toggles the immersive system UI flags, and playback errors are
 * logged and turned into the message the player view shows.
 */
package com.galtetor.app.rewrite.media.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast

import com.getkeepsafe.morpheus.R
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile

import java.io.File

import kotlin.math.max

import unnamed.AnalyticsEvents
import unnamed.ContextActivity
import unnamed.ErrorLogger
import unnamed.MediaFileStorage
import unnamed.MediaFileDataSource
import unnamed.PlayerAnalyticsListener
import unnamed.getOriginalMedia
import unnamed.isNougat

class VideoPlayerActivity : ContextActivity(), PlayerView.ControllerVisibilityListener {
  companion object {
    private const val ARG_MEDIA_FILE = "ARG_MEDIA"
    private const val STATE_PLAYER_WINDOW = "window"
    private const val STATE_PLAYER_POSITION = "position"

    fun createIntent(context: Context, mediaFile: MediaFile): Intent {
      return Intent(context, VideoPlayerActivity::class.java)
        .putExtra(ARG_MEDIA_FILE, mediaFile)
    }
  }

  private lateinit var mediaFile: MediaFile
  private lateinit var mimeType: String
  private lateinit var videoFile: File
  private lateinit var fallBackUri: Uri
  private var player: ExoPlayer? = null
  /**
   * -1 means no saved position, so initializePlayer skips the seek and starts from the beginning.
   */
  private var windowIndex = -1
  private var positionMs: Long = C.TIME_UNSET

  override fun getLayoutId(): Int = R.layout.exo_player_activity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Turns both a missing extra and a missing original media into null.
    val media = runCatching {
      val file = intent.extras?.getParcelable<MediaFile>(ARG_MEDIA_FILE)
        ?: throw IllegalArgumentException("No media file specified")
      mediaFile = file

      file.getOriginalMedia()
    }.getOrNull()

    if (media == null) {
      App.analytics().sendWithAttribute(AnalyticsEvents.VIDEO_PLAYER_INVALID_MEDIA, "intent" to intent.toString())
      Toast.makeText(this, R.string.unable_play_video, Toast.LENGTH_SHORT).show()
      finish()
      return
    }

    mimeType = media.mimeType
    videoFile = MediaFileStorage.getMediaFile(this, mediaFile.id, media.type)
    fallBackUri = App.settings.mediaDownloadManager.getMediaUri(mediaFile)

    // Starts in immersive full screen; onVisibilityChanged switches between this set and the
    // layout-only flag as the controller shows and hides.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    // Restores the spot saved in onSaveInstanceState; missing keys keep -1 and TIME_UNSET.
    if (savedInstanceState != null) {
      windowIndex = savedInstanceState.getInt(STATE_PLAYER_WINDOW, -1)
      positionMs = savedInstanceState.getLong(STATE_PLAYER_POSITION, C.TIME_UNSET)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    outState.putInt(STATE_PLAYER_WINDOW, windowIndex)
    outState.putLong(STATE_PLAYER_POSITION, positionMs)
  }

  public override fun onStart() {
    super.onStart()

    // Only one of the two start paths runs. With isNougat() true the player lives from onStart to
    // onStop, otherwise from onResume to onPause. onPause and onStop mirror this, so each build is
    // paired with one release.
    if (isNougat()) {
      initializePlayer()
    }
  }

  public override fun onResume() {
    super.onResume()

    if (!isNougat()) {
      initializePlayer()
    }
  }

  public override fun onPause() {
    super.onPause()

    if (!isNougat()) {
      releasePlayer()
    }
  }

  public override fun onStop() {
    super.onStop()

    if (isNougat()) {
      releasePlayer()
    }
  }

  private fun initializePlayer() {
    val view = this.findViewById<PlayerView>(R.id.video_view)
    view.requestFocus()

    // The view calls this on playback errors; the returned pair gives an error code and the text
    // it shows.
    view.setErrorMessageProvider { createErrorMessage(it) }

    val newPlayer = ExoPlayer.Builder(this).build()
    player = newPlayer

    if (newPlayer != null) {
      newPlayer.addAnalyticsListener(PlayerAnalyticsListener(fallBackUri, mimeType, "VideoPlayerActivity"))

      // Reads go through the MediaFileDataSource factory, while the media item is addressed by
      // fallBackUri.
      val source = MediaFileDataSource.createFactory(mediaFile, videoFile, fallBackUri)

      val factory = ProgressiveMediaSource.Factory(source)

      val mediaSource = factory.setLoadErrorHandlingPolicy(NoRetryLoadErrorPolicy())
        .createMediaSource(MediaItem.fromUri(fallBackUri))

      newPlayer.playWhenReady = true
      newPlayer.setMediaSource(mediaSource)
      // The seek comes before prepare so loading starts at the saved spot. After a release at 12.5
      // s on item 0, windowIndex 0 and positionMs 12500 resume there.
      if (windowIndex != -1) newPlayer.seekTo(windowIndex, positionMs)
      newPlayer.prepare()
    }

    view.setPlayer(newPlayer)
    view.setControllerVisibilityListener(this)
  }

  private fun releasePlayer() {
    player?.let { player ->
      this.windowIndex = player.currentMediaItemIndex
      // Clamped at 0 so a negative position is never stored for the next seek.
      this.positionMs = max(0L, player.currentPosition)
    }

    player?.release()
    // Cleared so that a second release does nothing and leaves the saved spot as it is.
    player = null
  }

  override fun onVisibilityChanged(visibility: Int) {
    when (visibility) {
      View.VISIBLE -> {
        // While the controller shows, only layout-fullscreen is kept, so the status and navigation
        // bars come back.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      }
      View.GONE -> {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      }
    }
  }

  private fun createErrorMessage(error: PlaybackException): Pair<Int, String> {
    return if (error is ExoPlaybackException) {
      ErrorLogger.log(error, "Unable to play video ${error.type} / ${error.message}")
      // TYPE_SOURCE is an error in the media source
      val errorMessage = if (error.type == ExoPlaybackException.TYPE_SOURCE
          && error.cause is HttpDataSource.HttpDataSourceException) {
        getString(R.string.network_error)
      } else {
        getString(R.string.unable_play_video)
      }
      Pair.create(error.type, errorMessage)
    } else {
      ErrorLogger.log(error, "Unable to play video ${error.message}")
      // Errors that are not ExoPlaybackException are reported under TYPE_UNEXPECTED with the
      // generic text.
      Pair.create(ExoPlaybackException.TYPE_UNEXPECTED, getString(R.string.unable_play_video))
    }
  }
}
