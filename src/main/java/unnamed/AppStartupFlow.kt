/*
 * Runs the app's startup and account stages as Rx Completables and Singles, and each stage logs
 * the thread it runs on. Signup chains straight into the splash and logged-in stages, while login
 * calls full initialization directly. Initialization opens the databases and starts the managers.
 * It also leaves long-lived subscriptions running: these start or stop media downloads as the sync
 * policy changes, and they refresh the web-socket session when backup becomes allowed. A session
 * refresh cancels any current socket before it loads the account and reconnects.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.emoji2.text.EmojiCompat
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

class AppStartupFlow1(
    private val context: Context,
    private val coreDependencies: AppKeyManagerHub,
    private val rewriteDependencies: RewriteModule
) {

    /**
     * fromCallable defers the work until subscription. Lifecycle registration is skipped silently
     * when the application context is not an Application.
     */
    fun onAppCreate(): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onAppCreate: ${Thread.currentThread().name}")

        (context.applicationContext as? Application)?.let { application ->
            rewriteDependencies.registerLifecycle(application)
        }
    }

    fun onAppCreateWithStorage(): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onAppCreateWithStorage: ${Thread.currentThread().name}")
    }

    fun onSplash(): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onSplash: ${Thread.currentThread().name}")
    }

    fun onSplashLoggedIn(): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onSplashLoggedIn: ${Thread.currentThread().name}")

        // Initialization runs first, so the databases are open and the album repository is started
        // before albums sync and library stats are recorded.
        initializeApp()

        rewriteDependencies.quotaReconciler.subscribeQuotaUpdates()
        rewriteDependencies.spaceSaverManager.refreshSpaceData()
        // onErrorComplete swallows sync errors, and the subscription is not awaited, so this stage
        // finishes without waiting for the sync.
        rewriteDependencies.albumRepository.syncAlbums().onErrorComplete().subscribe()

        UserPropertiesRecorder.recordLibraryStats(
            App.appConfig,
            rewriteDependencies.albumRepository,
            rewriteDependencies.spaceSaverManager
        )
    }

    /**
     * Blocks the calling thread until the account Single emits. The subscriptions created here are
     * discarded rather than kept, which the CheckResult suppression allows.
     */
    @SuppressLint("CheckResult")
    fun initializeApp() {
        (context.applicationContext as? Application)?.let { application ->
            rewriteDependencies.registerLifecycle(application)
        }

        rewriteDependencies.mediaMetaStore.open(context)
        rewriteDependencies.spaceSaverMetaDb.open(context)
        rewriteDependencies.browserDatabase.open(context)
        rewriteDependencies.breakinDatabase.open(context)
        rewriteDependencies.importExportDbSetup.open(context)
        rewriteDependencies.syncDatabase.open(context)

        rewriteDependencies.appLockManager.loadManifest()
        rewriteDependencies.spaceSaverManager.startObserving()
        rewriteDependencies.albumRepository.start()
        // The main albums of both vaults exist before anything is imported into them.
        checkBothSessionsActive()
        rewriteDependencies.importExportController.startServiceIfPending()
        rewriteDependencies.cleanupManager.scheduleMigrationCleanup()

        // The cast requires an AccountManager2. Any other type throws here and stops the rest of
        // initialization.
        val accountManager = coreDependencies.accountManifests.accountSingle().blockingGet() as AccountManager2

        // Starts downloads at once if sync is already allowed. The observer below then re-checks
        // on every auth-flag emission.
        if (AccountPolicy.canSyncAll(accountManager)) {
            rewriteDependencies.mediaDownloadManager.start()
        }
        rewriteDependencies.paywallTrialManager.refreshEligibility()
        // canSyncPolicies ignores the emitted flag and re-evaluates canSyncAll. With no
        // distinctUntilChanged, each emission calls start or stop again even when the result is
        // unchanged.
        accountManager.observeAuthFlag().map { canSyncPolicies(accountManager, it) }
            .subscribeOn(SchedulerProvider.scheduler())
            .observeOn(SchedulerProvider.scheduler())
            .subscribeBy(onNext = { onSyncToggled(it) })

        // The trace section covers only building and subscribing this chain. Statuses arrive later
        // on the scheduler.
        TraceSection.beginSection("syncPolicies")
        // Maps each upload status to whether backup is allowed and drops repeats, so
        // onConnectionChanged runs only on transitions. For example, statuses false, false, true
        // give one refresh.
        coreDependencies.fileUploadManager.statusFlowable()
            .map(::isPolicyUpdate)
            .distinctUntilChanged()
            .subscribeOn(SchedulerProvider.scheduler())
            .observeOn(SchedulerProvider.scheduler())
            .subscribeBy(onNext = { onConnectionChanged(it) })
        TraceSection.endSection("syncPolicies")

        rewriteDependencies.quotaReconciler.start()
        rewriteDependencies.debugSettings.requestStart()

        // Counts 0, 3, 5 in the real vault emit false, then true, so the deletion shortcut is
        // updated once per change.
        rewriteDependencies.albumRepository.observeFileCount(DecoyMode.REAL).map { it > 0 }.distinctUntilChanged()
            .subscribeObservable(::pushBooleanState)

        EmojiCompat.init(context)
    }

    private fun checkBothSessionsActive() = areBothSessionsActive()

    private fun canSyncPolicies(accountManager: AccountManager2, a: Boolean) =
        AccountPolicy.canSyncAll(accountManager)

    private fun onSyncToggled(enabled: Boolean) {
        if (enabled) {
            rewriteDependencies.mediaDownloadManager.start()
        } else {
            rewriteDependencies.mediaDownloadManager.stop()
        }
    }

    /**
     * Saves the owner id and login time, records the retention experiment when one is present and
     * refreshes the manifest. It then runs the onSplash and onSplashLoggedIn stages in order, so
     * initialization completes inside this Completable.
     */
    fun onSignup(
        signupResponse: SignupResponse?,
        username: String?,
        email: String,
        wasInvited: Boolean
    ): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onSignup: ${Thread.currentThread().name}")
        // A null response passes a null owner id through to saveCouchbaseOwnerId.
        AccountPolicy.saveCouchbaseOwnerId(context, signupResponse?.couchbase_id)
        AccountPolicy.saveLoginTime(context, System.currentTimeMillis())
        signupResponse?.retention_experiment?.let {
            App.appConfig.addUserProperty(AnalyticsKey.RETENTION_EXPERIMENT.key, it)
        }
        coreDependencies.accountManifests.manifestV2.refreshAfterChange()
    }
        .concatWith(onSplash())
        .concatWith(onSplashLoggedIn())

    /**
     * Saves only the owner id. Unlike onLogin, it neither records a login time nor initializes the
     * app.
     */
    fun onCommonLogin(loginResponse: LoginResponse?): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onCommonLogin: ${Thread.currentThread().name}")
        AccountPolicy.saveCouchbaseOwnerId(context, loginResponse?.couchbase_id)
    }

    fun onLogin(loginResponse: LoginResponse?): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onLogin: ${Thread.currentThread().name}")
        AccountPolicy.saveCouchbaseOwnerId(context, loginResponse?.couchbase_id)
        AccountPolicy.saveLoginTime(context, System.currentTimeMillis())
        loginResponse?.retention_experiment?.let {
            App.appConfig.addUserProperty(AnalyticsKey.RETENTION_EXPERIMENT.key, it)
        }
        coreDependencies.accountManifests.manifestV2.refreshAfterChange()
        // Initializes directly instead of chaining the splash stages the way onSignup does.
        initializeApp()
    }

    fun onFrontDoor(intent: Intent): Single<LabeledValue> = Single.fromCallable<LabeledValue> {
        Logger2.ErrorLogger.log("onFrontDoor: ${Thread.currentThread().name}")
        val accountManager = coreDependencies.accountManifests.accountSingle().blockingGet()

        // The action is stored as pending before a redirect is chosen, so it is kept whichever
        // target wins.
        intent.action?.let {
            rewriteDependencies.shortcutHelper.setPendingAction(it)
        }

        // The order of checks sets priority: an unverified email wins over a blocking migration.
        // For example, a verified account with migration blocked yields BlockingMigrationTarget.
        val redirect = if (!AccountPolicy.hasVerifiedEmail(accountManager)) {
            RedirectTarget
        } else if (App.session.migrationRunner.shouldBlockMigration()) {
            BlockingMigrationTarget
        } else {
            NoRedirect
        }

        redirect
    }

    fun onSignupComplete(importAlbumId: String?, importItems: Collection<Any>?): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onSignupComplete: ${Thread.currentThread().name}")
        // Entries that are not ImportFile are dropped, and a null collection becomes empty, so
        // importItems always receives a collection.
        val collection: Collection<ImportFile> = importItems?.filterIsInstance<ImportFile>() ?: emptyList()

        // Import errors are swallowed and the import is not awaited, so refreshSession runs at
        // once.
        rewriteDependencies.importExportController.importItems(
            OnboardingSource,
            collection,
            fallbackVaultType = DecoyMode.REAL)
            .onErrorComplete().subscribe()

        refreshSession()
    }

    fun onLoginComplete(): Completable = Completable.fromCallable {
        Logger2.ErrorLogger.log("onLoginComplete: ${Thread.currentThread().name}")

        refreshSession()
    }

    /**
     * Connects only for accounts with a verified email and a non-null auth token. Otherwise
     * webSocket stays null, as refreshSession left it.
     */
    private fun onUserReady(accountManager: AccountManager2) {
        if (!AccountPolicy.hasVerifiedEmail(accountManager)) {
            return
        }
        val registration = accountManager.unsyncedRecord.authToken

        if (registration != null) {
            rewriteDependencies.webSocket = (
                WebSocketConnector.connect(
                    App.httpClient,
                    coreDependencies.accountManifests.accountSingle().blockingGet().createAccountAuth(),
                    ChannelsWebSocketListener(App.accountStore.manifestRepository()),
                    ServerUrlConfig.getSocketUrl(context, DebugFlags.environment())
                )
            )
        }
    }

    /**
     * The existing socket is cancelled and cleared synchronously. The account then loads on the
     * scheduler, and on error the failure is only logged and no socket is opened.
     */
    @SuppressLint("CheckResult")
    fun refreshSession() {
        rewriteDependencies.webSocket?.run {
            this.cancel()
            rewriteDependencies.webSocket = null
        }

        coreDependencies.accountManifests.accountSingle().subscribeOn(SchedulerProvider.scheduler())
            .subscribeBy(onError = Logger2.ErrorLogger::d, onSuccess = { onUserReady(it) })
    }

    /**
     * True only when both the REAL and DECOY main albums exist. The DECOY lookup is skipped when
     * REAL is missing.
     */
    fun areBothSessionsActive(): Boolean {
        return rewriteDependencies.albumRepository.hasSpecialAlbum(FolderType.MAIN, DecoyMode.REAL) &&
            rewriteDependencies.albumRepository.hasSpecialAlbum(FolderType.MAIN, DecoyMode.DECOY)
    }

    private fun isPolicyUpdate(status: BackupNetworkMonitor.NetworkStatus) = status.isBackupAllowed

    /**
     * Losing the connection only logs. The current socket is not cancelled here.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            Logger2.ErrorLogger.log("Regained connection, restarting web socket")
            refreshSession()
        } else {
            Logger2.ErrorLogger.log("Connection lost, disconnected socket")
        }
    }

    private fun pushBooleanState(enabled: Boolean) {
        rewriteDependencies.shortcutHelper.updateDeletionShortcut(enabled)
    }

   }
