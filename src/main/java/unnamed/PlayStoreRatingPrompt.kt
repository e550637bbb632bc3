/*
 * Defines an action card asking the user to rate the app. It is always available, has priority -1,
 * shows at most three times and uses fixed icon and text resources. The session's network client
 * decides whether it is shown, and each button reports back to it: the primary action disables the
 * hint and opens the rating dialog, and the secondary action records when it was dismissed.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity

class PlayStoreRatingPrompt : ActionCard() {
    private val ratingRepository = App.session.networkClient

    override val isAvailable: Boolean
        get() = true
    override val priority: Int
        get() = -1
    override val id: String
        get() = "playstore-rating"
    override val maxShowCount: Int
        get() = 3

    override val iconRes: Int
        get() = R.drawable.rating_icon
    override val subtitleRes: Int
        get() = R.string.rating_subtitle
    override val secondaryButtonTextRes: Int
        get() = R.string.rating_secondary_button_text
    override val titleRes: Int
        get() = R.string.rating_title
    override val buttonTextRes: Int
        get() = R.string.rating_button_text

    /**
     * Must be called off the main thread, as the annotation requires.
     */
    @WorkerThread
    override fun isEligible(context: Context, location: AlbumHint.Location): Boolean {
        return ratingRepository.shouldShowRating()
    }

    override fun onPrimaryAction(activity: PrivateActivity, view: View, listener: AlbumHint.Listener?) {
        super.onPrimaryAction(activity, view, listener)
        ratingRepository.disableRatingHint()
        RatingDialogHelper.showRatingDialog(activity, ratingRepository)
    }

    override fun onSecondaryAction(view: View, listener: AlbumHint.Listener?) {
        super.onSecondaryAction(view, listener)
        ratingRepository.recordDismissTime()
    }
}
