/*
 * Routes abstract Screen objects to whatever shows them: an activity intent, a plain dialog, or a
 * DialogFragment, tried in that order inside navigateTo. The host activity is held weakly, so
 * every route first checks that it still exists and yields null when it is gone. Screen results
 * travel through two companion-level maps keyed by request code: setScreenResult stores a result
 * and, when addResultListener has registered a callback for that code, delivers it at once and
 * clears both entries. navigateToAll builds a whole back stack from intents only, and setEnabled
 * gates only navigateTo.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.galtetor.app.App
import com.galtetor.app.rewrite.debug.PvSwitchboardOverrideActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import com.galtetor.app.rewrite.redesign.browser.PvBrowserActivity
import com.galtetor.app.rewrite.redesign.browser.bookmarks.PvBrowserBookmarksActivity
import com.galtetor.app.rewrite.redesign.browser.history.PvBrowserHistoryActivity
import com.galtetor.app.rewrite.redesign.browser.settings.PvBrowserSettingsActivity
import com.galtetor.app.rewrite.redesign.choosealbum.PvChooseAlbumActivity
import com.galtetor.app.rewrite.redesign.common.PvWebViewActivity
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.app.rewrite.redesign.gallery.album.cover.PvAlbumCoverSettingsActivity
import com.galtetor.app.rewrite.redesign.gallery.editor.PvVideoEditorActivity
import com.galtetor.app.rewrite.redesign.gallery.move.PvMoveToAlbumActivity
import com.galtetor.app.rewrite.redesign.gallery.sharing.PvAlbumSharingActivity
import com.galtetor.app.rewrite.redesign.gallery.sharing.PvAlbumSharingInvitesActivity
import com.galtetor.app.rewrite.redesign.gallery.sharing.PvAlbumSharingReportActivity
import com.galtetor.app.rewrite.redesign.gallery.sorting.PvCustomFileOrderActivity
import com.galtetor.app.rewrite.redesign.imports.PvImportActivity
import com.galtetor.app.rewrite.redesign.imports.viewer.PvImportViewerActivity
import com.galtetor.app.rewrite.redesign.labs.PvLabsActivity
import com.galtetor.app.rewrite.redesign.labs.PvLabsAgreementActivity
import com.galtetor.app.rewrite.redesign.labs.PvLabsWelcomeActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.navigator.NoNavigationPathException
import com.galtetor.app.rewrite.redesign.onboarding.PvAccessCodeActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvCreatePinActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvCustomImageLockStyleActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvLoginActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvOnboardingLockStyleActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvSetCalculatorActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvSetThemeActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvSignupActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvWelcomeActivity
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallActivity
import com.galtetor.app.rewrite.redesign.paywall.downgrade.PvDowngradeActivity
import com.galtetor.app.rewrite.redesign.settings.PvSettingsMainActivity
import com.galtetor.app.rewrite.redesign.settings.account.PvAddEmailActivity
import com.galtetor.app.rewrite.redesign.settings.account.PvSettingsAccountActivity
import com.galtetor.app.rewrite.redesign.settings.albumpasswords.PvLockAlbumsActivity
import com.galtetor.app.rewrite.redesign.settings.albumpasswords.PvSettingsAlbumPasswordsActivity
import com.galtetor.app.rewrite.redesign.settings.appearance.PvSettingsAppIconListActivity
import com.galtetor.app.rewrite.redesign.settings.appearance.PvSettingsAppearanceActivity
import com.galtetor.app.rewrite.redesign.settings.backup.PvSettingsBackupActivity
import com.galtetor.app.rewrite.redesign.settings.breakin.PvBreakinAlertDetailActivity
import com.galtetor.app.rewrite.redesign.settings.breakin.PvBreakinAlertsActivity
import com.galtetor.app.rewrite.redesign.settings.calculator.PvSettingsCalculatorActivity
import com.galtetor.app.rewrite.redesign.settings.decoy.PvSettingsDecoyVaultActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvAndroidChangesActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvHelpActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvPolicyActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvSupportActivity
import com.galtetor.app.rewrite.redesign.settings.lockscreen.PvSettingsLockScreenActivity
import com.galtetor.app.rewrite.redesign.settings.lockstyle.PvSettingsLockStyleActivity
import com.galtetor.app.rewrite.redesign.settings.morpheus.PvSettingsAppDisguiseActivity
import com.galtetor.app.rewrite.redesign.signup.PvPasswordSetActivity
import com.galtetor.app.rewrite.redesign.trash.PvTrashActivity
import com.safedk.android.utils.Logger
import java.lang.ref.WeakReference

class ActivityNavigator(activity: AppCompatActivity) : ScreenNavigator {
    /**
     * Held weakly so the navigator does not keep a destroyed activity alive; every get() can
     * return null once the activity is collected.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Toggled only by setEnabled and read only at the top of navigateTo.
     */
    private var enabled = true

    /**
     * Keyed by screen, so showing an equal screen again replaces the earlier entry; values are
     * weak so a dismissed dialog can still be collected.
     */
    private val openDialogs = mutableMapOf<Screen, WeakReference<Dialog>>()

    override fun navigateTo(screen: Screen, requestCode: Int, force: Boolean) {
        // When disabled, every call is dropped silently unless force is set. navigateToAll and
        // setScreenResult ignore this flag.
        if (enabled || force) {
            // The app's current activity is a fallback only when force is set. If both are null,
            // createIntent, createDialog and createDialogFragment all return null, so the call
            // ends in the no-path branch below.
            val activity = activityRef.get() ?: if (force) App.instance.currentActivity?.get() else null
            val intent = createIntent(screen, activity)
            if (intent != null) {
                // Options are supplied only when the activity is a PvThemedActivity; any other
                // activity starts the intent with null options.
                val extras = (activity as? PvThemedActivity)?.getScreenExtras(screen)
                // A requestCode of 0 means no result is expected; any other value, including
                // negatives, goes through the for-result path.
                if (requestCode == 0) {
                    // A null activity here skips the start silently, but createIntent already
                    // returned null in that case, so this is only reached with a live activity.
                    activity?.let { startActivityLogged(it, intent, extras) }
                } else {
                    activity?.let { startActivityForResultLogged(it, intent, requestCode, extras) }
                }
            } else {
                val dialog = createDialog(screen)
                if (dialog != null) {
                    // Recorded before show() so the entry exists even if showing triggers
                    // callbacks that look it up.
                    openDialogs[screen] = WeakReference(dialog)
                    dialog.show()
                    // Returning here keeps a screen that produced a dialog from also being tried
                    // as a DialogFragment or reported as unroutable.
                    return
                }

                val dialogFragment = createDialogFragment(screen)
                if (dialogFragment != null) {
                    // Uses only the weak reference, not the forced fallback, so a forced call
                    // whose original activity is gone never shows a fragment.
                    val activity = activityRef.get()
                    // A finishing activity's fragment manager is skipped; the fragment is then
                    // simply dropped.
                    if (activity != null && !activity.isFinishing) {
                        // The tag is derived from the class name, for example AddAlbumDialog gives
                        // "DIALOG_ADDALBUMDIALOG", so two fragments of the same class share one
                        // tag.
                        dialogFragment.show(
                            activity.supportFragmentManager,
                            "DIALOG_${dialogFragment.javaClass.simpleName.uppercase()}"
                        )
                    }
                    // Returns even when the fragment was not shown, so a finishing activity does
                    // not produce a NoNavigationPathException.
                    return
                }

                // Both helpers return false for every screen, so any screen that matched no
                // intent, dialog or fragment always reaches the exception.
                if (!canHandleLocally(screen) && !canHandleExternally(screen)) {
                    // No route exists for this screen
                    val exception = NoNavigationPathException(screen)
                    // Debug builds fail fast by throwing; otherwise the exception is only logged
                    // and navigation quietly does nothing.
                    if (DebugFlags.isEnabled()) {
                        throw exception
                    } else {
                        ErrorLogger.logException(exception)
                    }
                }
            }
        }
    }

    /**
     * The result is stored first so a later takeResult can still read it when no listener is
     * registered. Example: after addResultListener(7, cb), setScreenResult(7, RESULT_OK, b) calls
     * cb(RESULT_OK, b) and leaves no entry for 7 in either map.
     */
    override fun setScreenResult(requestCode: Int, result: Int, data: Bundle?) {
        pendingResults[requestCode] = result to data
        // The label lets the inner block call the callback while its own receiver is the taken
        // Pair.
        pendingResultCallbacks[requestCode]?.apply callback@{
            // takeResult removes the entry just stored, so a delivered result is not delivered
            // again.
            takeResult(requestCode)?.apply {
                this@callback(first, second)
            }
            // Listeners are one-shot: after one delivery another addResultListener is needed. If
            // the callback throws, this removal is skipped and the listener stays.
            pendingResultCallbacks.remove(requestCode)
        }
    }

    /**
     * The request code is passed straight through, so a code of 0 behaves like a plain navigateTo,
     * and the enabled flag applies as usual.
     */
    override fun navigateForResult(screen: Screen, requestCode: Int) {
        navigateTo(screen, requestCode)
    }

    /**
     * One listener per code; registering again replaces the earlier block. A result stored before
     * registration is not delivered to it.
     */
    override fun addResultListener(requestCode: Int, block: (Int, Bundle?) -> Unit) {
        pendingResultCallbacks[requestCode] = block
    }

    /**
     * Only screens that map to intents are added; dialog or fragment screens in the list are
     * skipped without error, and the last intent ends up on top.
     */
    override fun navigateToAll(vararg screens: Screen) {
        if (screens.isEmpty()) {
            throw IllegalArgumentException("No screen defined to replace backstack. Atleast one is required.")
        }
        val activity = activityRef.get()
        val taskStackBuilder = TaskStackBuilder.create(activity)
        screens.forEach {
            createIntent(it, activity)?.let { intent -> taskStackBuilder.addNextIntent(intent) }
        }
        // If no screen produced an intent, nothing is started and the call returns quietly.
        if (taskStackBuilder.intentCount > 0) {
            taskStackBuilder.startActivities()
        }
    }

    /**
     * Returns null when the activity is gone or the screen has no dialog mapping, which tells
     * navigateTo to try a DialogFragment next.
     */
    fun createDialog(screen: Screen): AppCompatDialog? {
        val activity = activityRef.get() ?: return null
        // Each branch builds the dialog from the screen's own fields; the dialog is not shown
        // here.
        return when (screen) {
            is ProgressScreen -> NpsSurveyDialog(activity)
            is InvitationScreen -> ConfirmInviteActivity(activity, screen.source, screen.invitationCode)
            is AlbumSharingConfirmScreen -> AlbumShareDialog(activity, screen.from, screen.albumId)
            is AlbumSharingConfirmState -> KickMemberDialog(
                activity, screen.album, screen.member, screen.isUserKick, screen.memberCount
            )
            is PvScreenAlbumSharingCode -> InviteDialog(activity, screen.albumId, screen.invite)
            is AlbumSharingOverQuota -> ActivityScreen(activity)
            is AlbumSharingCreateInvite -> ReusableInviteView(activity, screen.albumId, screen.reusableInvite)
            is FreePremiumScreen -> FreePremiumDialog(activity)
            is PremiumWelcomeScreen -> PremiumWelcomeDialog(activity)
            is BasicWelcomeScreen -> BasicWelcomeDialog(activity)
            is SkipDiscountScreen -> ActionDialog(activity)
            is PvScreenDeletionWarning -> ConfirmDialog(activity)
            is ItemScreen -> PremiumBottomSheet(activity, screen.source)
            is ScreenSupportSentEvent -> SupportSentDialog(activity)
            is PvScreenAlbumFilters -> AlbumFiltersDialog(
                activity, screen.filterList, screen.filterCategories, screen.filterAnalytics
            )
            is AppIconChange -> IconPreviewDialog(activity, screen.icon)
            is PvScreenSecretDoorIcon -> RenameIconDialog(
                activity,
                screen.icon,
                screen.renameIcon,
                screen.disablingSecretDoorNameRes
            )
            is ScreenComments -> CommentsSheet2(
                activity,
                screen.fileId,
                screen.albumId,
                screen.isAlbumOwned
            )
            else -> null
        }
    }

    /**
     * Returns null when the activity is gone, even for branches whose factory does not need it,
     * and for any screen without a fragment mapping.
     */
    fun createDialogFragment(screen: Screen): DialogFragment? {
        val activity = activityRef.get() ?: return null
        // The fragment is only created here; navigateTo shows it on the activity's
        // supportFragmentManager.
        return when (screen) {
            is AddAlbumScreen -> AddAlbumDialog.newInstance(screen.vaultType)
            // Unlock sets the 1016 result the album list waits for; change asks the old password, then the new one;
            // remove asks the password, then clears it.
            is PvScreenUnlockAlbum -> AlbumNameDialog.newInstance(activity, screen.album)
            is RemoveAlbumPassword -> AlbumRenameDialog.newInstance(activity, screen.album)
            is PvScreenChangeAlbumPassword -> AlbumRenameDialog3.newInstance(activity, screen.album)
            is AdConsentScreen -> AdConsentDialogFragment()
            is PvScreenAlbumRename -> AlbumRenameDialog2.newInstance(activity, screen.album)
            // RenameAlbumDialog's presenter sets the album's password (its masked input is the new password).
            is PvScreenAlbumSetPassword -> RenameAlbumDialog.newInstance(screen.album)
            is RemoveAlbumPasswordRoute -> AlbumDeleteDialog.newInstance(screen.album)
            is ScreenSafeSend -> ShareSheetFragment.newInstance(screen.mediaFiles)
            is StatsScreen -> EmptyTrashDialog.newInstance(screen.trashCount)
            is MarketingScreen -> MarketingFeatureDialog.newInstance(screen.feature)
            is SyncScreen -> LabsFeatureDialog.newInstance(screen.feature)
            is BackupScreen -> AlbumRemoveConfirmDialog.newInstance(screen.albumId)
            else -> null
        }
    }

    /**
     * Reads and removes in one call, so a second call for the same code returns null until
     * setScreenResult stores a new result.
     */
    fun takeResult(requestCode: Int): Pair<Int, Bundle?>? {
        val result = pendingResults[requestCode]
        pendingResults.remove(requestCode)
        return result
    }

    /**
     * Always false, so it never prevents the no-path exception.
     */
    fun canHandleLocally(screen: Screen): Boolean = false

    /**
     * Always false as well.
     */
    fun canHandleExternally(screen: Screen): Boolean = false

    /**
     * The null check comes first, so navigateTo and navigateToAll both get null for a missing
     * activity instead of a failed factory call.
     */
    fun createIntent(screen: Screen, activity: Activity?): Intent? {
        if (activity == null) {
            return null
        }
        // Each branch passes the screen's fields to the target activity's own intent factory; any
        // screen not listed returns null and falls through to the dialog routes.
        return when (screen) {
            is MainScreen -> PvMainActivity.createDecoyBrowserIntent(activity, screen.isDecoyVaultBrowser)
            is PvScreenAlbum -> PvGalleryActivity.createIntent(activity, screen.album, screen.isAlbumLocked, screen.isAlbumShared, screen.isMediaViewerOnly)
            is MoveToAlbumScreen -> PvMoveToAlbumActivity.createIntent(activity, screen.mediaFiles, screen.isRecover)
            is MediaViewerSettings -> PvChooseAlbumActivity.createIntent(activity, screen.decoyMode(), screen.albumFilter())
            is AlbumSharingScreen -> PvAlbumSharingActivity.createIntent(activity, screen.albumId, screen.owner)
            is AlbumSharingInvites -> PvAlbumSharingInvitesActivity.createIntent(activity, screen.albumId)
            is PvScreenAlbumSharingReport -> PvAlbumSharingReportActivity.createIntent(activity, screen.contentId, screen.contentType, screen.albumId, screen.reason)
            is ImportScreenArgs -> PvImportActivity.createIntent(activity, screen.targetAlbumId)
            is TrashScreen -> PvTrashActivity.createIntent(activity)
            is ImportViewerScreen -> PvImportViewerActivity.createIntent(activity, screen.mediaFiles)
            is PvScreenAlbumCover -> PvAlbumCoverSettingsActivity.createIntent(activity, screen.album)
            is PvScreenSettings -> PvSettingsMainActivity.createIntent(activity)
            is SettingsAccountScreen -> PvSettingsAccountActivity.createIntent(activity)
            is AddEmailScreen -> PvAddEmailActivity.createIntent(activity)
            is PvScreenEditEmail -> PvAddEmailActivity.createIntent(activity, screen.email)
            is BackupAndSyncScreen -> PvSettingsBackupActivity.createIntent(activity, screen.from)
            is PvScreenThemeSettings -> PvSettingsAppearanceActivity.createIntent(activity)
            is ScreenAppIconList -> PvSettingsAppIconListActivity.createIntent(activity)
            is ScreenLockSettings -> PvSettingsLockScreenActivity.createIntent(activity)
            is BreakInAlertsScreen -> PvBreakinAlertsActivity.createIntent(activity, screen.from)
            is BreakinAlertDetailScreen -> PvBreakinAlertDetailActivity.createIntent(activity, screen.breakinAttempt)
            is CalculatorSettings -> PvSettingsCalculatorActivity.createIntent(activity, screen.from)
            is DecoyVaultSettings -> PvSettingsDecoyVaultActivity.createIntent(activity)
            is AlbumPasswordsSettings -> PvSettingsAlbumPasswordsActivity.createIntent(activity)
            is AppDisguiseScreen -> PvSettingsAppDisguiseActivity.createIntent(activity)
            is LockStyleSettingsScreen -> PvSettingsLockStyleActivity.createIntent(activity, screen.from)
            is ScreenLockAlbums -> PvLockAlbumsActivity.createIntent(activity)
            is ArticleScreenHelp -> PvHelpActivity.createIntent(activity, screen.article)
            is ScreenPolicyHolder -> PvPolicyActivity.createIntent(activity, screen.policy)
            is PvScreenSupport -> PvSupportActivity.createIntent(activity)
            is EducationalScreen -> PvAndroidChangesActivity.createIntent(activity)
            is WebViewScreen -> PvWebViewActivity.createIntent(activity, screen.config)
            is ScreenRoute -> PvSwitchboardOverrideActivity.createIntent(activity)
            is DowngradeScreen -> PvDowngradeActivity.createIntent(activity, screen.source)
            is OnboardingWelcomeScreen -> PvWelcomeActivity.createIntent(activity, screen.shouldAnimateEntrance)
            is OnboardingSignupScreen -> PvSignupActivity.createIntent(activity, screen.from, screen.signupDetails)
            is PvScreenOnboardingCreatePin -> PvCreatePinActivity.createIntent(activity, screen.signupDetails)
            is PvScreenOnboardingSetTheme -> PvSetThemeActivity.createIntent(activity, screen.from, screen.signupDetails)
            is PvScreenOnboardingLockStyle -> PvOnboardingLockStyleActivity.createIntent(activity, screen.signupDetails)
            is PvScreenCustomImageLockStyle -> PvCustomImageLockStyleActivity.createIntent(activity, screen.imageFile, screen.inputMethod)
            is PvScreenOnboardingSetCalculator -> PvSetCalculatorActivity.createIntent(activity, screen.from, screen.signupDetails)
            is OnboardingLoginRoute -> PvLoginActivity.createIntent(activity, screen.from, screen.presetEmail)
            is OnboardingAccessCode -> PvAccessCodeActivity.createIntent(activity, screen.from)
            is SetPasswordScreen -> PvPasswordSetActivity.newIntentWithFlags(activity, screen.skipFrontDoor, screen.fromLoginFlow)
            is PaywallScreen -> PvPaywallActivity.createLaunchIntent(activity, screen.upsellType, screen.accountStatus, screen.source, screen.campaign)
            is AlbumCustomFileOrder -> PvCustomFileOrderActivity.createIntent(activity, screen.album)
            is VideoEditorScreen -> PvVideoEditorActivity.newIntent(activity, screen.mediaFile.id)
            is ScreenBrowserMarker -> PvBrowserActivity.createIntent(activity)
            is BrowserBookmarksScreen -> PvBrowserBookmarksActivity.createIntent(activity)
            is ScreenBrowserHistory -> PvBrowserHistoryActivity.createIntent(activity)
            is PvScreenBrowserSettings -> PvBrowserSettingsActivity.createIntent(activity)
            is LabsWelcomeScreen -> PvLabsWelcomeActivity.createIntent(activity)
            is LabsAgreementState -> PvLabsAgreementActivity.createIntent(activity)
            is PvScreenLabel -> PvLabsActivity.createIntent(activity)
            else -> null
        }
    }

    /**
     * Only navigateTo reads this flag; navigateToAll and the result methods keep working while
     * disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Because the maps live in the companion, every navigator instance shares them, so a result
     * set through one instance reaches a listener added through another.
     */
    companion object {
        // Results and their callbacks are shared by all navigators, keyed by request code
        private val pendingResults = mutableMapOf<Int, Pair<Int, Bundle?>>()
        /**
         * Holds at most one callback per request code; entries are removed only after a delivery
         * in setScreenResult.
         */
        private val pendingResultCallbacks = mutableMapOf<Int, (Int, Bundle?) -> Unit>()

        // Logs the call through SafeDK before starting the activity
        @JvmStatic
        fun startActivityForResultLogged(activity: Activity, intent: Intent?, requestCode: Int, options: Bundle?) {
            // The log line is written before the null check, so it appears even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;ILandroid/os/Bundle;)V")
            // A null intent is ignored after logging rather than passed to the platform.
            if (intent == null) {
                return
            }
            // The request code and options are passed through unchanged.
            activity.startActivityForResult(intent, requestCode, options)
        }

        // Logs the call through SafeDK before starting the activity
        @JvmStatic
        fun startActivityLogged(activity: Activity, intent: Intent?, options: Bundle?) {
            // As in the for-result variant, the log is written before the intent is checked.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V")
            if (intent == null) {
                return
            }
            // Starts with the options from getScreenExtras, which are null for non-themed
            // activities.
            activity.startActivity(intent, options)
        }
    }
}
