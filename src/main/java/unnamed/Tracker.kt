package unnamed

import android.content.Context
import com.galtetor.app.App
import io.reactivex.Observable

/**
 * The hints of the legacy album lists: which one a list shows next, and what became of each. A
 * hint is offered while it has been shown fewer than maxShowCount times (a persistent one always);
 * the counts live in the hints preferences under the hint's title.
 */
class Tracker private constructor() {

    private val hints: List<AlbumHint> by lazy {
        listOf(RemoteAlbumHint(), QuotaNagItem(), VerifyEmailPrompt(), NewSharedAlbumPrompt(),
            BetaSharingFeedbackPrompt(), PlayStoreRatingPrompt(), FreePremiumProgressHint())
            .sortedByDescending { it.priority }
    }

    fun allHints(): List<AlbumHint> = hints

    /**
     * The hint the list at [location] shows next (the first due one by priority, null for none)
     * and the number of unread break-in alerts. Hints decide on I/O, so subscribe off the main thread.
     */
    fun observeHints(context: Context, location: AlbumHint.Location, userId: String): Observable<AlbumHintsResult> =
        Observable.fromCallable {
            val hint = hints.firstOrNull { isDue(context, it) && it.shouldShow(context, location) }
            val unread = BreakInStore(context).use { it.countUnread().blockingGet() }
            AlbumHintsResult(hint, unread)
        }

    private fun isDue(context: Context, hint: AlbumHint) =
        hint.isPersistent || AppPreferences2.getHintInt(context, hint.title) < hint.maxShowCount

    fun trackShown(hint: AlbumHint) {
        val context = App.instance
        AppPreferences2.setHintInt(context, hint.title, AppPreferences2.getHintInt(context, hint.title) + 1)
    }

    fun trackOpened(hint: AlbumHint) = trackPrimaryClick(hint)

    fun trackClicked(hint: AlbumHint) = trackPrimaryClick(hint)

    fun trackPrimaryClick(hint: AlbumHint) = App.appConfig.trackEvent(AnalyticsEvents.hintAlbumPrimaryAction, "hint" to hint.title)

    fun trackDismissed(hint: AlbumHint) = trackSecondaryClick(hint)

    fun trackSecondaryClick(hint: AlbumHint) = App.appConfig.trackEvent(AnalyticsEvents.hintAlbumSecondaryAction, "hint" to hint.title)

    fun track(event: AnalyticsEvent) = App.appConfig.trackEvent(event)

    companion object {
        @JvmStatic
        val instance: Tracker by lazy { Tracker() }
    }
}
