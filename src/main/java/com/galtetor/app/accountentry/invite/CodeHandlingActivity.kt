/*
 * Routes a deep link once the app's splash work and an update-status check have finished. onCreate
 * runs both off the main thread and hands the result to onSplashComplete, or any failure to
 * onSplashError. A forced update or blocked app wins over the link and opens the update screen. A
 * missing link or empty path closes the activity. Otherwise the first path segment chooses between
 * the upsell and the access-code screen, and disposables keeps the pending work until onDestroy.
 */
package com.galtetor.app.accountentry.invite

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PatternMatcher
import com.galtetor.app.App
import com.galtetor.app.base.view.ThemedActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvAccessCodeActivity
import com.galtetor.app.rewrite.redesign.update.PvForcedUpdateActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.Locale
import unnamed.AccountPolicy
import unnamed.AppLogger
import unnamed.AppSchedulers
import unnamed.ForegroundTracker
import unnamed.Layouts
import unnamed.UpdateStatus
import unnamed.Strings

class CodeHandlingActivity: ThemedActivity() {

    /**
     * Holds the splash-and-update subscription started in onCreate; it is cleared in onDestroy.
     */
    val disposables = CompositeDisposable()

    private fun onSplashError(splashResult: Throwable?) {
        // A null throwable is simply not logged; the activity finishes in either case, so a failed
        // splash or update check never leaves it open.
        if (splashResult != null) AppLogger.error(splashResult)

        finish()
    }

    fun handleLoginRequest(uri: Uri) {
        AppLogger.info("Received login request: $uri")

        // If the latest manifest shows a verified email, the link's code is ignored and the user
        // goes to the front door with no transition animation.
        val manifest = App.accountStore.manifestStore.latest().blockingGet()
        if (AccountPolicy.hasVerifiedEmail(manifest)) {
            startActivity(FrontDoorActivity.createIntent(this))
            overridePendingTransition(0, 0)
            finish()
            return
        }

        val pattern = getString(Strings.login_link_pattern)

        // Links matching the pattern carry the code as a query parameter, others as the path itself
        val patternMatcher = PatternMatcher(pattern, PatternMatcher.PATTERN_SIMPLE_GLOB)
        // Example: a path "/ABC123" that does not match gives "ABC123", with the leading slash
        // dropped by substring(1). A matching path takes the "code" query parameter instead, which
        // is null when absent and is passed on as is.
        val code = if (patternMatcher.match(uri.path)) {
            uri.getQueryParameter("code")
        } else {
            uri.path?.substring(1)
        }
        val intent = PvAccessCodeActivity.createIntent(this, "code handling intent", code)
        // NEW_TASK with CLEAR_TASK starts the access-code screen in a fresh task, with the task's
        // earlier activities cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    fun handleUpgradeRequest(uri: Uri) {
        AppLogger.info("Received upgrade request: $uri")

        val manifest = App.accountStore.manifestStore.latest().blockingGet()
        val intent = UpsellActivity.createIntent(this, "house-ad", manifest.profileRecord.accountStatus2, false)

        // Out of the foreground the flags are assigned, not added, so the upsell opens in a fresh,
        // cleared task. NO_HISTORY is added afterwards in both cases, so the upsell is not kept in
        // the back stack.
        if (!ForegroundTracker.isForeground) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        startActivity(intent)
        finish()
    }

    fun onSplashComplete(updateStatus: UpdateStatus) {
        val intent = getIntent()
        if (intent == null) {
            finish()
            return
        }

        // These two statuses are checked before the link is read, so a valid link still leads only
        // to the update screen.
        if (updateStatus == UpdateStatus.FORCED_UPDATE || updateStatus == UpdateStatus.APP_BLOCKED) {
            startActivity(PvForcedUpdateActivity.createIntent(this, updateStatus))
            finish()
            return
        }

        val uri = intent.data
        val paths = uri?.pathSegments
        if (uri == null || paths == null || paths.isEmpty()) {
            finish()
            return
        }

        AppLogger.info("Received path $paths")

        // Only the first segment picks the route. It is compared after lowercasing with Locale.US,
        // so "Upgrade" or "UPGRADE" also reach the upsell, and any other first segment is treated
        // as a login link.
        val section = paths[0]
        if (section.lowercase(Locale.US) == "upgrade") {
            handleUpgradeRequest(uri)
        } else {
            handleLoginRequest(uri)
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(Layouts.activity_code_handling)

        // andThen starts the update check only after the splash completable completes. A failure
        // in either step goes to onSplashError, and both callbacks run on the main thread.
        disposables.add(App.instance.rewriteManager.onSplash().cache()
            .andThen(App.accountStore.updateManager().checkUpdateStatus())
            .subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                    onError = ::onSplashError,
                    onSuccess = ::onSplashComplete
            ))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending load is released only when the activity is destroyed.
        disposables.clear()
    }
}
