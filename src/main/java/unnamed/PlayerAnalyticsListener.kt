/*
 * Reports playback of one media item to analytics. A player error becomes an unable-to-play event
 * that carries the player, uri, exception message and mimetype. Each state change is logged, and
 * at most one ready event is sent per listener. The optional shared and favorite flags count as
 * false unless they are exactly true.
 */
package unnamed

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.galtetor.app.App
import java.util.concurrent.atomic.AtomicBoolean

@OptIn
class PlayerAnalyticsListener(
    private val uri: Uri,
    private val videoMimetype: String,
    private val playerInstance: String,
    private val isShared: Boolean? = null,
    private val isFavorite: Boolean? = null,
    private val analytics: Analytics = App.analytics()
) : AnalyticsListener {

    /**
     * Set to true by the first STATE_READY; getAndSet makes the check and the set one atomic step,
     * so a second ready event cannot slip through even if callbacks arrive on several threads.
     */
    private val stateReported = AtomicBoolean(false)

    /**
     * error.message may be null, and it is passed on as is; the source entry names this callback.
     */
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        analytics.trackEvent(
            AnalyticsEvent2.sysUnableToPlayVideo,
            "player" to playerInstance,
            "uri" to uri,
            "exception" to error.message,
            "type" to videoMimetype,
            "source" to "ExoAnalyticsListener#onPlayerError"
        )
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        when (state) {
            Player.STATE_IDLE -> AppLog.log("ExoPlayer state changed to Idle")
            Player.STATE_BUFFERING -> AppLog.log("ExoPlayer state changed to Buffering")
            Player.STATE_READY -> {
                AppLog.log("ExoPlayer state changed to Ready")

                // Report only the first time the player becomes ready
                if (!stateReported.getAndSet(true)) {
                    analytics.dispatchEvent(
                        AnalyticsEvent2.videoPlayerReady, mapOf(
                            "type" to videoMimetype,
                            "favorite" to (isFavorite == true),
                            "is shared" to (isShared == true)
                        )
                    )
                }
            }
            Player.STATE_ENDED -> AppLog.log("ExoPlayer state changed to Ended")
            else -> AppLog.log("ExoPlayer state changed to Idle")
        }
    }
}
