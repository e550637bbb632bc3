/*
 * Decides from a remote feature config whether to show an update-available card, and handles the
 * card's two buttons. The primary button opens the brand's market URL. The secondary button stores
 * a dismissal time, which shouldShow later reads back. That timestamp is the only state shared
 * between the buttons and the visibility check.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import java.util.concurrent.TimeUnit

class AppUpdatePrompt : ActionCard() {

    override fun shouldShow(context: Context, location: AlbumHint.Location): Boolean {
        val config = App.requestConfig.getFeatureValues("remote-config-update-available")
        if (config == null) {
            return false
        }
        // Missing keys fall back to -1. For min-version that hides the card, and for
        // max-freq-seconds it means a dismissal is never lifted.
        val minVersion = config.optInt("min-version", -1)
        val maxFreq = config.optInt("max-freq-seconds", -1)
        val dismissedTime = AppPreferences2.getUpdateHintDismissedTime(context)
        val dismissedDuration = System.currentTimeMillis() - dismissedTime
        val dismissedSeconds = TimeUnit.MILLISECONDS.toSeconds(dismissedDuration)

        // The card can only show when min-version is positive and greater than 6930.
        return if (minVersion > 0 && 6930 < minVersion) {
            // A non-positive stored time counts as never dismissed. Otherwise the card stays
            // hidden while fewer than max-freq-seconds have passed, e.g. max 86400 with a
            // dismissal 3600 s ago hides it, while 90000 s ago shows it.
            if (dismissedTime > 0 && (maxFreq < 0 || maxFreq > dismissedSeconds)) {
                return false
            }
            true
        } else false
    }

    override val id get() = "app-update-available"

    override val priority get() = 2

    override val subtitleRes get() = R.string.video_update_subtitle

    override val iconRes get() = R.drawable.hint_icon_warning

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)
        val url = AppBrand.brand.marketUrl()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets a context that is not an activity start the market activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The device doesn't have a Play Store.
            ErrorLogger.e(e, "Play Store not install on this device.")
        }
    }

    override fun onSecondaryAction(view: View, listener: AlbumHint.Listener?) {
        super.onSecondaryAction(view, listener)
        AppPreferences2.setUpdateHintDismissedTime(view.context, System.currentTimeMillis())
    }

    override val buttonTextRes get() = R.string.faking_it_ios_check_version

    override val titleRes get() = R.string.video_update_title
}
