/*
 * Drives the app's startup and account-entry work. It loads crypto and the account manifest,
 * starts config, billing, attribution and analytics services, runs the follow-up steps after login
 * and signup, and picks the first screen. Most entry points return Completable or Single wrappers
 * that do their work only when subscribed, while fire-and-forget steps subscribe to Rx streams
 * themselves and drop the disposables. State shared between methods lives in coreDependencies:
 * cryptoInit sets the authentication flag, handleAuthentication clears it, onLoggedIn stores the
 * front-door state, and frontDoorRoute reads both to choose a destination. Finished steps are
 * reported to ServiceTaskTracker and timed with paired TraceSection calls.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.core.io.Crypto
import com.galtetor.core.utilities.FileUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.util.concurrent.TimeUnit
import unnamed.UserPropertiesRecorder as AnalyticsTracker2

/**
 * Keeps no mutable fields of its own; every piece of state it reads or writes goes through
 * coreDependencies or the static App members.
 */
class AppInitializer(
    private val app: App,
    private val context: Context,
    private val coreDependencies: AppKeyManagerHub
) {

    /**
     * Called from both cryptoInit and handleAuthentication. The config fetch is started first so
     * that experiment exposure can be recorded when it completes. The FAQ install and the import
     * cache cleanup only start background work and return at once.
     */
    fun runStartupSequence() {
        initializeSwitchboard()
        initializeCashier()

        TraceSection.beginSection("registerScreenReceiver")
        Telemetry.register(context)
        TraceSection.endSection("registerScreenReceiver")

        TraceSection.beginSection("faqInstallation")
        installFaqContentAsync()
        TraceSection.endSection("faqInstallation")

        TraceSection.beginSection("clearImportCache")
        clearImportCache()
        TraceSection.endSection("clearImportCache")

        ErrorLogger.log("splashOnCreate complete")
    }

    fun startTransactionObserver() {
        coreDependencies.getAttributionClient().connectIfNeeded()
    }

    @SuppressLint("CheckResult")
    fun initializeCashier() {
        TraceSection.beginSection("cashierInitialize")
        coreDependencies.getPurchaseClient().loadStoredStates()
        coreDependencies.getBillingManager().initialize()
        // The country query runs asynchronously, and only a changed value triggers work. Example:
        // stored "US" and a query result of "DE" saves "DE" and fetches the remote config again; a
        // result of "US" does nothing.
        coreDependencies.getBillingManager()
                .queryCountryCode()
                .subscribeOn(SchedulerProvider.mainThread())
                .subscribeBy(onError = ErrorLogger::e, onSuccess = { country ->
                    ErrorLogger.info("Got billing country from GPBL: $country")
                    if (DeviceLocation.loadBillingCountry(context) != country) {
                        DeviceLocation.saveBillingCountry(context, country)
                        RxUtils2.subscribeCompletableOnMain(App.requestConfig.fetchConfig())
                    }
                })
        // Both tasks are tracked as soon as the subscription is made, before the country query has
        // finished.
        ServiceTaskTracker.track(ServiceTask.CASHIER)
        ServiceTaskTracker.track(ServiceTask.UPDATE_PRODUCTS)
        TraceSection.endSection("cashierInitialize")
    }

    @SuppressLint("CheckResult")
    fun initializeAttribution() {
        // Ads initialization is subscribed without waiting, so the attribution and flush steps
        // below run while it may still be in progress.
        RxUtils2.subscribeCompletableOnMain(coreDependencies.adsManager.initialize())
        ServiceTaskTracker.track(ServiceTask.ADS)
        TraceSection.beginSection("initializeAppsFlyer")
        startTransactionObserver()
        ServiceTaskTracker.track(ServiceTask.APPS_FLYER)
        TraceSection.endSection("initializeAppsFlyer")
        TraceSection.beginSection("enqueueAnalyticsFlush")
        App.analytics.flush()
        TraceSection.endSection("enqueueAnalyticsFlush")
    }

    fun installFaqContentAsync() {
        if (!AppBrand.brand().hasFaq()) {
            return
        }

        // Runs off the calling thread at two below normal priority, so copying and unzipping do
        // not compete with the startup work that follows.
        Thread {
            val destinationDir = File(context.filesDir, "faq-content")
            // Reinstalls when the stored content version is below 6930 or the unpacked folder is
            // missing, for example after the files directory was cleared.
            if (AppPreferences2.getInt2(context, "faq-content-version") < 6930
                    || !destinationDir.exists()) {
                val srcFile = File(context.filesDir, "faq-content.zip")
                // Removes any earlier archive before a fresh copy is written from the raw
                // resource.
                srcFile.delete()
                runCatching {
                    val inputStream = context.resources.openRawResource(RedirectConstants.FAQ_RES)
                    FileUtils.writeBytes(
                            srcFile,
                            StreamCloser.readBytes(inputStream), false)
                }.getOrNull()?.let {
                    // Runs only if the copy succeeded. A failed copy leaves the stored version
                    // unchanged, so the next start tries again.
                    FileUtils.deleteFile(destinationDir)
                    destinationDir.mkdirs()
                    // The version is stored only after unzip returns. If unzip throws, the error
                    // is swallowed and the lower stored version makes the next run repeat the
                    // whole install.
                    runCatching {
                        FileUtils.unzip(srcFile, destinationDir)
                        AppPreferences2.setInt(context, "faq-content-version", 6930)
                        ErrorLogger.debug("Unzipped FAQ Content version 6930")
                    }
                }
            }
        }.apply { priority = Thread.NORM_PRIORITY - 2 }.start()
    }

    /**
     * Fetches the switchboard config and, once it completes, applies the experiment
     * assignments unless remote assignment is disabled.
     */
    @SuppressLint("CheckResult")
    fun initializeSwitchboard() {
        TraceSection.beginSection("initializeSwitchboard")
        val switchboard = App.requestConfig
        switchboard.fetchConfig()
                .subscribeOn(SchedulerProvider.mainThread())
                .subscribeBy(onComplete = {
                    AnalyticsTracker2.recordExperiments(App.analytics, switchboard.loadConfig())

                    val prefs = context.sharedPreferences("com.kii.safe.switchboard.experiments")
                    val isAssignmentDisabled = prefs.getBoolean("is-remote-assignment-disabled", false)
                    if (!isAssignmentDisabled) {
                        AndroidChangesExperiment.recordExposure()
                        PrivateCloudNagExperiment.recordExposure()
                    }
                })
        // Tracked when the subscription is made, not when the fetch completes.
        ServiceTaskTracker.track(ServiceTask.SWITCHBOARD)
        TraceSection.endSection("initializeSwitchboard")
    }

    /**
     * Nothing runs until the Completable is subscribed. The reporter getters are called for their
     * effect, and their return values are not kept.
     */
    fun crashReporterSetup(): Completable = Completable.fromCallable {
        with(coreDependencies) {
            getCrashReporter()
            ErrorLogger.debug("Initialized crash reporter")
            ServiceTaskTracker.track(ServiceTask.CRASH_REPORTER)
            getAnalyticsSessionReporter()
            ErrorLogger.debug("Initialized analytics session reporter")
            ServiceTaskTracker.track(ServiceTask.ANALYTICS)
            getEventLogger().start()

            TraceSection.beginSection("lifecyclecallbacks")
            app.registerActivityLifecycleCallbacks(getAnalyticsSessionReporter())
            ServiceTaskTracker.track(ServiceTask.REGISTER_ANALYTICS_SESSION)
            TraceSection.endSection("lifecyclecallbacks")

            ForegroundTracker.install(app)
        }
    }

    /**
     * Stores a freshly computed front-door state in the reference that frontDoorRoute reads, so
     * this should complete before routing. It then loads the crash-reporter account, enables debug
     * event logging, refreshes version info, ensures the root directory exists and starts
     * attribution.
     */
    fun onLoggedIn(): Completable = Completable.fromCallable {
        val frontDoorState = coreDependencies.getStartupStateProvider().computeFrontDoorState()
        coreDependencies.getFrontDoorModeRef().getAndSet(frontDoorState)
        coreDependencies.getCrashReporter().loadAccount()
        installDebugLogListener()
        AppPreferences2.updateVersionInfo(App.instance, false)
        InstallStateResolver.ensureRootDirectory(context, App.rootDir)
        initializeAttribution()
    }

    fun commonLogin(loginResponse: LoginResponse?): Completable {
        return Completable.fromCallable {
            ErrorLogger.debug("onCommonLogin: ${Thread.currentThread().name}")
        }
    }

    @SuppressLint("CheckResult")
    fun frontDoorRoute(intent: Intent): Single<LabeledValue> = Single.fromCallable<LabeledValue> {
        // A forced update or a blocked app wins over every other route. Any error from the check,
        // including one from blockingGet, is swallowed and routing goes on as usual.
        runCatching {
            val update = coreDependencies.getUpdateChecker().checkUpdateStatus().blockingGet()
            if (update == UpdateStatus.FORCED_UPDATE || update == UpdateStatus.APP_BLOCKED) {
                return@fromCallable ForcedUpdateState(update)
            }
        }

        val frontDoor = coreDependencies.getFrontDoorModeRef().get()
        val manifest = coreDependencies.getSessionManager().getAccountManifests().get()
        val secretDoorManager = SecretDoorManager(context, manifest)
        val pinState = App.eventLogger
        val loginState = manifest.unsyncedRecord.localState
        val authFlag = coreDependencies.getAuthenticationFlag().get()

        // True only when the user id, the manifest email and the stored password are all empty.
        val noAccount = TextUtils.isEmpty(App.accountStore.getUserId()) &&
                manifest.settingsRecord.email.isEmpty() &&
                App.dataStore.getPassword().length == 0
        val owningEmail = manifest.settingsRecord.email
        val rewriteEnabled = App.instance.rewriteManager.shouldUseRewrite("CoreAppInit#onFrontDoor")

        // Branches are tested in order and the first match wins: front-door failures, then a PIN
        // reset, then login progress, then account presence. Example: with no front-door failure
        // and no PIN reset, a loginState of EMAIL_SUBMITTED gives AccessCode with the manifest
        // email, even if authFlag is also true.
        var routingDestination: LabeledValue = when {
            frontDoor == FrontDoorActivity.FrontDoorState.NO_STORAGE_PERMISSION -> NoStoragePermissionError
            frontDoor == FrontDoorActivity.FrontDoorState.EXTERNAL_STORAGE_NOT_AVAILABLE -> ExternalStorageUnavailable
            frontDoor == FrontDoorActivity.FrontDoorState.SERVICE_UNAVAILABLE -> ServiceUnavailableFailure
            frontDoor == FrontDoorActivity.FrontDoorState.APP_ROOT_MISSING -> AppRootMissing
            pinState.resettingPin -> PasswordResetSource
            loginState == LoginState.EMAIL_SUBMITTED -> AccessCode(owningEmail)
            authFlag -> LoginEvent(owningEmail)
            loginState != LoginState.VERIFIED -> RedirectTarget
            noAccount -> PasswordSetScreen
            rewriteEnabled -> BlankRedirect
            else -> MainBatchKey
        }
        // A shared-content link in the intent replaces only the main destination, and only while
        // the secret door is off. Example: album_id "a1" with no file_id gives
        // SharedAlbumFailure("a1"); adding file_id "f9" gives SharedMedia("a1", "f9").
        if (routingDestination == MainBatchKey && !secretDoorManager.isEnabled) {
            val albumId = intent.getStringExtra("album_id")
            if (albumId != null) {
                val fileId = intent.getStringExtra("file_id")
                routingDestination = if (fileId == null) {
                    SharedAlbumFailure(albumId)
                } else {
                    SharedMedia(albumId, fileId)
                }
            }
        }
        // Album passwords are cleared only when the secret door is on, no force unlock is active
        // and rewrite is off. The manifest is flushed whenever isAdsAllowed returns true.
        if (AccountPolicy.isAdsAllowed(manifest)) {
            if (secretDoorManager.isEnabled) {
                if (!PrivateActivity.isForceUnlock() && !rewriteEnabled) {
                    App.clearAlbumPasswords()
                }
            }
            manifest.flushChanges()
            ServiceTaskTracker.track(ServiceTask.ACCOUNT_MANIFEST_SYNC)

            // While an update is in progress, the account is fetched asynchronously and its own
            // record is requested. The returned destination does not wait for this.
            if (coreDependencies.getStartupStateProvider().isUpdating()) {
                coreDependencies.getSessionManager().getAccountSingle()
                        .subscribeOn(SchedulerProvider.mainThread())
                        .subscribeBy(onSuccess = {
                            it.getOwnAccountRecord()
                        })
            }
        }
        routingDestination
    }

    fun syncAfterLogin(loginResponse: LoginResponse?): Completable {
        return Completable.fromCallable {
            // Key setup and the startup sequence come first. If handleAuthentication throws, the
            // sync below is skipped and the Completable fails.
            handleAuthentication(loginResponse)
            val manifest = coreDependencies.getSessionManager().getAccountManifests().get()
            val syncer = manifest.changeSetStore
            // Wait for the manifest sync, retrying up to three times on IllegalStateException
            runCatching {
                // Set.contains compares the thrown class exactly, so only a plain
                // IllegalStateException is retried; a subclass is rethrown at once.
                val retryable: Set<Class<out Throwable>> = setOf(IllegalStateException::class.java)
                var error: Throwable = IllegalStateException("Retry function did not complete with result")
                // Example: if attempts 0 and 1 leave serverVersion at 0 and attempt 2 sees a
                // nonzero value, the block returns normally. If all three see 0, the last error is
                // thrown after the loop.
                for (attempt in 0 until 3) {
                    try {
                        syncer?.syncBlocking(5L, TimeUnit.SECONDS)
                        // A server version of 0 after syncing counts as not synced and is fed into
                        // the retry as an IllegalStateException.
                        if (manifest.profileRecord.serverVersion == 0L) {
                            throw IllegalStateException("Account manifest sync failed")
                        }
                    } catch (t: Throwable) {
                        error = t
                        if (!retryable.contains(t.javaClass) || t is ApiException && !t.isServerError) {
                            throw t
                        }
                        continue
                    }
                    return@runCatching
                }
                // Whatever is thrown here ends inside runCatching and is dropped, so a failed sync
                // does not fail the Completable and the steps below still run.
                throw error
            }
            ServiceTaskTracker.track(ServiceTask.ACCOUNT_MANIFEST_SYNC)
            // The email comes from the manifest's default folder, which AccountPolicy creates if
            // it is missing.
            coreDependencies.getSettingsStore()
                    .email = AccountPolicy.getOrCreateDefaultFolder(manifest).email
            // A null response or null vaults leaves the stored vault list untouched.
            loginResponse?.vaults?.let {
                SharingPrefs.setAvailableVaults(it.toSet())
            }
            AnalyticsTracker2.recordAccountProperties(App.instance, loginResponse = loginResponse)
        }
    }

    fun refreshAccountState(): Completable {
        return Completable.fromCallable {
            // The manifest sync finishes before the config fetch is started. The fetch itself is
            // not waited on.
            coreDependencies.accountManifests.manifestV2.sync()
            RxUtils2.subscribeCompletableOnMain(App.requestConfig.fetchConfig())
        }
    }

    fun signupCompletable(
        signupResponse: SignupResponse?,
        username: String?,
        email: String,
        wasInvited: Boolean
    ): Completable {
        return Completable.fromCallable {
            // If authentication handling throws, the Completable fails before any preference below
            // is written.
            handleAuthentication(signupResponse)
            signupResponse?.vaults?.let {
                SharingPrefs.setAvailableVaults(it.toSet())
            }
            AnalyticsTracker2.recordAccountProperties(app, signupResponse)
            AppPreferences2.setPremiumChangeDialogRequired(context, true)
            AppPreferences2.setExportLocationNotificationNeeded(context, true)
            // Example: an invited user whose response has rewrite false skips the import tutorial
            // flag. An invited user with rewrite true, or any uninvited user, gets it.
            if (!wasInvited || signupResponse?.rewrite == true) {
                AppPreferences2.setBoolean(app, "import-tutorial-needed", true)
            }
            // Every signup that reaches this point marks the hub tutorial as finished.
            app.defaultPreferences().edit().apply {
                putBoolean("hub-tutorial-finished", true)
                apply()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun signupComplete(importAlbumId: String?, importItems: Collection<Any>?): Completable {
        return Completable.fromCallable {
            ErrorLogger.debug("onSignupComplete: ${Thread.currentThread().name}")
            coreDependencies.accountManifests.manifestV2.sync()
            RxUtils2.subscribeCompletableOnMain(App.requestConfig.fetchConfig())

            // This second sync, the settings email update and the flush happen asynchronously on
            // the main thread, possibly after the Completable has already completed.
            App.accountStore.accountManifests.manifestV2Single()
                    .doOnSuccess { it.sync() }
                    .subscribeOn(SchedulerProvider.mainThread())
                    .subscribeBy(
                            onError = { ErrorLogger.e(it) },
                            onSuccess = {
                                val manifest = coreDependencies.getSessionManager().getAccountManifests().get()
                                coreDependencies.getSettingsStore()
                                        .email = AccountPolicy.getOrCreateDefaultFolder(manifest).email
                                manifest.flushChanges()
                            })

            // Only the AppFlavor.MORPHEUS brand updates the launcher icon here.
            if (AppBrand.brand() == AppFlavor.MORPHEUS) {
                val manifest = coreDependencies.getSessionManager().getAccountManifests().get()
                SecretDoorManager(context, manifest).updateLauncherIcon(true)
            }
            ServiceTaskTracker.track(ServiceTask.ACCOUNT_MANIFEST_SYNC)
        }
    }

    @SuppressLint("CheckResult")
    fun cryptoInit(): Completable {
        return Completable.fromCallable {
            TraceSection.beginSection("cryptoInitialize")
            // Native crypto libraries are loaded before the account manifest is read. The manifest
            // and morpheusConfig values below are read, but their results are not used.
            Crypto.loadNativeLibraries(context)
            ServiceTaskTracker.track(ServiceTask.CRYPTO)
            TraceSection.endSection("cryptoInitialize")
            coreDependencies.getSessionManager().getAccountManifests().get()
            ServiceTaskTracker.track(ServiceTask.ACCOUNT_MANIFEST_LOAD)
            App.morpheusConfig
            // The flag becomes true only when a key manager exists and reports an authentication
            // failure; without a key manager it is false. frontDoorRoute turns a true flag into
            // LoginEvent.
            coreDependencies.getAuthenticationFlag()
                    .getAndSet(coreDependencies.getKeyManagerOrNull()?.hasAuthenticationFailure() == true)
            runStartupSequence()
        }
    }

    fun paymentsInit(): Completable {
        return Completable.fromCallable {
            AnalyticsTracker2.recordAccountStats(
                    App.analytics,
                    context,
                    coreDependencies.accountManifests.manifestV3Single())
            // Records the notification permission state whenever ForegroundTracker calls
            // onForeground on this listener.
            ForegroundTracker.addListener(object : ForegroundTracker.ForegroundListener {
                override val id: String = "onSplashLoggedIn"

                override fun onForeground() {
                    AnalyticsTracker2.recordNotificationPermission(App.analytics, context)
                }
            })
            coreDependencies.getKeyManagerOrNull()?.initializeFromStorage()
            ServiceTaskTracker.track(ServiceTask.KEY_MANAGER)
            // Purchases are validated only for a verified manifest. Errors are replaced by an
            // empty stream, so a billing failure ends the stream quietly.
            if (coreDependencies.accountManifests.manifestV2.isVerified) {
                TraceSection.beginSection("loadPaymentManager")
                ErrorLogger.debug("Getting existing purchases and validating state")
                coreDependencies.getPurchaseManager()
                        .observePurchases(coreDependencies.getBillingManager())
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.mainThread())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe()
                ServiceTaskTracker.track(ServiceTask.UPDATE_PAYMENTS)
                TraceSection.endSection("loadPaymentManager")
            }
        }
    }

    /**
     * Deletes leftover "import_" files from the import directory.
     */
    @SuppressLint("CheckResult")
    fun clearImportCache() {
        // If listFiles returns null or throws, the result becomes an empty array, so the per-file
        // loop below still runs and simply does nothing.
        Observable.fromCallable {
            runCatching {
                coreDependencies.getImportDirectory().listFiles()
            }.getOrNull() ?: arrayOf<File>()
        }
                .subscribeOn(SchedulerProvider.io())
                .subscribeBy(onNext = { files ->
                    files.forEach { file ->
                        runCatching {
                            // Each file is handled in its own runCatching, so one failure does not
                            // stop the rest. Example: "import_42.jpg" is deleted, "cache.db" is
                            // kept, and directories are skipped.
                            if (file.exists() && file.canWrite() && file.isFile) {
                                val segment = Uri.fromFile(file).lastPathSegment
                                if (segment != null && segment.startsWith("import_")) {
                                    file.delete()
                                }
                            }
                        }
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun installDebugLogListener() {
        // Events are written to the local logs database only if DebugFlags.enabled() is true when
        // this method runs.
        if (DebugFlags.enabled()) {
            coreDependencies.getAnalyticsTracker()
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribeBy(onNext = { log ->
                        val dbHelper = LogsDatabaseHelper(App.instance)
                        val mapAdapter = Moshi.Builder().build()
                                .adapter<Map<String, Any?>>(
                                        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
                        val values = ContentValues()
                        values.put("event_name", log.first)
                        try {
                            // If the properties cannot be serialized, the row keeps only the event
                            // name.
                            values.put("props", mapAdapter.toJson(log.second))
                        } catch (jdbe: Exception) {
                            // the event properties cannot be written into the database, ignore them and write only the event name
                        }
                        try {
                            // A new helper is opened for each event and closed in the finally
                            // block, so it is released even when insert throws.
                            dbHelper.writableDatabase?.insert("logs", null, values)
                        } finally {
                            dbHelper.close()
                        }
                    })
        }
    }

    @SuppressLint("CheckResult")
    fun handleAuthentication(authentication: RetentionExperimentSource?) {
        val analytics = App.analytics
        val accountSingle = coreDependencies.getSessionManager().getAccountSingle()

        try {
            // The key manager is initialized or generated before the authentication flag is
            // cleared. The startup sequence then runs again.
            coreDependencies.getKeyManagerOrNull()?.initializeOrGenerate()
            coreDependencies.getAuthenticationFlag().getAndSet(false)
            ServiceTaskTracker.track(ServiceTask.KEY_MANAGER)
            runStartupSequence()
            analytics.trackEvent(AnalyticsEvents.AUTHENTICATION_COMPLETE)

            accountSingle
                    .subscribeOn(SchedulerProvider.mainThread())
                    .subscribeBy(onSuccess = {
                        synchronized(it.lock) {
                            // Inside the account lock, endUpdate sits in a finally block, so the
                            // update is closed even if getOwnAccountRecord throws. The flush
                            // happens after the lock is released.
                            it.beginUpdate(true, 10002)
                            try {
                                it.getOwnAccountRecord()
                            } finally {
                                it.endUpdate(null)
                            }
                        }
                        it.flushChanges()
                    })
        } catch (isx: IllegalStateException) {
            // Each handled failure type syncs the manifest and then rethrows, so the caller's
            // Completable still fails. API errors also log their status code, and
            // AuthenticationRequiredException logs a wrong-account event. Other exception types
            // propagate without a sync.
            coreDependencies.getSessionManager().getAccountManifests().get().sync()
            throw isx
        } catch (ae: ApiException) {
            analytics.trackEventWithParams(AnalyticsEvents.SYS_API_ERROR, "code" to ae.statusCode)
            coreDependencies.getSessionManager().getAccountManifests().get().sync()
            throw ae
        } catch (ce: AuthenticationRequiredException) {
            analytics.trackEvent(AnalyticsEvents.sysWrongAccount)
            coreDependencies.getSessionManager().getAccountManifests().get().sync()
            throw ce
        }
    }
}
