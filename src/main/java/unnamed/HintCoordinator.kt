/*
 * Chooses which hint to show and routes the user's response back to that hint. The hint list is
 * built once in the constructor and holds a single BreakinAlertChannel. getNextHintSingle keeps
 * only hints with unseen breakins and returns the one with the lowest priority value, or NoHint if
 * none qualify. showHint hands the chosen hint to the view with two callbacks: accepting logs an
 * analytics event and then calls onEnter, while dismissing calls onExit.
 */
package unnamed

import android.content.Context
import io.reactivex.Single

class HintCoordinator(
        context: Context,
        val navigator: Navigator,
        val accountManifestRepository: AccountManifestRepository,
        val breakinRepository: BreakinRepository,
        val breakinSettings: BreakInAlertPreferences,
        val analytics: Analytics
) {
    val hints: List<BreakinAlertChannel> = listOf(
            BreakinAlertChannel(context, navigator, breakinRepository, breakinSettings, accountManifestRepository)
    )

    fun resetHintView(hintView: HintPresenter) {
        hintView.hide()
    }

    fun getNextHintSingle(): Single<PrioritizedItem> {
        // fromCallable waits until subscription to run the selection, so the unseen-breakin checks
        // run on the subscriber's scheduler.
        return Single.fromCallable(this::selectNextHint)
    }

    private fun selectNextHint(): PrioritizedItem {
        return hints
                .filter { it.hasUnseenBreakins() }
                .minByOrNull { it.priority }
                ?: NoHint
    }

    private fun onHintAccepted(hint: PrioritizedItem) {
        analytics.trackEvent(AnalyticsEvent2.hintAlbumPrimaryAction, "name" to hint.id)
        hint.onEnter()
    }

    private fun onHintDismissed(hint: PrioritizedItem) {
        hint.onExit()
    }

    fun showHint(hintView: HintPresenter, hint: PrioritizedItem) {
        hintView.show2(hint, this::onHintAccepted, this::onHintDismissed)
    }
}
