/*
 * Decides which screen a launch through the front door should open and starts it. The constructor
 * records the launch, then start either sends the user to a forced upgrade from a remote minimum
 * version or runs the splash and login check followed by resolveFrontDoor off the main thread. The
 * resolved redirect value comes back on the main thread through onRedirectChecked, which lets the
 * caller's callback claim it before performRedirect maps it to an activity launch or a back stack.
 * Every launch goes through startActivitySafely, which drops null intents.
 */
package com.galtetor.app.frontdoor

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.galtetor.app.App
import com.galtetor.app.accountentry.verifyinterstitial.VerifyEmailInterstitialActivity
import com.galtetor.app.lockscreen.resetpassword.PasswordResetActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.media.mediaviewer.MediaViewerActivity
import com.galtetor.app.migration.rewrite.force.PvBlockingMigrationActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvAccessCodeActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvLoginActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvWelcomeActivity
import com.galtetor.app.rewrite.redesign.signup.PvPasswordSetActivity
import com.galtetor.app.rewrite.redesign.update.PvForcedUpdateActivity
import com.safedk.android.utils.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.Date

import unnamed.AccessCode
import unnamed.ActivityNavigator
import unnamed.AppRootMissing
import unnamed.BlockingMigrationTarget
import unnamed.ErrorLogger
import unnamed.FeatureFlags3
import unnamed.FolderType
import unnamed.ForcedUpdateState
import unnamed.BlankRedirect
import unnamed.LaunchTracker
import unnamed.LoginEvent
import unnamed.MainBatchKey
import unnamed.NavigatorTarget
import unnamed.ExternalStorageUnavailable
import unnamed.NoStoragePermissionError
import unnamed.PasswordResetSource
import unnamed.PasswordSetScreen
import unnamed.LabeledValue
import unnamed.RedirectTarget
import unnamed.SchedulerProvider
import unnamed.ServiceUnavailableFailure
import unnamed.SharedAlbumFailure
import unnamed.SharedMedia
import unnamed.SwitchboardConfigManager
import unnamed.VerifyEmailDestination

class FrontDoorRouter {

    /**
     * Host activity: its intent is what resolveFrontDoor inspects, it is finished on forced
     * upgrade, and it is the context for every launch.
     */
    val activity: AppCompatActivity
    val switchboard: SwitchboardConfigManager

    /**
     * Each construction stamps the current date and bumps the launch count, so building a second
     * router for the same launch counts it twice.
     */
    constructor(activity: AppCompatActivity, usageMetrics: LaunchTracker, switchboard: SwitchboardConfigManager) {
        this.activity = activity
        this.switchboard = switchboard
        usageMetrics.currentLaunchDate = Date()
        usageMetrics.launchCount++
    }

    fun start(disposables: CompositeDisposable, handleRedirect: (LabeledValue) -> Boolean) {
        // A missing config object falls through the elvis to -1, and optInt yields -1 when the key
        // is absent, so no remote value means no forced upgrade.
        val remoteUpdate = switchboard.getFeatureValues("remote-config-update-required")
        val minVersion = remoteUpdate?.optInt("min-version", -1)
            ?: -1
        // Example: a min-version of 7000 is above 6930 and forces the upgrade; 6930 itself, 0 or
        // -1 do not.
        if (minVersion > 0 && 6930 < minVersion) {
            val intent = ForceUpgradeActivity.createIntent(activity)
            // The current activity is finished and start returns, so the login check below never
            // runs on this path.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivitySafely(activity, intent)
            activity.finish()
            return
        }

        val rewriteManager = App.instance.rewriteManager
        // andThen makes resolveFrontDoor wait until the splash and login check completes; work
        // runs on the io scheduler, and the result is observed on the main thread because
        // performRedirect starts activities.
        rewriteManager.splashThenCheckLogin()
            .andThen(rewriteManager.resolveFrontDoor(activity.intent))
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { onRedirectChecked(handleRedirect, this, it) })
            .addTo(disposables)

