/*
 * Defines an action card hint that is eligible only at the shared album location, while sharing is
 * available and the hint has not been dismissed. Creating the view, the primary action and the
 * secondary action each run the ActionCard behavior and log a matching analytics event. The
 * primary action also switches a MainActivity to its first tab. The id and priority are fixed, and
 * the text and icon come from fixed resource ids.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.main.MainActivity

class PrivateAlbumsFeature : ActionCard() {
    override val id get() = "private-albums"
    override val priority get() = 1

    /**
     * All three conditions must hold; the context argument is not used.
     */
    override fun isEligible(context: Context, location: AlbumHint.Location): Boolean {
            return location == AlbumHint.Location.SHARED
                    && SharingPrefs.isSharingAvailable()
                    && !SharingPrefs.isPrivateAlbumHintDismissed()
    }

    override fun createView(activity: PrivateActivity, parent: ViewGroup, listener: AlbumHint.Listener?): View {
        // Logs the view event before the base class builds the card.
        App.appConfig.trackEventSimple(AnalyticsEvents.sharingEduInvitedTabHintView)
        return super.createView(activity, parent, listener)
    }

    override val titleRes: Int
        get() = ResourceIds.privateAlbumsHintTitle

    override val subtitleRes: Int
        get() = ResourceIds.privateAlbumsHintSubtitle

    override val iconRes: Int
        get() = DrawableIds.privateAlbumsHintIcon

    override val buttonTextRes: Int
        get() = ResourceIds.hintPrimaryButton

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)
        (activity as? MainActivity)?.selectTab(0)
        App.appConfig.trackEventSimple(AnalyticsEvents.sharingEduInvitedTabHintContinue)
    }

    override val secondaryButtonTextRes: Int
        get() = ResourceIds.hintSecondaryButton

    override fun onSecondaryAction(view: View, listener: AlbumHint.Listener?) {
        super.onSecondaryAction(view, listener)
        // Logs the close event after the base secondary action has run.
        App.appConfig.trackEventSimple(AnalyticsEvents.sharingEduInvitedTabHintClose)
    }

}
