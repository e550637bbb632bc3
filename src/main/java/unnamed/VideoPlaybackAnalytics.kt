/*
 * Turns ExoPlayer analytics callbacks into app analytics events. Each playback state change is
 * logged, the first Ready state dispatches a view event, and each Ended state dispatches an end
 * event. Player errors are tracked with the uri, mime type and player instance name. The only
 * shared state is an atomic flag, so the view event fires once per listener even when playback
 * returns to Ready after buffering or seeking.
 */
package unnamed

import android.net.Uri
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.galtetor.app.App
import java.util.concurrent.atomic.AtomicBoolean

class VideoPlaybackAnalytics(
    private val uri: Uri,
    private val videoMimetype: String,
    private val playerInstance: String,
    private val isShared: Boolean? = null,
    private val isFavorite: Boolean? = null,
    private val analytics: Analytics = App.appConfig,
) : AnalyticsListener {
    // Ensures the "ready" event is reported only once per listener
    private val readyToPlayReported = AtomicBoolean(false)

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> Logger2.ErrorLogger.log("ExoPlayer state changed to Buffering")
            Player.STATE_READY -> {
                Logger2.ErrorLogger.log("ExoPlayer state changed to Ready")
                // getAndSet stores true and returns the old value in one step, so only the first
                // Ready callback sees false.
                if (readyToPlayReported.getAndSet(true) == false) {
                    // Null flags count as false, so isFavorite = null sends "favorite" false.
                    analytics.dispatchEvent(
                        event = AnalyticsEvents.viewVideo,
                        mapOf(
                            "type" to videoMimetype,
                            "favorite" to (isFavorite == true),
                            "is shared" to (isShared == true),
                        ),
                    )
                }
            }

            // The once-only flag does not guard this branch, so each Ended transition dispatches
            // another end event.
            Player.STATE_ENDED -> {
                Logger2.ErrorLogger.log("ExoPlayer state changed to Ended")
                analytics.dispatchEvent(
                    event = AnalyticsEvents.viewVideoEnd,
                    mapOf(
                        "type" to videoMimetype,
                        "favorite" to (isFavorite == true),
                    ),
                )
            }

            else -> {
                // Any state not matched above, Idle included, lands here and is logged as Idle.
                Logger2.ErrorLogger.log("ExoPlayer state changed to Idle")
            }
        }
    }

    override fun onPlayerError(
        eventTime: AnalyticsListener.EventTime,
        error: PlaybackException,
    ) {
        // error.message may be null, and that null is passed as the "exception" value.
        analytics.trackEvent(
            event = AnalyticsEvents.sysUnableToPlayVideo,
            "player" to playerInstance,
            "uri" to uri,
            "exception" to error.message,
            "type" to videoMimetype,
            "source" to "ExoAnalyticsListener#onPlayerError",
        )
    }
}
