/*
 * Shows album hints as cards in the legacy album list. HintItem binds a card by emptying its frame
 * and adding the view the hint builds for itself, passing the listener along. HintItemConfig is
 * one such hint, for break-in alerts: its primary button tracks the open and starts the break-in
 * alerts settings, and its secondary button tracks the dismissal and hands the hint to the
 * listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.settings.breakinalerts.BreakinAlertsSettingsActivity

/** A hint card in the legacy album list, spanning the row: the hint's own view. */
open class HintItem(
    val context: PrivateActivity,
    val albumHint: AlbumHint,
    private val listener: AlbumHint.Listener?,
    columnCount: Int
) : LayoutItem(LayoutIds.hintItem, span = columnCount) {

    override fun bindItem(itemView: View, position: Int) {
        val container = itemView as FrameLayout
        // Emptying first means a row bound again holds only this hint's view, not the previous one
        // as well.
        container.removeAllViews()
        container.addView(albumHint.createView(context, container, listener))
    }

    fun findTitleView(view: View): TextView = ViewHolderBinder.titleView(view)

    /** What the list reports when the card is tapped. */
    fun trackingEvent(): AnalyticsEvent = AnalyticsEvents.hintAlbumPrimaryAction
}

/** The break-in alerts card: its title counts the alerts; it opens the alerts or goes away. */
class HintItemConfig : AlbumHint() {
    override val title: String get() = "break-in-alerts"

    /**
     * No condition: the hint qualifies in every context and location.
     */
    override fun shouldShow(context: Context, location: AlbumHint.Location) = true

    override fun createView(activity: PrivateActivity, parent: ViewGroup, listener: AlbumHint.Listener?): View {
        // Not attached here, since bindItem adds the returned view to its frame itself.
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.albumHintCard, parent, false)
        ViewHolderBinder.descriptionView(view).setText(R.string.breakin_alerts_description)
        ViewHolderBinder.primaryButton(view).apply {
            setText(R.string.breakin_alerts)
            setOnClickListener {
                Tracker.instance.trackOpened(this@HintItemConfig)
                activity.startActivity(BreakinAlertsSettingsActivity.launcher.newIntent(activity))
            }
        }
        ViewHolderBinder.secondaryButton(view).apply {
            setText(R.string.dismiss)
            setOnClickListener {
                Tracker.instance.trackDismissed(this@HintItemConfig)
                // The listener may be null; then the tap is only tracked.
                listener?.onHintDismissed(this@HintItemConfig)
            }
        }
        return view
    }
}
