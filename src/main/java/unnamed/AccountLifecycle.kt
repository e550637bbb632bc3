/*
 * Runs the app's account lifecycle steps (app start, login, signup, splash, front door and
 * post-signup import) as Rx Completables and Singles that do their work only when subscribed. Most
 * steps read the account manifest with blockingGet, so they block whichever thread subscribes. The
 * web socket kept in legacyDependencies.webSocket is the shared state: restartWebSocket drops it
 * and maybeStartSync reopens it, both holding this object's lock. Login and signup call
 * bootstrapMigration first and then clear the media manifests before any other work. Many inner
 * subscriptions are fire-and-forget, so the returned Completable can finish before they do.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.getkeepsafe.core.android.api.ApiException
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import com.getkeepsafe.core.jvm.crypto.AuthenticationRequiredException
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

class AccountLifecycle(
    private val context: Context,
    private val coreDependencies: AppKeyManagerHub,
    private val legacyDependencies: ServiceContainer
) {
    @SuppressLint("CheckResult")
    @Synchronized
    private fun restartWebSocket() {
        if (legacyDependencies.webSocket != null) {
            legacyDependencies.webSocket!!.cancel()
            legacyDependencies.webSocket = null
        }

        // A failed manifest load is only logged at debug level, so the socket stays closed until
        // the next restart.
        coreDependencies.accountManifests.manifest().subscribeOn(SchedulerProvider.backgroundScheduler()).subscribeBy(
            onError = Logger.errorLogger::debug,
            onSuccess = {
                maybeStartSync(it)
            }
        )
    }

    /**
     * Opens a socket only when the account has a verified email and an auth token; any socket set
     * meanwhile by another restart is cancelled first so just one stays open. The auth comes from
     * a fresh blocking manifest read, not from the passed manifest.
     */
    @Synchronized
    private fun maybeStartSync(manifest: AccountManager) {
        if (AccountPolicy.hasVerifiedEmail(manifest) && manifest.unsyncedRecord.authToken != null) {
            legacyDependencies.webSocket?.cancel()
            legacyDependencies.webSocket = WebSocketConnector.connect(
                App.httpClient,
                coreDependencies.accountManifests.manifest().blockingGet().createAccountAuth(),
                ChannelsWebSocketListener(coreDependencies.accountManifests, legacyDependencies.keyStore),
                ServerUrlConfig.getSocketUrl(context, DebugFlags.environment())
            )
        }
    }

    /**
     * Yields true only when every earlier branch falls through: flag on, default folder and email
     * record unverified, not confirmed, last shown at least a day ago, at most 20 views, BASIC
     * tier, no import in the last 14 days, and over 10 blob records.
     */
    fun checkVerifyEmail(manifest: AccountManager): Single<Boolean> = Single.fromCallable<Boolean> {
        if (!App.featureConfig.getBooleanFlag("verify-email-required", false)) {
            false
        } else if (AccountPolicy.getOrCreateDefaultFolder(manifest).isVerified) {
            false
        } else if (context.getSharedPreferences("VerifyEmailInterstitialActivity", Context.MODE_PRIVATE)
                .getBoolean("key_has_confirmed_email", false)
        ) {
            false
        } else if (manifest.settingsRecord.email.isNotEmpty() && manifest.findRecordByEmail(manifest.settingsRecord.email)?.isVerified == true) {
            false
        } else if (System.currentTimeMillis() - context.getSharedPreferences(
                "VerifyEmailInterstitialActivity",
                Context.MODE_PRIVATE
            ).getLong("key_last_shown_timestamp", 0L) < TimeUnit.DAYS.toMillis(1)
        ) {
            false
        } else if (context.getSharedPreferences("VerifyEmailInterstitialActivity", Context.MODE_PRIVATE)
                .getInt("key_interstitial_view_count", 0) > 20
        ) {
            false
        } else if (manifest.profileRecord.accountStatus2 != AccountTier.BASIC) {
            false
        } else {
            val importTimestamp = AppPreferences2.getPreferences(context).getLong("last-import-time", 0L)
            // 0 means no import recorded; otherwise an import made 13 days ago returns false and
            // one made 15 days ago falls through to the record count.
            if (importTimestamp != 0L && (System.currentTimeMillis() - importTimestamp) < TimeUnit.DAYS.toMillis(14)) {
                false
            } else {
                // Strictly more than 10 records: exactly 10 gives false.
                AppPreferences2.getNumTotalBlobRecordsPrimaryManifest(context) > 10
            }
        }
    }

    /**
     * For the three caught exception types, the account manifest is synced synchronously and the
     * exception is rethrown, so the calling Completable fails; other exception types skip the
     * sync.
     */
    private fun clearMediaManifests() {
        try {
            legacyDependencies.keyStore.clearCache()
            Logger.errorLogger.info("Clearing media manifests")
            legacyDependencies.manifestSource.clear()
        } catch (e: IllegalStateException) {
            coreDependencies.accountManifests.manifest().blockingGet().sync()
            throw e
        } catch (e: ApiException) {
            App.appConfig.track(AnalyticsEvents.sysAccountApiError, "code" to e.statusCode)
            coreDependencies.accountManifests.manifest().blockingGet().sync()
            throw e
        } catch (e: AuthenticationRequiredException) {
            App.appConfig.trackEvent(AnalyticsEvents.sysWrongAccount)
            coreDependencies.accountManifests.manifest().blockingGet().sync()
            throw e
        }
    }

    /**
     * Import/export processing starts only when the Completable is subscribed, not when it is
     * created.
     */
    fun appCreate(): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onAppCreate: ${Thread.currentThread().name}")
        ImportExportService.startProcessing(context)
    }

    fun appCreateWithStorage(): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onAppCreateWithStorage: ${Thread.currentThread().name}")
    }

    fun commonLogin(loginResponse: LoginResponse?): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onCommonLogin: ${Thread.currentThread().name}, $loginResponse")
        legacyDependencies.accountSetup.bootstrapMigration(AuthEntryPoint.COMMON_LOGIN)
    }

    @SuppressLint("RestrictedApi")
    fun frontDoorState(intent: Intent): Single<LabeledValue> = Single.fromCallable<LabeledValue> {
        Logger.errorLogger.debug("onFrontDoor: ${Thread.currentThread().name}")
        val manifest = coreDependencies.accountManifests.manifest().blockingGet()
        val hasVerifiedEmail = AccountPolicy.hasVerifiedEmail(manifest)
        val requiresVerifyEmail = hasVerifiedEmail && checkVerifyEmail(manifest).blockingGet()
        if (hasVerifiedEmail) {
            // External files are imported as a side effect of computing the state, before the
            // migration check.
            legacyDependencies.settings.importExternalFiles()
        }
        val migrationRequired = legacyDependencies.migrationRunner.shouldBlockMigration()
        when {
            requiresVerifyEmail -> VerifyEmailDestination
            migrationRequired && hasVerifiedEmail -> BlockingMigrationTarget
            else -> NoRedirect
        }
    }

    /**
     * If clearing the manifests throws, importExternalFiles is skipped and the Completable errors.
     */
    fun login(loginResponse: LoginResponse?): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onLogin: ${Thread.currentThread().name}, $loginResponse")
        legacyDependencies.accountSetup.bootstrapMigration(AuthEntryPoint.LOGIN)

        // Clear any old media manifest data.
        clearMediaManifests()

        legacyDependencies.settings.importExternalFiles()
    }

    /**
     * The socket restart and the default-manifest sync both run asynchronously, so completion does
     * not mean the sync has finished.
     */
    fun loginComplete(): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onLoginComplete: ${Thread.currentThread().name}")

        // Reconnect websocket.
        restartWebSocket()

        legacyDependencies.keyStore.getDefaultManifest().subscribeOn(SchedulerProvider.syncScheduler()).subscribeBy(
            onError = {
                Logger.errorLogger.error(it, "Error syncing after login")
            },
            onSuccess = {
                it.sync()
            }
        )
    }

    @SuppressLint("CheckResult")
    fun signup(
        signupResponse: SignupResponse?,
        username: String?,
        email: String,
        wasInvited: Boolean
    ): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onSignup: ${Thread.currentThread().name}, $signupResponse")

        legacyDependencies.accountSetup.bootstrapMigration(AuthEntryPoint.SIGNUP)
        // Clear any old media manifest data.
        clearMediaManifests()

        // The tracking id is read after the manifests are cleared; a null id later makes
        // configureSpecialAlbums set null owners and makes saveSignupManifest skip.
        val accountId = (coreDependencies.accountManifests.manifest().blockingGet()).unsyncedRecord
            .trackingId

        App.session.keyStore.getDefaultManifest().subscribeOn(SchedulerProvider.syncScheduler()).subscribeBy(
            onError = {
                Logger.errorLogger.error(it, "Error signing up")
            },
            onSuccess = {
                configureSpecialAlbums(accountId, it)
            }
        )

        // Each vault id stored by splashLoggedIn is registered with the new account; these
        // subscriptions set no scheduler.
        SharingPrefs.getAvailableVaults().forEach {
            App.session.keyStore.getManifestById(it).subscribeBy(
                onError = {
                    Logger.errorLogger.error(it, "Error signing up")
                },
                onSuccess = {
                    saveSignupManifest(accountId, username, email, it)
                }
            )
        }
    }

    /**
     * Returns without change when accountId is null. Otherwise it registers the vault inside a
     * beginUpdate/endUpdate bracket under the manifest lock, and finally guarantees endUpdate runs
     * even if registration throws.
     */
    private fun saveSignupManifest(
        accountId: String?,
        username: String?,
        email: String,
        it: MediaManifest
    ) {
        val ownerId = accountId ?: return
        synchronized(it.lock) {
            it.beginUpdate(true, 10025)
            try {
                VaultShareHelper.registerVault(it, ownerId, username, email)
            } finally {
                it.endUpdate(null)
            }
        }
    }

    /**
     * Only ImageSource items become tasks, and every one of them needs a non-null importAlbumId or
     * the !! throws. A null collection queues nothing; an empty one still calls enqueueTasks with
     * an empty list.
     */
    fun importItems(importAlbumId: String?, importItems: Collection<Any>?): Completable =
        Completable.fromCallable {
            Logger.errorLogger.debug("onSignupComplete: ${Thread.currentThread().name}")
            restartWebSocket()
            importItems?.let {
                // Queue a task for each importable item.
                importItems.filterIsInstance<ImageSource>()
                    .map { ImportUriTask(ManifestId.PRIMARY.id, importAlbumId!!, Uri.fromFile(it.file)) }
                    .let { ImportExportService.enqueueTasks(it) }
            }
        }

    fun splash(): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onSplash: ${Thread.currentThread().name}")
    }

    @SuppressLint("CheckResult")
    fun splashLoggedIn(): Completable = Completable.fromCallable {
        Logger.errorLogger.debug("onSplashLoggedIn: ${Thread.currentThread().name}")
        // The blocking get forces the primary manifest to load before any of the observers below
        // attach.
        val keyManifestObservable = legacyDependencies.keyStore.getManifestAsync(ManifestId.PRIMARY)
        // Trigger loading the media manifest eagerly.
        keyManifestObservable.blockingGet()
        ServiceTaskTracker.track(ServiceTask.MEDIA_MANIFEST_LOAD)

        (coreDependencies.accountManifests.manifest().blockingGet()).profileRecord

        TraceSection.beginSection("registerSpaceSaver")
        // The space saver and media stats are registered only for brands with static manifests.
        if (AppBrand.brand.hasStaticManifests()) {
            SpaceSaver.observeSpaceSave(keyManifestObservable)
            ServiceTaskTracker.track(ServiceTask.MANIFEST_SPACE_SAVER)
            UserPropertiesRecorder.recordMediaStats(App.appConfig, keyManifestObservable)
        }
        TraceSection.endSection("registerSpaceSaver")

        // Adjust sync policies based on network connectivity.
        TraceSection.beginSection("syncPolicies")
        // distinctUntilChanged passes the first status and then only changes, so the socket
        // restarts once at startup if backup is allowed and again on each regain.
        coreDependencies.fileUploadManager.statusFlowable()
            .map(isQueued)
            .distinctUntilChanged()
            .subscribeOn(SchedulerProvider.backgroundScheduler())
            .observeOn(SchedulerProvider.backgroundScheduler())
            .subscribeBy(onNext = {
                if (it) {
                    Logger.errorLogger.debug("Regained connection, restarting web socket")
                    restartWebSocket()
                } else {
                    Logger.errorLogger.debug("Connection lost, disconnected socket")
                }
            })

        // When the private cloud becomes allowed, the primary and fake manifests are synced
        // independently; a failure in one does not stop the other.
        coreDependencies.fileUploadManager.statusFlowable()
            .map(isPendingSync)
            .distinctUntilChanged()
            .subscribeOn(SchedulerProvider.backgroundScheduler())
            .observeOn(SchedulerProvider.backgroundScheduler())
            .subscribeBy(onNext = {
                if (it) {
                    Logger.errorLogger.debug("Regained connection, sync primary manifest")
                    App.session.keyStore.getManifestById(ManifestId.PRIMARY.id)
                        .subscribeOn(SchedulerProvider.backgroundScheduler())
                        .subscribeBy(onSuccess = {
                            it.sync()
                        })
                    App.session.keyStore.getManifestById(ManifestId.FAKE.id)
                        .subscribeOn(SchedulerProvider.backgroundScheduler())
                        .subscribeBy(onSuccess = {
                            it.sync()
                        })
                } else {
                    Logger.errorLogger.debug("Connection lost, cannot sync manifest")
                }
            })
        ServiceTaskTracker.track(ServiceTask.MANIFEST_SYNC_POLICY)
        TraceSection.endSection("syncPolicies")

        TraceSection.beginSection("observeQuota")
        legacyDependencies.manifestSource.clear()
        ServiceTaskTracker.track(ServiceTask.MANIFEST_QUOTA_WATCHER)
        TraceSection.endSection("observeQuota")

        // Track what vaults we are a part of.
        App.session.sharedVaultApi
            .listVaults()
            .subscribeObservable({
                // The vault list is saved as a set and later read by signup to register each
                // vault.
                SharingPrefs.setAvailableVaults(it.toSet(), context)
            })
    }

    /**
     * Sets the owner of the MAIN and TRASH folders to accountId, creates any missing brand special
     * albums inside an update bracket, then orders them by their position in the brand list. For
     * example, album ids [a, b, c] get orders 0, 1 and 2. flushChanges writes all this at the end.
     */
    private fun configureSpecialAlbums(accountId: String?, v: MediaManifest) {
        v.recordsObservable.ofType(FolderRecord::class.java)
            .filter { it.id == FolderType.MAIN.id || it.id == FolderType.TRASH.id }
            .forEach { it.owner = accountId }
        synchronized(v.lock) {
            v.beginUpdate(true, 10023)
            try {
                AppBrand.brand.specialAlbums().forEach {
                    v.getOrCreateAlbum(it)
                }
            } finally {
                v.endUpdate(null)
            }
        }
        val albumIds = AppBrand.brand.specialAlbums().map { it.id }.toTypedArray()
        v.recordsObservable.ofType(FolderRecord::class.java)
            .filter { it.id in albumIds }
            .filter { albumIds.indexOf(it.id) > -1 }
            .forEach { it.order = albumIds.indexOf(it.id).toLong() }
        v.flushChanges()
    }

    companion object {
        /**
         * Map each network status to a Boolean for the two connectivity observers in
         * splashLoggedIn.
         */
        private val isPendingSync = { it: BackupNetworkMonitor.NetworkStatus -> it.isPrivateCloudAllowed() }
        private val isQueued = { it: BackupNetworkMonitor.NetworkStatus -> it.isBackupAllowed }
    }
}
