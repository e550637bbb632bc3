/*
 * Defines a hint card whose key is also its title and which shows only when it is both available
 * and eligible. createView inflates one shared card layout and binds the subclass's string and
 * icon resources into it. It also wires both buttons and records a shown event. Each button press
 * records its own click event and then asks the listener to dismiss the card. Subclasses supply
 * the id and resources, and override eligibility, subtitle or actions as needed.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import com.galtetor.app.base.view.PrivateActivity

abstract class ActionCard : AlbumHint() {
    /** The card's key; it is the hint's title, which the show counts and the lists go by. */
    abstract val id: String

    override val title: String
        get() = id

    /** A card that is not available is never shown, whatever isEligible says. */
    open val isAvailable: Boolean
        get() = true

    /** Whether the card applies at this location; the base allows none. */
    @WorkerThread
    open fun isEligible(context: Context, location: Location): Boolean = false

    /**
     * Availability is checked first, so isEligible is never called for an unavailable card.
     */
    @WorkerThread
    override fun shouldShow(context: Context, location: Location): Boolean = isAvailable && isEligible(context, location)

    @get:StringRes
    abstract val titleRes: Int
    @get:StringRes
    abstract val subtitleRes: Int

    @get:DrawableRes
    abstract val iconRes: Int

    @get:StringRes
    abstract val buttonTextRes: Int
    @get:StringRes
    open val secondaryButtonTextRes: Int
        get() = StringIds.dismiss

    override fun createView(activity: PrivateActivity, parent: ViewGroup, listener: Listener?): View {
        // attachToRoot is false, so parent only supplies layout params and the caller must add the
        // returned view itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.action_card, parent, false)

        ViewHolderBinder.titleView(view).text = getTitle(activity)
        ViewHolderBinder.subtitleView(view).text = getSubtitle(activity)
        ViewHolderBinder.iconView(view).setImageResource(iconRes)

        ViewHolderBinder.primaryButton(view).apply {
            setText(buttonTextRes)
            setOnClickListener { v -> onPrimaryAction(activity, v, listener) }
        }

        ViewHolderBinder.secondaryButton(view).apply {
            setText(secondaryButtonTextRes)
            setOnClickListener { v -> onSecondaryAction(v, listener) }
        }

        ViewHolderBinder.cardView(view).setCardBackgroundColor(ContextColors
                .resolve(parent.context, ColorIds.card_background))

        // This is recorded on every createView call, so a rebuilt view counts as another showing.
        Tracker.instance.trackShown(this)
        return view
    }

    fun getTitle(context: Context): String = context.getString(titleRes)

    open fun getSubtitle(context: Context): String = context.getString(subtitleRes)

    /**
     * An override that skips super loses both the click event and the dismissal; with a null
     * listener only the event is recorded.
     */
    open fun onPrimaryAction(activity: PrivateActivity, view: View, listener: Listener?) {
        Tracker.instance.trackPrimaryClick(this)
        listener?.onHintDismissed(this)
    }

    open fun onSecondaryAction(view: View, listener: Listener?) {
        Tracker.instance.trackSecondaryClick(this)
        listener?.onHintDismissed(this)
    }
}
