/*
 * Decides when to prompt the user for an app-store rating, keeping the prompt's state in
 * SharedPreferences under the companion keys. The action methods write the hint and dialog flags,
 * a dismissal timestamp and a launch-count baseline. shouldShowRating reads these alongside
 * support and crash history, backup-network status, account age and a remote flag.
 * isRatingDialogDue compares launch counts. shouldShowRating blocks on the account manifest, hence
 * its worker-thread annotation.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import com.galtetor.app.App
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.DAYS

class RatingPromptManager(
    val context: Context,
    private val ratingPreferences: SharedPreferences = context.sharedPreferences(),
    private val switchboard: SwitchboardConfigManager = App.requestConfig,
    private val timeKeeper: TimeKeeper = App.accountStore.timeKeeper,
    private val networkMonitor: BackupNetworkMonitor = App.accountStore.networkMonitor(),
    private val accountManifest: Single<AccountManager2> = App.accountStore.accountManifestRepository().accountManifest()
) {
    fun disableRatingHint() {
        ratingPreferences.edit {
            putBoolean(RATING_HINT_PREFERENCE, false)
        }
    }

    fun recordDismissTime() {
        ratingPreferences.edit {
            putLong(RATING_PROMPT_DISMISS_TIME, timeKeeper.now())
        }
    }


    fun disableRating() {
        ratingPreferences.edit { putBoolean(RATING_HINT_PREFERENCE, false) }
        ratingPreferences.edit { putBoolean(PREF_ENABLE_RATING, false) }
    }

    fun buildMarketIntent(): Intent {
        // Opening the store turns off both the hint and the dialog, so neither is offered again.
        disableRating()
        return Intent(Intent.ACTION_VIEW).apply {
            this@apply.data = Uri.parse(AppBrand.getBrand().marketUrl())
            this@apply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun snoozeRating() {
        // Snoozing restarts the 90-day dismissal window that shouldShowRating checks, re-enables
        // the hint and turns the dialog off.
        ratingPreferences.edit { putLong(RATING_PROMPT_DISMISS_TIME, timeKeeper.now()) }
        ratingPreferences.edit { putBoolean(RATING_HINT_PREFERENCE, true) }
        ratingPreferences.edit { putBoolean(PREF_ENABLE_RATING, false) }
    }

    fun enableRatingDialog() {
        // Stores the current launch count as the baseline from which isRatingDialogDue counts five
        // further launches.
        val currentAppLaunchCount = AppPreferences2.getAppLifetimeOpenCount(context)
        ratingPreferences.edit { putInt(RATING_LAST_APP_OPEN, currentAppLaunchCount) }
        ratingPreferences.edit { putBoolean(RATING_HINT_PREFERENCE, false) }
        ratingPreferences.edit { putBoolean(PREF_ENABLE_RATING, true) }
    }


    @WorkerThread
    fun shouldShowRating(): Boolean {
        val showRating = ratingPreferences.getBoolean(RATING_HINT_PREFERENCE, true)
        val now = timeKeeper.now()


        // A support request counted as recent for the given 14 suppresses the prompt outright.
        if (AppPreferences2.isSupportRequestRecent(context, 14L)) {
            return false
        }

        // Proceeds only if the last crash was more than 7 days ago; the Long.MIN_VALUE default
        // lets installs with no recorded crash pass.
        if (AppPreferences2.getLastCrashTime(context, Long.MIN_VALUE) < now - DAYS.toMillis(7)) {
            if (networkMonitor.status.isBackupAllowed) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(AppBrand.getBrand().marketUrl())
                }

                // Without an activity able to open the store URI, prompting would lead nowhere, so
                // it returns false.
                val activities = context.packageManager.queryIntentActivities(intent, 0)
                if (activities.isEmpty()) {
                    return false
                }

                // The hint is off after disableRatingHint, disableRating or enableRatingDialog,
                // and any of these stops the prompt here.
                if (!ratingPreferences.getBoolean(RATING_HINT_PREFERENCE, true)) {
                    return false
                }

                //Ensure either rating or new rating dialog is enabled before continuing
                if (!(ratingPreferences.getBoolean(RATING_HINT_PREFERENCE, true))) {
                    if (!ratingPreferences.getBoolean(PREF_ENABLE_RATING, true)) {
                        return false
                    }
                }


                // blockingGet waits for the account manifest on the calling thread.
                val signupTimeSec = accountManifest.blockingGet().getProfileRecord().accountCreationDateSeconds
                // The account's age in ms. For example, an account created 30 days ago gives 30
                // days of ms.
                val accountAge = now - TimeUnit.SECONDS.toMillis(signupTimeSec)

                if (accountAge < DAYS.toMillis(10)) {
                    // The marker is only ever set, never cleared here, and the later checks test
                    // for the key's presence rather than its value.
                    ratingPreferences.edit { putBoolean(PREF_NEW_ACCOUNT, true) }
                }

                // Milliseconds since the last dismissal; with none stored the default 0 makes this
                // equal to now, so the 90-day checks pass.
                val dismissedTime = now - ratingPreferences.getLong(RATING_PROMPT_DISMISS_TIME, 0)

                // Together with the next block, a marked account aged 10 days or more qualifies
                // once 90 days have passed since dismissal, e.g. age 40 days and dismissed 100
                // days ago returns true.
                if (accountAge >= DAYS.toMillis(10)) {
                    if (ratingPreferences.contains(PREF_NEW_ACCOUNT)) {
                        if (accountAge < DAYS.toMillis(90)) {
                            if (dismissedTime >= DAYS.toMillis(90)) {
                                return true
                            }
                        }
                    }
                }

                if (accountAge >= DAYS.toMillis(90)) {
                    if (ratingPreferences.contains(PREF_NEW_ACCOUNT)) {
                        if (dismissedTime >= DAYS.toMillis(90)) {
                            return true
                        }
                    }
                }

                // Unmarked accounts, first seen at 10 or more days old, additionally need 90 days
                // of age and the "playstore-rating" switchboard flag.
                if (accountAge >= DAYS.toMillis(90)) {
                    if (!ratingPreferences.contains(PREF_NEW_ACCOUNT)) {
                        if (switchboard.getBooleanFlag("playstore-rating", false)) {
                            if (dismissedTime >= DAYS.toMillis(90)) {
                                return true
                            }
                        }
                    }
                }

            }
        }

        return false
    }

    /**
     * Due only when the dialog is enabled, the hint is off and at least five launches have passed
     * since the baseline, e.g. baseline 12 and current 17 gives 5, so true; with no stored
     * baseline the difference is 0.
     */
    fun isRatingDialogDue(): Boolean {
        if (!ratingPreferences.getBoolean(PREF_ENABLE_RATING, true)) {
            return false
        }
        if (ratingPreferences.getBoolean(RATING_HINT_PREFERENCE, true)) {
            return false
        }
        val currentAppLaunchCount = AppPreferences2.getAppLifetimeOpenCount(context)
        val lastAppLaunchCount = ratingPreferences.getInt(
            RATING_LAST_APP_OPEN,
            currentAppLaunchCount
        )
        return currentAppLaunchCount - lastAppLaunchCount >= 5
    }

    companion object {
        const val RATING_HINT_PREFERENCE = "rating-hint-enable"
        const val RATING_PROMPT_DISMISS_TIME = "rating-prompt-dismiss-timestamp"
        const val RATING_LAST_APP_OPEN = "rating-last-app-open"
        const val PREF_ENABLE_RATING = "rating-dialog-enabled"
        private const val PREF_NEW_ACCOUNT = "rating-new-account"
    }
}
