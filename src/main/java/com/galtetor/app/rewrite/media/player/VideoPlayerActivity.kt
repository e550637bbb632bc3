package com.galtetor.app.rewrite.media.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast

import com.getkeepsafe.morpheus.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.j
import com.google.android.exoplayer2.q
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile

import java.io.File

import kotlin.math.max

import unnamed.AnalyticsEvents
import unnamed.ContextActivity
import unnamed.ErrorLogger
import unnamed.MediaConverter
import unnamed.MediaFileStorage
import unnamed.MediaSourceRequest
import unnamed.PlatformUtil
import unnamed.StreamMediaSource
import unnamed.VideoStreamSources

class VideoPlayerActivity : ContextActivity(), StyledPlayerView.b {
  companion object {
    private const val ARG_MEDIA_FILE = "ARG_MEDIA"
    private const val STATE_PLAYER_WINDOW = "window"
    private const val STATE_PLAYER_POSITION = "position"

    fun createIntent(context: Context, mediaFile: MediaFile): Intent {
      return Intent(context, VideoPlayerActivity::class.java)
        .putExtra(ARG_MEDIA_FILE, mediaFile)
    }
  }

  /**
   * These lateinit fields are set only once the media file converts; on failure the activity
   * finishes before they are read.
   */
  private lateinit var mediaFile: MediaFile
  private lateinit var mimeType: String
  private lateinit var videoFile: File
  private lateinit var fallBackUri: Uri
  private var player: j? = null
  private var windowIndex = -1
  /**
   * Kept in the instance state; releasePlayer stores the position clamped to 0 or more.
   */
  private var positionMs: Long = -9223372036854775807L

  override fun getLayoutId(): Int = R.layout.exo_player_activity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Turns both a missing extra and a failure in MediaConverter.toMedia into null.
    val media = runCatching {
      val file = intent.extras?.getParcelable<MediaFile>(ARG_MEDIA_FILE)
        ?: throw IllegalArgumentException("No media file specified")
      mediaFile = file

      MediaConverter.toMedia(file)
    }.getOrNull()

    if (media == null) {
      App.analytics().sendWithAttribute(AnalyticsEvents.VIDEO_PLAYER_INVALID_MEDIA, "intent" to intent.toString())
      Toast.makeText(this, R.string.unable_play_video, Toast.LENGTH_SHORT).show()
      // finish() from onCreate goes straight to onDestroy, so the player is never set up with the
      // unset fields.
      finish()
      return
    }

    mimeType = media.mimeType
    videoFile = MediaFileStorage.cacheFile(this, mediaFile.id, media.extension)
    fallBackUri = MediaConverter.toUri(mediaFile, this)

    // Immersive full screen with status and navigation bars hidden; onVisibilityChanged sets the
    // same flags again when the controls hide.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    if (savedInstanceState != null) {
      windowIndex = savedInstanceState.getInt(STATE_PLAYER_WINDOW, -1)
      positionMs = savedInstanceState.getLong(STATE_PLAYER_POSITION, -9223372036854775807L)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    outState.putInt(STATE_PLAYER_WINDOW, windowIndex)
    outState.putLong(STATE_PLAYER_POSITION, positionMs)
  }

  public override fun onStart() {
    super.onStart()

    // From API 24 an activity can be visible but paused in multi-window, so the player lives from
    // start to stop; older versions use resume to pause. Each setup branch must keep matching its
    // release branch.
    if (PlatformUtil.SDK_INT > 23) {
      initializePlayer()
    }
  }

  public override fun onResume() {
    super.onResume()

    if (PlatformUtil.SDK_INT <= 23) {
      initializePlayer()
    }
  }

  public override fun onPause() {
    super.onPause()

    if (PlatformUtil.SDK_INT <= 23) {
      releasePlayer()
    }
  }

  public override fun onStop() {
    super.onStop()

    if (PlatformUtil.SDK_INT > 23) {
      releasePlayer()
    }
  }

  private fun initializePlayer() {
    val view = this.findViewById<StyledPlayerView>(R.id.video_view)
    view.requestFocus()

    view.setErrorMessageProvider { createErrorMessage(it) }

    val newPlayer = j.b(this).f()
    player = newPlayer

    if (newPlayer != null) {
      newPlayer.c(MediaSourceRequest(fallBackUri, mimeType, "VideoPlayerActivity"))

      val source = VideoStreamSources.createFactory(mediaFile, videoFile, fallBackUri)

      val factory = StreamMediaSource.Factory(source)

      val mediaSource = factory.setLoadErrorHandlingPolicy(NoRetryLoadErrorPolicy())
        .createMediaSource(q.d(fallBackUri))

      newPlayer.o(true)
      newPlayer.a(mediaSource)
      newPlayer.prepare()
    }

    view.setPlayer(newPlayer)
    view.setControllerVisibilityListener(this)
  }

  private fun releasePlayer() {
    // Read before release, since the player is dropped right after.
    player?.let { player ->
      this.windowIndex = player.l()
      this.positionMs = max(0L, player.O())
    }

    player?.release()
    player = null
  }

  override fun onVisibilityChanged(visibility: Int) {
    when (visibility) {
      View.VISIBLE -> {
        // While the controls show, the bars come back but the layout stays full screen.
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
      ErrorLogger.log(error, "Unable to play video ${error.d} / ${error.message}")
      // type 0 is an error in the media source
      val errorMessage = if (error.d == 0
          && error.cause is HttpDataSource.HttpDataSourceException) {
        // Only a source error caused by an HTTP failure gets the network message; every other
        // error gets the generic one.
        getString(R.string.network_error)
      } else {
        getString(R.string.unable_play_video)
      }
      Pair.create(error.d, errorMessage)
    } else {
      ErrorLogger.log(error, "Unable to play video ${error.message}")
      Pair.create(2, getString(R.string.unable_play_video))
    }
  }
}