        FeatureFlags3.debugMode = true
    }

    /**
     * Singleton redirects are matched by equality and data-carrying ones with is; any other value
     * falls into else, launches nothing, and is still logged at the end.
     */
    fun performRedirect(redirect: LabeledValue) {
        with(activity) {
            when (redirect) {
                NoStoragePermissionError -> PvNoStoragePermissionActivity.start(this)
                ExternalStorageUnavailable -> startActivitySafely(this, NoExternalStorageActivity.createIntent(this))
                // NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to any
                // earlier screen.
                ServiceUnavailableFailure -> startActivitySafely(this, Intent(this, ServiceUnavailableActivity::class.java)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
                AppRootMissing -> startActivitySafely(this, MissingDataActivity.createIntent(this).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
                PasswordResetSource -> {
                    startActivitySafely(this, PasswordResetActivity.createIntent(this).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION
                    })
                    // Called right after the launch to suppress the transition, matching the
                    // NO_ANIMATION flag on the intent.
                    overridePendingTransition(0, 0)
                }
                PasswordSetScreen -> {
                    startActivitySafely(this, PvPasswordSetActivity.newIntent(this).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION
                    })
                    overridePendingTransition(0, 0)
                }
                RedirectTarget -> {
                    startActivitySafely(this, PvWelcomeActivity.createIntent(this).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
                    overridePendingTransition(0, 0)
                }
                is LoginEvent -> {
                    // Builds the back stack welcome then login, so back from login returns to
                    // welcome.
                    TaskStackBuilder.create(this)
                        .addNextIntent(PvWelcomeActivity.createIntent(this, false))
                        .addNextIntent(PvLoginActivity.createIntent(this, "front door", redirect.email))
                        .startActivities()
                }
                is AccessCode -> {
                    // Three-level stack, welcome then login then access code, so back steps from
                    // the code screen to login and then to welcome.
                    TaskStackBuilder.create(this)
                        .addNextIntent(PvWelcomeActivity.createIntent(this, false))
                        .addNextIntent(PvLoginActivity.createIntent(this, "front door", redirect.email))
                        .addNextIntent(PvAccessCodeActivity.createIntent(this, "front door"))
                        .startActivities()
                }
                is SharedAlbumFailure -> {
                    // The gallery opens on top of a MainActivity built with argument 1, so leaving
                    // the album lands on the main screen rather than exiting.
                    val intent = GalleryActivity.createIntentForMainAlbum(this, redirect.vaultId).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION }
                    TaskStackBuilder.create(this)
                        .addNextIntent(MainActivity.newIntent(this, 1))
                        .addNextIntent(intent)
                        .startActivities()
                    overridePendingTransition(0, 0)
                }
                is SharedMedia ->{
                    // Opens the shared item in the viewer for its vault, in the main folder type,
                    // with the same main screen beneath it.
                    val intent = MediaViewerActivity.createIntent(this, redirect.vaultId, FolderType.MAIN.id, redirect.mediaId)
                        .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION }
                    TaskStackBuilder.create(this)
                        .addNextIntent(MainActivity.newIntent(this, 1))
                        .addNextIntent(intent)
                        .startActivities()
                    overridePendingTransition(0, 0)
                }
                VerifyEmailDestination -> {
                    val intent = VerifyEmailInterstitialActivity.createIntent(this, true).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
                    }
                    startActivitySafely(this, intent)
                    overridePendingTransition(0, 0)
                }
                BlockingMigrationTarget -> {
                    startActivitySafely(this, PvBlockingMigrationActivity.createIntent(this))
                    overridePendingTransition(0, 0)
                }
                MainBatchKey -> {
                    val intent = MainActivity.newIntent(this)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivitySafely(this, intent)
                    overridePendingTransition(0, 0)
                }
                BlankRedirect -> {
                    // Resumes an intent carried by the front door's own launch intent if there is
                    // one; otherwise the decoy browser intent is started.
                    val intent = FrontDoorActivity.getPendingIntent(activity.intent)
                    if (intent != null) {
                        startActivitySafely(this, intent)
                    } else {
                        startActivitySafely(this, PvMainActivity.createDecoyBrowserIntent(this))
                    }
                    overridePendingTransition(0, 0)
                }
                NavigatorTarget -> {
                    // The next screen is chosen by the onboarding flow through this navigator
                    // rather than here.
                    val navigator = ActivityNavigator(activity)
                    App.settings.onboardingFlow.resumePendingOnboarding(navigator)
                }
                is ForcedUpdateState -> {
                    // The update status carried by the redirect is passed on so the forced update
                    // screen can show it.
                    val intent = PvForcedUpdateActivity.createIntent(activity, redirect.updateStatus).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                    startActivitySafely(activity, intent)
                }
                else -> {
                    // Do nothing - just continue down
                }
            }
        }
        // Runs after the when, so every redirect is logged, including unmatched ones that launched
        // nothing.
        ErrorLogger.log("Front door redirect to $redirect")
    }

    companion object {
        /**
         * The callback returns true when it has handled the redirect itself; only on false does
         * the router launch anything.
         */
        fun onRedirectChecked(handleRedirect: (LabeledValue) -> Boolean, frontDoor: FrontDoorRouter, redirect: LabeledValue) {
            if (!handleRedirect(redirect)) {
                frontDoor.performRedirect(redirect)
            }
        }

        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            // The log line runs before the null check, so a call with a null intent is logged too.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // Only a null intent is filtered out; any exception thrown by startActivity is not
            // caught here.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
