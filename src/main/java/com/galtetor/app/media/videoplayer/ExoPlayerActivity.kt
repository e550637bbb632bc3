/*
 * Shows one local video file full screen, with its path and MIME type taken from the intent built
 * by createIntent. onCreate checks those extras, hides the system bars and restores a saved item
 * index and position. The lifecycle callbacks call preparePlayer to build the player and
 * releasePlayer to tear it down. releasePlayer records where playback stopped, so the next
 * preparePlayer seeks back there. Files that the account store's check accepts are read through
 * VideoFileDataSource with a no-retry error policy, and all other files use a default local
 * source. Playback errors are logged and turned into a message for the view, and controller
 * visibility switches the system bars.
 */
package com.galtetor.app.media.videoplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import java.io.File
import unnamed.AnalyticsEvents
import unnamed.DebugFlags
import unnamed.ErrorLogger
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.VideoPlaybackAnalytics

class ExoPlayerActivity : PrivateActivity(), StyledPlayerView.ControllerVisibilityListener {
    override fun getLayoutId(): Int = LayoutIds.activityExoPlayer

    private var player: ExoPlayer? = null
    private lateinit var videoFile: File
    private lateinit var videoType: String

    /**
     * Both stay unset until releasePlayer or a restored bundle fills them; preparePlayer seeks
     * only when windowIndex is set.
     */
    private var windowIndex = C.INDEX_UNSET
    private var position = C.TIME_UNSET

    /**
     * Initializes the player with a [VideoMediaSource], using [VideoFileDataSource] for
     * videos that are encrypted and a local data source for all other videos.
     */
    private fun preparePlayer() {
        val accountStore = App.session.createAccountStore()
        val videoUri = Uri.fromFile(videoFile)
        // The same view is looked up on each call, so focus, the error provider, the player and
        // the listener all land on one StyledPlayerView.
        findViewById<StyledPlayerView>(R.id.video_view).requestFocus()
        findViewById<StyledPlayerView>(R.id.video_view).setErrorMessageProvider(object : ErrorMessageProvider<PlaybackException> {
            override fun getErrorMessage(error: PlaybackException): Pair<Int, String> {
                if (error is ExoPlaybackException) {
                    val exoPlayerError = error
                    ErrorLogger.error(exoPlayerError,
                            "Unable to play video ${exoPlayerError.type} / ${error.message}")
                    // Only an error of type 0 caused by HttpDataSourceException gets the network
                    // message; every other ExoPlaybackException gets the generic playback message.
                    val errorMessage =
                            when {
                                exoPlayerError.type == 0 && error.cause is HttpDataSource.HttpDataSourceException -> {
                                    getString(ResourceIds.networkError)
                                }
                                else -> {
                                    getString(ResourceIds.videoPlaybackError)
                                }
                            }

                    return Pair<Int, String>(exoPlayerError.type, errorMessage)
                }

                // Errors that are not ExoPlaybackException are also logged, and their pair always
                // carries the fixed first value 2.
                ErrorLogger.error(error, "Unable to play video ${error.message}")
                return Pair<Int, String>(2, getString(ResourceIds.videoPlaybackError))
            }
        })

        player = ExoPlayer.Builder(this).build().also { it ->
            it.addAnalyticsListener(VideoPlaybackAnalytics(videoUri, videoType, ExoPlayerActivity::class.java.simpleName))
            if (DebugFlags.isEnabled()) {
                it.addAnalyticsListener(EventLogger())
            }
            // Galtetor files are read through the decrypting source, and a failed load there is
            // not retried. Every other file is played from a plain local source.
            val mediaSource = if (accountStore.isGaltetorFile(videoFile)) {
                val encryptedVideoFileFactory = VideoFileDataSource.Factory.createFactory(videoUri)

                ProgressiveMediaSource.Factory(encryptedVideoFileFactory)
                        .setLoadErrorHandlingPolicy(NoRetryLoadErrorPolicy())
                        .createMediaSource(MediaItem.fromUri(videoUri))
            } else {
                val localDataSourceFactory = DefaultDataSourceFactory(this, "exoplayer-local")

                ProgressiveMediaSource.Factory(localDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(videoUri))
            }
            // The player starts playing on its own only when App.initialized reads false;
            // otherwise it waits for the user.
            it.playWhenReady = !App.initialized.get()
            it.setMediaSource(mediaSource)
            // The seek comes before prepare(), so loading begins at the saved spot. For example, a
            // release at 12,000 ms in item 0 makes this seek to (0, 12000).
            if (windowIndex != C.INDEX_UNSET) {
                it.seekTo(windowIndex, position)
            }
            it.prepare()
        }

        findViewById<StyledPlayerView>(R.id.video_view).player = player
        findViewById<StyledPlayerView>(R.id.video_view).setControllerVisibilityListener(this)
    }

    /**
     * Saves the item index and position before releasing, and clears the field so a second call
     * does nothing. A negative position is clamped to 0.
     */
    private fun releasePlayer() {
        player?.run {
            windowIndex = currentMediaItemIndex
            position = Math.max(0L, currentPosition)
        }

        player?.release()
        player = null
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        // A missing bundle or key gives an empty string, which the check below rejects.
        val videoPath = intent.extras?.getString("ARG_PATH", "") ?: ""
        videoType = intent.extras?.getString("ARG_MIMETYPE", "") ?: ""

        if (videoPath.isEmpty() || videoType.isEmpty()) {
            App.appConfig.track(AnalyticsEvents.errVideoPlayerExtras, "intent" to intent.toString())
            Toast.makeText(this, ResourceIds.videoPlaybackError, Toast.LENGTH_SHORT).show()
            // finish() from onCreate skips onStart and onResume, so preparePlayer never reaches
            // the uninitialized videoFile.
            finish()
            return
        }

        videoFile = File(videoPath)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        if (savedInstance != null) {
            // The defaults keep both fields unset when the keys are absent, so no seek happens.
            windowIndex = savedInstance.getInt("window", C.INDEX_UNSET)
            position = savedInstance.getLong("position", C.TIME_UNSET)
        }
    }

    override fun onPause() {
        super.onPause()
        // On API 23 and lower the player lives from onResume to onPause. Above that, onStart and
        // onStop own it, so a visible but paused window keeps playing. Each branch pairs with the
        // matching check in the opposite callback.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            preparePlayer()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the values last recorded by releasePlayer or restored in onCreate, under the keys
        // onCreate reads back.
        outState.putInt("window", windowIndex)
        outState.putLong("position", position)
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            preparePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onVisibilityChanged(visibility: Int) {
        when (visibility) {
            // When the controller shows, only the layout-fullscreen flag is kept, so the system
            // bars reappear. When it hides, the same immersive flags that onCreate sets are
            // applied again.
            View.VISIBLE -> window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            View.GONE -> window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * Load error policy that never retries a failed load.
     */
    class NoRetryLoadErrorPolicy : DefaultLoadErrorHandlingPolicy() {
        /**
         * Returning C.TIME_UNSET tells ExoPlayer not to schedule a retry, so the load error is
         * raised at once.
         */
        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            return C.TIME_UNSET
        }
    }

    companion object {
        /**
         * Both extras must be non-empty, or onCreate reports the problem, shows a toast and
         * finishes.
         */
        fun createIntent(context: Context, path: String, mimeType: String): Intent {
            return Intent(context, ExoPlayerActivity::class.java)
                    .putExtra("ARG_PATH", path)
                    .putExtra("ARG_MIMETYPE", mimeType)
        }
    }
}
