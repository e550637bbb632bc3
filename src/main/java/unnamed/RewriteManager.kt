/*
 * Routes each app lifecycle and account step either through the rewrite flow or the legacy flow,
 * using a boolean boot flag kept in the default SharedPreferences under USE_REWRITE. Each entry
 * point first runs a shared step on the remote flow, then chains the rewrite or legacy counterpart
 * that shouldUseRewrite picks. The flag is written from a login or signup response only while the
 * key is absent, and it can also be forced true or removed. Some entry points memoize their
 * Completable per call-site key, so repeated callers get the same instance, and the public methods
 * are synchronized on this manager.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import androidx.annotation.AnyThread
import androidx.annotation.MainThread

import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.migration.rewrite.force.PvBlockingMigrationActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity

import io.reactivex.Completable
import io.reactivex.Single

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app argument is used only to build the remote flow.
 */
class RewriteManager(
    app: App,
    private val context: Context,
    private val analytics: Analytics2
) {
    /**
     * Keyed by the call-site constants. Once a key is stored, that Completable is returned for the
     * life of this instance, so the branch chosen on the first call is kept even if the flag
     * changes later.
     */
    private val completableCache: HashMap<String, Completable> = HashMap()

    private val remoteFlow = AppInitializer(app, context, App.accountStore)
    /** The remote flow's steps, which the app also reads as its initializer. */
    val appInitializer: AppInitializer get() = remoteFlow
    /**
     * The legacy and rewrite flows are alternatives, and each entry point chains exactly one of
     * them after the remote step.
     */
    private val legacyFlow = AccountLifecycle(context, App.accountStore, App.session)
    private val rewriteFlow = AppStartupFlow1(context, App.accountStore, App.settings)

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Set true only when splashThenCheckLogin completes. An error anywhere in that chain leaves it
     * false.
     */
    val initialized = AtomicBoolean(false)

    /**
     * Whether or not we are currently set to use rewrite
     *
     * @param callSite caller for logging
     * @param loginResponse contains login status code iff called from login paths only
     * @param signupResponse contains signup status code iff called from signup paths only
     */
    @MainThread @Synchronized fun shouldUseRewrite(
        callSite: String = "",
        loginResponse: LoginResponse? = null,
        signupResponse: SignupResponse? = null
    ): Boolean {
        // Logs the thread name because the method is annotated for the main thread.
        ErrorLogger.log("Checking code path in $callSite: ${Thread.currentThread().name}")
        // The flag is computed only when no value is stored and a response was passed. Otherwise
        // the stored value is returned, or false if none is stored.
        val noRewriteFlag = !preferences.contains(USE_REWRITE)
        if (noRewriteFlag && (loginResponse != null || signupResponse != null)) {
            var toUseRewrite = false
            var reason = "default"

            // The checks below run in order, and each later match overrides the earlier result and
            // reason. For example, a login response with retention_experiment 76 and a
            // rewrite_status that maps to a non-rewrite mode ends as false, with the login-status
            // reason.
            val shellExperiment = loginResponse?.retention_experiment != null ||
                    signupResponse?.retention_experiment != null
            if (shellExperiment) {
                // When both responses are given, the login response's value wins.
                val experimentValue = loginResponse?.retention_experiment ?: signupResponse?.retention_experiment
                reason = "retention experiment, value = ${experimentValue ?: "none"}"
                toUseRewrite = experimentValue == 76
            }

            val rewriteSignup = signupResponse?.rewrite == true
            if (rewriteSignup) {
                toUseRewrite = true
                reason = "rewrite signup, true"
            }

            val loginStatus = loginResponse?.rewrite_status != null
            if (loginStatus) {
                reason = "login rewrite status, status = ${loginResponse?.rewrite_status}"
                toUseRewrite = RewriteMode.fromValue(loginResponse?.rewrite_status).isRewrite
            }

            // apply() updates the in-memory preferences at once, so the contains() check in the
            // analytics event already sees the new key.
            val editor = preferences.edit()
            editor.putBoolean(USE_REWRITE, toUseRewrite)
            editor.apply()

            analytics.trackEvent(AnalyticsEvent2.sysBootFlagSet,
                "source" to callSite,
                "value" to toUseRewrite,
                "preferences set" to preferences.contains(USE_REWRITE),
                "reason" to reason)

            analytics.addUserProperty(AnalyticsKey.REWRITE_BOOT_FLAG_SET.key, hasRewriteFlag())
        }
        // Returns false when the key is absent and no response was given.
        return preferences.getBoolean(USE_REWRITE, false)
    }

    @Synchronized fun onSignup(signupResponse: SignupResponse,
                               username: String?,
                               email: String,
                               wasInvited: Boolean): Completable {
        // The experiment is recorded before the decision, on every signup. Signup is not cached,
        // so each call builds a new chain.
        storeRetentionExperiment(signupResponse, SIGNUP)
        return if (shouldUseRewrite(SIGNUP, signupResponse = signupResponse)) {
            remoteFlow.signupCompletable(signupResponse, username, email, wasInvited)
                    .andThen(rewriteFlow.onSignup(signupResponse, username, email, wasInvited))
        } else {
            remoteFlow.signupCompletable(signupResponse, username, email, wasInvited)
                    .andThen(legacyFlow.signup(signupResponse, username, email, wasInvited))
        }
    }

    @Synchronized fun onSignupCompleteImport(importAlbumId: String?, importItems: Collection<Any>?): Completable {
        val toReturn = if (shouldUseRewrite(SIGNUP_COMPLETE)) {
            remoteFlow.signupComplete(importAlbumId, importItems)
                    .andThen(rewriteFlow.onSignupComplete(importAlbumId, importItems))
        } else {
            remoteFlow.signupComplete(importAlbumId, importItems)
                    .andThen(legacyFlow.importItems(importAlbumId, importItems))
        }

        // publish().refCount() shares one upstream run among subscribers attached at the same
        // time. It does not replay a finished result the way cache() does.
        return cacheIgnoringElements(SIGNUP_COMPLETE, toReturn)
    }

    @Synchronized fun onSplash(): Completable {
        val toReturn = if (shouldUseRewrite(SPLASH)) {
            remoteFlow.cryptoInit()
                    .andThen(rewriteFlow.onSplash())
        } else {
            remoteFlow.cryptoInit()
                    .andThen(legacyFlow.splash())
        }

        // cache() runs the chain on the first subscription and replays its completion, or its
        // error, to every later subscriber.
        return cacheCompletable(SPLASH, toReturn)
    }

    @Synchronized fun onSplashLoggedIn(): Completable {
        val toReturn = if (shouldUseRewrite(SPLASH_LOGGED_IN)) {
            remoteFlow.paymentsInit()
                    .andThen(rewriteFlow.onSplashLoggedIn())
        } else {
            remoteFlow.paymentsInit()
                    .andThen(legacyFlow.splashLoggedIn())
        }

        return cacheCompletable(SPLASH_LOGGED_IN, toReturn)
    }

    /**
     * Uses only the first account emission. Only an account with a verified email runs the
     * logged-in splash step; any other account completes right after splash.
     */
    @Synchronized fun splashThenCheckLogin(): Completable {
        return onSplash()
                .andThen(App.accountStore.observeAccount().firstOrError()
                        .flatMapCompletable {
                            if (AccountPolicy.hasVerifiedEmail(it)) {
                                onSplashLoggedIn()
                            } else {
                                Completable.complete()
                            }
                        }
                        .doOnComplete { initialized.getAndSet(true) })
    }

    @Synchronized fun onCreate(): Completable {
        val toReturn = if (shouldUseRewrite(ON_CREATE)) {
            remoteFlow.crashReporterSetup()
                    .andThen(rewriteFlow.onAppCreate())
        } else {
            remoteFlow.crashReporterSetup()
                    .andThen(legacyFlow.appCreate())
        }

        return cacheCompletable(ON_CREATE, toReturn)
    }

    @Synchronized fun onCreateWithStorage(): Completable {
        val toReturn = if (shouldUseRewrite(ON_CREATE_WITH_STORAGE)) {
            remoteFlow.onLoggedIn()
                    .andThen(rewriteFlow.onAppCreateWithStorage())
        } else {
            remoteFlow.onLoggedIn()
                    .andThen(legacyFlow.appCreateWithStorage())
        }

        return cacheIgnoringElements(ON_CREATE_WITH_STORAGE, toReturn)
    }

    @Synchronized fun onCommonLogin(loginResponse: LoginResponse): Completable {
        storeRetentionExperiment(loginResponse, COMMON_LOGIN)
        // The second positional argument here is the login response, so this call can set the
        // flag.
        return if (shouldUseRewrite(COMMON_LOGIN, loginResponse)) {
            remoteFlow.commonLogin(loginResponse)
                    .andThen(rewriteFlow.onCommonLogin(loginResponse))
        } else {
            remoteFlow.commonLogin(loginResponse)
                    .andThen(legacyFlow.commonLogin(loginResponse))
        }
    }

    /**
     * Overwrites any stored value with true, unlike shouldUseRewrite, which writes only when the
     * key is absent. No analytics event is sent.
     */
    @AnyThread @Synchronized fun setRewriteBootFlag(callSite: String) {
        ErrorLogger.log("Setting Rewrite boot flag from $callSite")
        val editor = preferences.edit()
        editor.putBoolean(USE_REWRITE, true)
        editor.apply()
    }

    /**
     * concatWith emits the remote routes first and the local flow's routes after them. Because the
     * last non-NoRedirect value is taken, a local route overrides a remote one.
     */
    @Synchronized fun resolveFrontDoor(intent: Intent): Single<LabeledValue> {
        val toReturn = if (shouldUseRewrite(FRONT_DOOR)) {
            remoteFlow.frontDoorRoute(intent)
                    .concatWith(rewriteFlow.onFrontDoor(intent))
        } else {
            remoteFlow.frontDoorRoute(intent)
                    .concatWith(legacyFlow.frontDoorState(intent))
        }

        return toReturn
                .toList()
                .map {
                    // For example, [A, NoRedirect] yields A. [NoRedirect, NoRedirect], or an empty
                    // list, yields DefaultRedirect and sends an event listing the routes.
                    val lastValidRedirect = it.findLast { it != NoRedirect }
                    if (lastValidRedirect == null) {
                        analytics.trackEvent(AnalyticsEvent2.sysFrontDoorUndefined,
                                "redirects" to it.map { it.toString() })
                        DefaultRedirect
                    } else {
                        lastValidRedirect
                    }
                }
    }

    /**
     * Removing the key lets the next call that carries a login or signup response decide the flag
     * again.
     */
    @MainThread @Synchronized fun invalidateRewriteFlag(callSite: String) {
        ErrorLogger.log("Invalidating set rewrite flag in $callSite")
        val editor = preferences.edit()
        editor.remove(USE_REWRITE)
        editor.apply()

        analytics.trackEvent(AnalyticsEvent2.sysBootFlagReset,
                "source" to callSite,
                "preferences set" to preferences.contains(USE_REWRITE))
    }

    @Synchronized fun onLogin(loginResponse: LoginResponse): Completable {
        storeRetentionExperiment(loginResponse, LOGIN)
        return if (shouldUseRewrite(LOGIN, loginResponse)) {
            remoteFlow.syncAfterLogin(loginResponse)
                    .andThen(rewriteFlow.onLogin(loginResponse))
        } else {
            remoteFlow.syncAfterLogin(loginResponse)
                    .andThen(legacyFlow.login(loginResponse))
        }
    }

    @Synchronized fun onLoginComplete(): Completable {
        val toReturn = if (shouldUseRewrite(LOGIN_COMPLETE)) {
            remoteFlow.refreshAccountState()
                    .andThen(rewriteFlow.onLoginComplete())
        } else {
            remoteFlow.refreshAccountState()
                    .andThen(legacyFlow.loginComplete())
        }
        return cacheIgnoringElements(LOGIN_COMPLETE, toReturn)
    }

    fun openNextScreen(activity: Activity,
                       callSite: String,
                       unlock: Boolean = false,
                       skipFrontDoor: Boolean = true,
                       forceLegacyUnlock: Boolean = false
    ) {
        // Called without a response, so this never writes the flag and only reads it.
        val toUseRewrite = shouldUseRewrite(callSite)
        if (unlock && toUseRewrite) {
            App.settings.appLockManager.unlock()
        } else if (unlock) {
            PrivateActivity.requestForceUnlock(forceLegacyUnlock)
        }
        // With the rewrite flag and skipFrontDoor, it opens the decoy browser intent. Without
        // skipFrontDoor, it opens the front door whatever the flag says. Legacy with skip falls
        // through to the asynchronous choice below.
        if (toUseRewrite || !skipFrontDoor) {
            val intent = if (skipFrontDoor) {
                PvMainActivity.createDecoyBrowserIntent(context)
            } else {
                FrontDoorActivity.createIntent(context)
            }
            activity.startActivity(intent)
            activity.finish()
        } else {
            // Legacy path: pick between the blocking migration screen and the legacy main screen
            Single.fromCallable { isSessionLoggedIn() }.subscribeSingle {
                // A verified session goes to the blocking migration screen; otherwise the legacy
                // main screen opens.
                val intent = if (it) PvBlockingMigrationActivity.createIntent(context)
                else MainActivity.newIntent(context)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    /**
     * True once any value is stored, whether true or false.
     */
    @MainThread @Synchronized fun hasRewriteFlag(): Boolean {
        return preferences.contains(USE_REWRITE)
    }

    private fun isSessionLoggedIn(): Boolean {
        return App.accountStore.accountManifests.manifestV2.isVerified
    }

    /**
     * True only for a stored false. An absent key counts as neither disabled nor enabled.
     */
    @MainThread @Synchronized fun isRewriteDisabled(): Boolean {
        return preferences.contains(USE_REWRITE) && !preferences.getBoolean(USE_REWRITE, false)
    }

    /**
     * On a cache hit, the Completable passed in is discarded. shouldUseRewrite has still run in
     * the caller and may have logged or written the flag.
     */
    private fun cacheCompletable(key: String, completable: Completable): Completable {
        return completableCache[key] ?: completable.cache().also { completableCache[key] = it }
    }

    private fun cacheIgnoringElements(key: String, completable: Completable): Completable {
        return completableCache[key] ?: completable.toObservable<Any>()
                .publish().refCount()
                .ignoreElements()
                .also { completableCache[key] = it }
    }

    private fun storeRetentionExperiment(authentication: RetentionExperimentSource, callSite: String) {
        // A missing experiment is recorded as 0.
        val experiment = authentication.retention_experiment ?: 0
        ErrorLogger.log("Setting retention_experiment = $experiment from $callSite")
        analytics.addUserProperty(AnalyticsKey.RETENTION_EXPERIMENT.key, experiment)
    }

    companion object {
        // Preferences key of the boot flag; the others are call sites and cache keys
        private const val USE_REWRITE: String = "USE_REWRITE"
        private const val SPLASH = "SPLASH"
        private const val SPLASH_LOGGED_IN = "SPLASH_LOGGED_IN"
        private const val ON_CREATE = "ON_CREATE"
        private const val ON_CREATE_WITH_STORAGE = "ON_CREATE_WITH_STORAGE"
        private const val SIGNUP_COMPLETE = "SIGNUP_COMPLETE"
        private const val COMMON_LOGIN = "COMMON_LOGIN"
        private const val SIGNUP = "SIGNUP"
        private const val LOGIN = "LOGIN"
        private const val LOGIN_COMPLETE = "LOGIN_COMPLETE"
        private const val FRONT_DOOR = "FRONT_DOOR"
    }
}
