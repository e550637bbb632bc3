/*
 * Presents break-in alerts as a prioritized item with the key "new-breakin-alerts". It reports
 * unseen alerts only when the setting is on and the account has the feature, and it blocks to read
 * the repository's unread count. Entering opens the alerts screen. Exiting passes
 * markAllReadCompletable to RxUtils2.subscribeCompletableOnMain.
 */
package unnamed

import android.content.Context

class BreakinAlertChannel(
    private val context: Context,
    private val navigator: Navigator,
    private val breakinRepository: BreakinRepository,
    private val breakinSettings: BreakInAlertPreferences,
    private val accountManifestRepository: AccountManifestRepository
) : PrioritizedItem("new-breakin-alerts", 1) {
    /**
     * This is resolved once, on first access, by blocking on the manifest Single. Later reads
     * reuse that value.
     */
    private val currentAccount: AccountManager2 by lazy {
        accountManifestRepository.manifestV2Single().blockingGet()
    }

    override val label: String get() = context.getString(StringRes2.breakinAlertsLabel)
    override val description: String get() = context.getString(StringRes2.breakinAlertsDescription)
    override fun hasUnseenBreakins(): Boolean {
        val count =
            if (breakinSettings.isBreakInAlertEnabled && currentAccount.hasFeature(AccountFeature.BREAKIN_ALERTS)) {
                breakinRepository.observeUnreadCount().blockingFirst()
            } else {
                0
            }
        return count > 0
    }

    override fun onEnter() {
        navigator.navigateTo(BreakInAlertsScreen("toast"))
    }

    override fun onExit() {
        RxUtils2.subscribeCompletableOnMain(breakinRepository.markAllReadCompletable())
    }
}
