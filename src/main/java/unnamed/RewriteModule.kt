/*
 * Holds the rewrite app's services as lazily built singletons and wires each one to the others it
 * needs. Each public getter reads a private Lazy. That Lazy's initializer calls a companion
 * factory or a private builder and passes the module in, and the factory reads further getters. So
 * the first read of one service builds its whole dependency chain in that order, and later reads
 * return the same instance. The shared inputs are the context, the core hub's account manifests,
 * network helper and work manager, and the App-wide config and HTTP client. registerLifecycle is
 * the one step that outside code must call, and only its first call has any effect.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.work.WorkManager
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.couchbase.lite.URLEndpoint
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.paywall.PaywallManager
import com.galtetor.core.rewrite.importexport.ImportExportController
import io.reactivex.Observable
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.WebSocket

/**
 * Constructing the module creates no service, because each one is created when its property is
 * first read. The order of the declarations below therefore does not matter. The factories must
 * not depend on each other in a cycle, because a lazy initializer that reached back to its own
 * property before it finished would run again.
 */
class RewriteModule(val context: Context, val core: AppKeyManagerHub) {

    /**
     * Built from the context alone, so it can start any chain. mediaMetaStore, albumRepository and
     * notificationHelper all get this one instance, and sharedItemsCounter queries it once per
     * shared album.
     */
    private val sharingRepositoryLazy = lazy { createSharingRepository(this) }
    val sharingRepository: SharingRepository get() = sharingRepositoryLazy.value
    /**
     * Needs sharingRepository and the manifest, which is read once when the store is created.
     * debugSettings, albumRepository and spaceSaverManager all receive this same store.
     */
    private val mediaMetaStoreLazy = lazy { createMediaMetaStore(this) }
    val mediaMetaStore: MediaMetaStore get() = mediaMetaStoreLazy.value
    /**
     * Built from mediaMetaStore, sharingRepository, the manifest and the core network helper. It
     * is the most widely shared dependency here: the sync, import, space-saver, lock, backup,
     * cleanup and support services below all get this instance.
     */
    private val albumRepositoryLazy = lazy { createAlbumRepository(this) }
    val albumRepository: AlbumRepository4 get() = albumRepositoryLazy.value
    /**
     * Filled by createCoreRepository. The first read therefore also creates mediaMetaStore and
     * parses the server URL. A malformed URL string makes URI throw at that first read, not when
     * the module is constructed.
     */
    private val debugSettingsLazy = lazy { createTransferHandler(this) }
    val debugSettings: DebugSettings get() = debugSettingsLazy.value
    /**
     * Both databases are created with no arguments. browserStore and browserImageCache chain onto
     * browserDatabase, and fileSyncController chains onto syncDatabase.
     */
    private val browserDatabaseLazy = lazy { createBrowserDatabase() }
    val browserDatabase: BrowserDatabase get() = browserDatabaseLazy.value
    private val browserStoreLazy = lazy { createCouchbaseBrowserStore(this) }
    val browserStore: BrowserStore get() = browserStoreLazy.value
    private val browserImageCacheLazy = lazy { createBrowserImageCache(this) }
    val browserImageCache: BrowserImageCache get() = browserImageCacheLazy.value
    private val syncDatabaseLazy = lazy { createSyncDatabase() }
    val syncDatabase: SyncDatabase get() = syncDatabaseLazy.value
    private val fileSyncControllerLazy = lazy { createFileSyncController(this) }
    val fileSyncController: FileSyncController get() = fileSyncControllerLazy.value
    private val fileServiceClientLazy = lazy { createFileServiceClient(this) }
    /**
     * Built from the same three arguments as fileServiceClient but held in its own Lazy, so the
     * two getters return two distinct client objects. Each factory calls createAccountAuth
     * separately.
     */
    private val mediaFileServiceClientLazy = lazy { createMediaFileServiceClient(this) }
    val fileServiceClient: FileServiceClient get() = fileServiceClientLazy.value
    val mediaFileServiceClient: FileServiceClient get() = mediaFileServiceClientLazy.value
    /**
     * Reading this runs createTransferUtility, which sets up credentials, region and endpoint.
     * Nothing is built until that first read.
     */
    private val s3TransferUtilityLazy = lazy { createTransferUtilityProvider(this) }
    /**
     * Built by the instance method createWorkSync rather than a companion factory. Its
     * construction pulls in albumRepository, fileSyncController and fileServiceClient.
     */
    private val mediaDownloadManagerLazy = lazy { createWorkSync() }
    val s3TransferUtility: TransferUtility get() = s3TransferUtilityLazy.value
    val mediaDownloadManager: MediaSyncManager get() = mediaDownloadManagerLazy.value

    /**
     * mediaImportSource needs importExportController, which in turn needs albumRepository and
     * analyticsStorage. Reading the import source first therefore also builds the import-export
     * task store and its database setup.
     */
    private val mediaImportSourceLazy = lazy { createMediaImportSource(this) }
    private val importExportControllerLazy = lazy { createImportExportController(this) }

    val mediaImportSource: MediaImportSource get() = mediaImportSourceLazy.value
    val importExportController: ImportExportController get() = importExportControllerLazy.value

    /**
     * Reads mediaDownloadManager and spaceSaverStore. backupSyncManager and supportTicketBuilder
     * reuse this instance.
     */
    private val quotaReconcilerLazy = lazy { createQuotaReconciler(this) }
    val quotaReconciler: QuotaReconciler get() = quotaReconcilerLazy.value

    /**
     * breakinDatabase feeds breakinRepository. The repository and core.filesDir together feed the
     * photo capturer, which is exposed as captureCallbacks.
     */
    private val breakinDatabaseLazy = lazy { createBreakinDatabase() }
    val breakinDatabase: BreakinDatabase get() = breakinDatabaseLazy.value
    private val breakinRepositoryLazy = lazy { createBreakinRepository(this) }
    val breakinRepository: BreakinRepository get() = breakinRepositoryLazy.value
    private val captureCallbacksLazy = lazy { createBreakinPhotoCapturer(this) }
    val captureCallbacks: CaptureScreen.CaptureCallbacks get() = captureCallbacksLazy.value

    /**
     * The space-saver chain runs from meta db to store to manager. The DowngradeManager held in
     * downgradeTracker needs the manager plus albumRepository and mediaDownloadManager, so its
     * first read builds all of them.
     */
    private val spaceSaverMetaDbLazy = lazy { createSpaceSaverMetaDb() }
    private val spaceSaverStoreLazy = lazy { createSpaceSaverMetaStore(this) }
    private val spaceSaverManagerLazy = lazy { createSpaceSaverManager(this) }
    private val downgradeTracker = lazy { createSpaceSaverDowngradeManager(this) }

    val spaceSaverMetaDb: SpaceSaverMetaDb get() = spaceSaverMetaDbLazy.value
    val spaceSaverStore: SpaceSaverStore get() = spaceSaverStoreLazy.value
    val spaceSaverManager: SpaceSaverManager get() = spaceSaverManagerLazy.value
    val downgradeManager: DowngradeManager get() = downgradeTracker.value

    /**
     * upsellDowngrader needs downgradeManager. emailVerificationManager needs upsellDowngrader,
     * and offerManager needs emailVerificationManager. Reading offerManager first therefore builds
     * the whole space-saver and downgrade chain.
     */
    private val accountUploader = lazy { createUpsellDowngrader(this) }
    val upsellDowngrader: UpsellDowngrader get() = accountUploader.value

    private val albumLockManagerLazy = lazy { createAlbumLockManager(this) }
    val albumLockManager: AlbumLockManager get() = albumLockManagerLazy.value

    /**
     * analyticsStorage is filled by createImportExportTaskStore, which needs importExportDbSetup
     * and albumRepository. importExportController receives this store.
     */
    private val importExportDbSetupLazy = lazy { createImportExportDbSetup() }
    val importExportDbSetup: ImportExportDbSetup get() = importExportDbSetupLazy.value
    private val analyticsStorageLazy = lazy { createImportExportTaskStore(this) }
    val analyticsStorage: AnalyticsStorage get() = analyticsStorageLazy.value
    /**
     * Comes from createUploadClient, which reads debugSettings and mediaDownloadManager when it
     * runs.
     */
    private val cleanupManagerLazy = lazy { createCleanupManager(this) }
    val cleanupManager: CleanupManager get() = cleanupManagerLazy.value

    /**
     * supportTicketBuilder reads quotaReconciler, spaceSaverStore, mediaDownloadManager and the
     * core upload manager when it is built.
     */
    private val supportTicketBuilderLazy = lazy { createSupportTicketBuilder(this) }
    private val playstoreRatingEligibilityLazy = lazy { createPlaystoreRatingEligibility(this) }
    private val preferenceStoreLazy = lazy { createPreferenceStore(this) }
    private val offerManagerLazy = lazy { createOfferManager(this) }
    val supportTicketBuilder: SupportTicketBuilder get() = supportTicketBuilderLazy.value
    val playstoreRatingEligibility: PlaystoreRatingEligibility get() = playstoreRatingEligibilityLazy.value
    val preferenceStore: PreferenceStore get() = preferenceStoreLazy.value
    val offerManager: OfferManager get() = offerManagerLazy.value

    private val appThemeManagerLazy = lazy { createAppThemeManager(this) }
    val appThemeManager: AppThemeManager get() = appThemeManagerLazy.value
    /** The appearance settings under the names the screens read them by. */
    val appearance: AppThemeManager get() = appThemeManager
    /**
     * themeSettings(), appearance and appThemeManager all resolve to the one instance held by
     * appThemeManagerLazy. Pointing any of them at a new Lazy would give callers different
     * instances.
     */
    fun themeSettings(): AppThemeManager = appThemeManager
    private val appLockManagerLazy = lazy { createAppLockManager(this) }
    val appLockManager: AppLockManager get() = appLockManagerLazy.value
    /**
     * Built from the context's connectivity manager and the core upload manager. backupSyncManager
     * gets this same instance.
     */
    private val connectivityObserverLazy = lazy { createConnectivityObserver(this) }
    val connectivityObserver: ConnectivityObserver get() = connectivityObserverLazy.value
    /** The device's network state, which the migration and sync work waits on. */
    private val networkMonitorLazy = lazy { NetworkMonitor(context) }
    val networkMonitor: NetworkMonitor get() = networkMonitorLazy.value
    /**
     * Kotlin allows a function to share a property's name. Both return the single monitor built
     * from the context.
     */
    fun networkMonitor() = networkMonitor
    /** The real vault's shared albums, and whether any of them has new content, for the settings screen. */
    fun sharedItemsCounter(): Observable<Pair<Int, Boolean>> =
        albumRepository.observeAlbums(DecoyMode.REAL).map { albums ->
            val shared = albums.filter { it.isShared }
            // Each emitted album list maps to a pair: the count of shared albums, and whether any
            // shared album has the new-content flag. any stops at the first flagged album, and an
            // empty or all-unshared list gives (0, false). Example: three albums, two shared, with
            // the second shared one flagged, give (2, true) after two hasFlag calls.
            shared.size to shared.any { sharingRepository.hasFlag(SharingFlagNewAlbumContent, it.id) }
        }
    /**
     * Needs albumRepository, mediaDownloadManager, quotaReconciler, connectivityObserver and
     * spaceSaverManager, so its first read builds all of those that do not exist yet.
     */
    private val backupSyncManagerLazy = lazy { createBackupSyncManager(this) }
    val backupSyncManager: BackupSyncManager get() = backupSyncManagerLazy.value
    private val emailVerificationManagerLazy = lazy { createEmailVerificationManager(this) }
    val emailVerificationManager: EmailVerificationManager get() = emailVerificationManagerLazy.value
    /**
     * appLockManager, accountPinSync and onboardingFlow all share this one instance.
     */
    private val lockPreferencesLazy = lazy { createLockPreferences(this) }
    val lockPreferences: LockPreferences get() = lockPreferencesLazy.value
    private val lockStyleRepositoryLazy = lazy { createLockStyleRepository(this) }
    val lockStyleRepository: LockStyleRepository get() = lockStyleRepositoryLazy.value
    /**
     * accountPinActions is built with its own account auth and the current debug flags.
     * accountPinSync wraps it together with lockPreferences.
     */
    private val accountPinActionsLazy = lazy { createAccountPinActions(this) }
    val accountPinActions: AccountPinActions get() = accountPinActionsLazy.value
    private val accountPinSyncLazy = lazy { createAccountPinSync(this) }
    val accountPinSync: AccountPinSync get() = accountPinSyncLazy.value

    /**
     * tooltipManager and marketingFeatureAnnouncements are both passed on to onboardingFlow.
     */
    private val tooltipManagerLazy = lazy { createTooltipManager(this) }
    val tooltipManager: TooltipManager get() = tooltipManagerLazy.value
    private val marketingFeatureAnnouncementsLazy = lazy { createMarketingFeatureAnnouncements(this) }
    val marketingFeatureAnnouncements: MarketingFeatureAnnouncements get() = marketingFeatureAnnouncementsLazy.value
    private val labsManagerLazy = lazy { createLabsManager(this) }
    val labsManager: LabsManager get() = labsManagerLazy.value
    private val sharingApiLazy = lazy { createSharingApi(this) }
    val sharingApi: SharingApi get() = sharingApiLazy.value
    private val notificationHelperLazy = lazy { createNotificationHelper(this) }
    val notificationHelper: NotificationHelper get() = notificationHelperLazy.value
    private val toastHelperLazy = lazy { createToastHelper(this) }
    val toastHelper: ToastHelper get() = toastHelperLazy.value
    private val emailDomainMatcherLazy = lazy { createEmailDomainMatcher() }
    val emailDomainMatcher: EmailDomainMatcher get() = emailDomainMatcherLazy.value
    private val shortcutHelperLazy = lazy { createShortcutHelper(this) }
    val shortcutHelper: ShortcutHelper get() = shortcutHelperLazy.value
    /**
     * The trial manager is held in offlineSync. paywallManager, held in paywallHost, reads it, so
     * the paywall manager's first read also creates the trial manager.
     */
    private val offlineSync = lazy { createPaywallTrialManager(this) }
    val paywallTrialManager: PaywallTrialManager get() = offlineSync.value
    /**
     * Unlike the other Lazy fields, this one is public, so outside code can check isInitialized()
     * without forcing creation. registerLifecycle forces it.
     */
    val activityCallbacks = lazy { createPaywallActivityTracker() }
    val paywallActivityTracker: PaywallActivityTracker get() = activityCallbacks.value
    private val paywallHost = lazy { createPaywallManager(this) }
    val paywallManager: PaywallManager get() = paywallHost.value
    /**
     * Needs preferenceStore, marketingFeatureAnnouncements, tooltipManager, appThemeManager,
     * paywallManager, appLockManager and lockPreferences. Its first read creates all of them and
     * their own chains.
     */
    private val onboardingFlowLazy = lazy { createOnboardingFlow(this) }
    val onboardingFlow: OnboardingConfiguration get() = onboardingFlowLazy.value
    /** The rewrite album screen in front, for device imports and their deletion requests. */
    val mediaObserver: MediaObserver by lazy { MediaObserver() }
    /**
     * Another name for mediaObserver that returns the same instance. The by lazy delegate creates
     * it on the first read of either name.
     */
    val resultRouter: MediaObserver get() = mediaObserver

    /**
     * Guards registerLifecycle so the tracker is registered at most once for the module's
     * lifetime.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Nullable and mutable. Nothing in this class assigns, reads or closes it.
     */
    var webSocket: WebSocket? = null

    /**
     * compareAndSet checks and flips the flag in one atomic step, so repeated or concurrent calls
     * register the paywall tracker only once. Any later call does nothing, even one that passes a
     * different Application.
     */
    fun registerLifecycle(application: Application) {
        if (initialized.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(paywallActivityTracker)
        }
    }

    /**
     * Both file service clients are built through here from a host URL, a request signer and an
     * HTTP client.
     */
    private fun createGateway(host: String, signer: RequestSigner, httpClient: OkHttpClient): FileServiceClient {
        return FileServiceClient(host, signer, httpClient)
    }

    /**
     * Builds the object behind debugSettings. It reads the Couchbase URL for the current debug
     * flags, wraps it as a Couchbase Lite URLEndpoint, and builds a BackupReplicationFilter keyed
     * by the owner id taken from the account manifest.
     */
    private fun createCoreRepository(): DebugSettings {
        val couchbaseUrl = ServerUrlConfig.getCouchbaseUrl(context, DebugFlags.current())
        val endpoint = URLEndpoint(URI(couchbaseUrl))
        val filter = BackupReplicationFilter(context, mediaMetaStore, AccountPolicy.getCouchbaseOwnerId(context, core.accountManifests.manifest()))
        return DebugSettings(context, mediaMetaStore, endpoint, filter, core.fileUploadManager, App.appConfig)
    }

    /**
     * Creates a CloudApiClient with a new account auth. It then passes that client to
     * MediaSyncManager along with the album, sync and file service dependencies and the core
     * upload and work managers. Reading those dependencies builds any of them that do not exist
     * yet.
     */
    private fun createWorkSync(): MediaSyncManager {
        val cloudApiClient = CloudApiClient(App.httpClient, core.accountManifests.manifestV2.createAccountAuth())
        return MediaSyncManager(
            context,
            albumRepository,
            fileSyncController,
            fileServiceClient,
            cloudApiClient,
            core.fileUploadManager,
            core.workManager,
            App.requestConfig
        )
    }

    /**
     * Passes its arguments straight to the UpsellDowngrader constructor. createUpsellDowngrader
     * supplies App.appConfig as the analytics argument.
     */
    private fun createDowngradeTracker(context: Context, downgradeManager: DowngradeManager, accountManifest: AccountManifestLoader, analytics: AnalyticsDispatcher): UpsellDowngrader {
        return UpsellDowngrader(context, downgradeManager, accountManifest, analytics)
    }

    /**
     * Builds the CleanupManager behind cleanupManager. The manifest cache and migration logger go
     * in as Lazy values, so they and their log lines appear only if the cleanup manager reads
     * them. The manifest, the services and a new MigrationTimeStore are all obtained immediately.
     */
    private fun createUploadClient(context: Context, analytics: Analytics, workManager: WorkManager): CleanupManager {
        val manifestCacheLazy = lazy { createManifestCache(context) }
        val migrationLoggerLazy = lazy { createMigrationLogger(context) }
        return CleanupManager(
            context,
            core.accountManifests.manifest(),
            MigrationTimeStore(context),
            analytics,
            albumRepository,
            debugSettings,
            workManager,
            mediaDownloadManager,
            manifestCacheLazy,
            migrationLoggerLazy
        )
    }

    /**
     * Builds the S3 transfer utility. The client uses the SDK's default region and credentials
     * from BackblazeCredentialsProvider. Its endpoint is then replaced by the storage URL for the
     * current debug flags.
     */
    private fun createTransferUtility(): TransferUtility {
        val region = Region.getRegion(Regions.DEFAULT_REGION)
        val networkHelper = core.networkHelper
        val accountApiClient = AccountApiClient(core.accountManifests.manifest(), App.httpClient)
        val credentialsProvider = BackblazeCredentialsProvider(context, networkHelper, accountApiClient)
        val client = AmazonS3Client(credentialsProvider, region)
        // Uploads go to Backblaze B2 through its S3-compatible endpoint
        client.setEndpoint(ServerUrlConfig.getStorageUrl(context, DebugFlags.current()))
        // The returned handler is not kept. The call only makes sure the SDK's network-loss
        // handler exists for this context before the utility is built.
        TransferNetworkLossHandler.getInstance(context)
        return TransferUtility.builder()
            .context(context)
            .s3Client(client)
            .build()
    }

    /**
     * These are the factories the Lazy fields call. Each takes the module and reads whatever
     * getters it needs. Calling one outside its Lazy would create an extra instance instead of
     * returning the shared one.
     */
    companion object {
        /**
         * Built from the context and a fixed store name. Every service here that takes a sharing
         * repository gets this one instance.
         */
        private fun createSharingRepository(m: RewriteModule) = SharedPrefsFlagRepository(m.context, "rewrite_sharing_repository")
        private fun createMediaMetaStore(m: RewriteModule) = MediaMetaStore(m.context, m.core.workManager, m.core.accountManifests.manifest(), m.sharingRepository)
        private fun createAlbumRepository(m: RewriteModule) = AlbumRepository3(m.context, m.mediaMetaStore, m.core.accountManifests.manifest(), m.sharingRepository, App.appConfig, m.core.networkHelper)
        /**
         * Delegates to the module's private builder. The result is what debugSettings exposes.
         */
        private fun createTransferHandler(m: RewriteModule) = m.createCoreRepository()
        private fun createBrowserDatabase() = BrowserDatabase()
        /**
         * The owner id is computed with the same call and arguments as in createCoreRepository.
         * For a given manifest, the browser store and the replication filter therefore use the
         * same owner.
         */
        private fun createCouchbaseBrowserStore(m: RewriteModule) = CouchbaseBrowserStore(m.browserDatabase, AccountPolicy.getCouchbaseOwnerId(m.context, m.core.accountManifests.manifest()))
        private fun createBrowserImageCache(m: RewriteModule) = BrowserImageCache(m.context, m.browserStore)
        private fun createSyncDatabase() = SyncDatabase()
        private fun createFileSyncController(m: RewriteModule) = FileSyncControllerImpl(m.syncDatabase)
        /**
         * Passes true as the third getFilesUrl argument. The media client factory below uses the
         * same URL, auth source and HTTP client.
         */
        private fun createFileServiceClient(m: RewriteModule) = m.createGateway(
            ServerUrlConfig.getFilesUrl(m.context, DebugFlags.current(), true),
            m.core.accountManifests.manifestV2.createAccountAuth(),
            App.httpClient
        )
        private fun createMediaFileServiceClient(m: RewriteModule) = m.createGateway(
            ServerUrlConfig.getFilesUrl(m.context, DebugFlags.current(), true),
            m.core.accountManifests.manifestV2.createAccountAuth(),
            App.httpClient
        )
        private fun createTransferUtilityProvider(m: RewriteModule) = m.createTransferUtility()
        private fun createMediaImportSource(m: RewriteModule) = MediaImportSource(m.context, m.importExportController, m.context.contentResolver, App.appConfig)
        private fun createImportExportController(m: RewriteModule) = ImportExportController(m.context, m.albumRepository, m.analyticsStorage, App.appConfig)
        private fun createBreakinDatabase() = BreakinDatabase()
        private fun createBreakinRepository(m: RewriteModule) = BreakinRepository(m.breakinDatabase, m.core.workManager)
        private fun createBreakinPhotoCapturer(m: RewriteModule) = BreakinPhotoCapturer(m.breakinRepository, m.core.filesDir)
        private fun createSpaceSaverMetaDb() = SpaceSaverMetaDb()
        private fun createSpaceSaverMetaStore(m: RewriteModule) = SpaceSaverMetaStore(m.spaceSaverMetaDb)
        /**
         * Receives the accountManifests loader rather than a single manifest() result, as
         * quotaReconciler and backupSyncManager also do.
         */
        private fun createSpaceSaverManager(m: RewriteModule) = SpaceSaverManager(m.context, m.core.accountManifests, m.spaceSaverStore, m.mediaDownloadManager, m.albumRepository, m.mediaMetaStore, App.appConfig)
        private fun createQuotaReconciler(m: RewriteModule) = QuotaReconciler(m.context, m.albumRepository, m.core.accountManifests, m.mediaDownloadManager, m.spaceSaverStore)
        private fun createSpaceSaverDowngradeManager(m: RewriteModule) = SpaceSaverDowngradeManager(m.albumRepository, m.spaceSaverManager, m.mediaDownloadManager)
        /**
         * Goes through createDowngradeTracker, with App.appConfig as the analytics dispatcher.
         */
        private fun createUpsellDowngrader(m: RewriteModule) = m.createDowngradeTracker(m.context, m.downgradeManager, m.core.accountManifests, App.appConfig)
        private fun createAlbumLockManager(m: RewriteModule) = AlbumLockManagerImpl(m.core.accountManifests, m.albumRepository)
        private fun createImportExportDbSetup() = ImportExportDbSetup()
        private fun createImportExportTaskStore(m: RewriteModule) = ImportExportTaskStore(m.context, m.importExportDbSetup, m.albumRepository)
        /**
         * Goes through createUploadClient with App.appConfig and the core work manager.
         */
        private fun createCleanupManager(m: RewriteModule) = m.createUploadClient(m.context, App.appConfig, m.core.workManager)
        private fun createSupportTicketBuilder(m: RewriteModule) = SupportTicketBuilder(m.context, m.core.accountManifests, m.albumRepository, m.core.fileUploadManager, App.eventLogger, m.mediaDownloadManager, m.quotaReconciler, m.spaceSaverStore)
        private fun createPlaystoreRatingEligibility(m: RewriteModule) = PlaystoreRatingEligibility(m.context, m.core.networkHelper, m.core.fileUploadManager, m.core.accountManifests.manifest(), App.requestConfig)
        private fun createPreferenceStore(m: RewriteModule) = PreferenceStore(m.context)
        /**
         * Calls core.billingManager() and offerConfigManager() at creation time. The two paywall
         * factories below also call billingManager().
         */
        private fun createOfferManager(m: RewriteModule) = OfferManager(m.context, App.requestConfig, m.core.billingManager(), m.core.offerConfigManager(), m.core.networkHelper, m.emailVerificationManager)
        private fun createAppThemeManager(m: RewriteModule) = AppThemeManager(m.context)
        private fun createAppLockManager(m: RewriteModule) = AppLockManager(m.core.accountManifests.manifest(), m.lockPreferences, App.lockGuard, m.core.identityStore, App.morpheusConfig, m.albumRepository, m.albumLockManager)
        private fun createConnectivityObserver(m: RewriteModule) = ConnectivityObserver(m.context, m.context.getConnectivityManager(), m.core.fileUploadManager)
        private fun createBackupSyncManager(m: RewriteModule) = BackupSyncManager(m.core.accountManifests, m.albumRepository, m.mediaDownloadManager, m.quotaReconciler, m.connectivityObserver, m.spaceSaverManager)
        /**
         * The last argument is a lambda, so App.cachedValue is read each time the manager invokes
         * it, not once here.
         */
        private fun createEmailVerificationManager(m: RewriteModule) = EmailVerificationManager(m.context, m.core.accountManifests, m.upsellDowngrader, { App.cachedValue })
        private fun createLockPreferences(m: RewriteModule) = LockPreferences(m.context, m.core.accountManifests.manifest())
        private fun createLockStyleRepository(m: RewriteModule) = LockStyleRepository(m.context, m.core.accountManifests)
        private fun createAccountPinActions(m: RewriteModule) = AccountPinActions(m.core.accountManifests.manifestV2.createAccountAuth(), App.httpClient, m.context, DebugFlags.current())
        private fun createAccountPinSync(m: RewriteModule) = AccountPinSync(App.apiClient, App.morpheusConfig, App.dataStore, m.lockPreferences, m.accountPinActions, m.core.accountManifests.manifest())
        private fun createTooltipManager(m: RewriteModule) = TooltipManager(m.context, App.appConfig, App.requestConfig)
        private fun createMarketingFeatureAnnouncements(m: RewriteModule) = MarketingFeatureAnnouncements(m.context, App.requestConfig)
        private fun createLabsManager(m: RewriteModule) = LabsManager(m.context, App.requestConfig, App.httpClient)
        private fun createSharingApi(m: RewriteModule) = SharingApi(App.httpClient, m.core.accountManifests.manifest())
        /**
         * apply calls createNotificationChannel2 once, before the instance is stored in its Lazy
         * and returned to any caller.
         */
        private fun createNotificationHelper(m: RewriteModule) = NotificationHelper(m.context, App.appConfig, m.sharingRepository).apply { createNotificationChannel2() }
        private fun createToastHelper(m: RewriteModule) = ToastHelper(m.context)
        private fun createEmailDomainMatcher() = EmailDomainMatcher()
        private fun createShortcutHelper(m: RewriteModule) = ShortcutHelper(m.context)
        private fun createPaywallTrialManager(m: RewriteModule) = PaywallTrialManager(m.context, m.core.accountManifests.manifest(), m.core.networkHelper, m.core.billingManager())
        private fun createPaywallActivityTracker() = PaywallActivityTracker()
        /**
         * Reads paywallTrialManager, so the trial manager is built first if it does not exist yet.
         */
        private fun createPaywallManager(m: RewriteModule) = PaywallManager(m.context, App.requestConfig, m.core.billingManager(), m.core.offerConfigManager(), m.paywallTrialManager, m.core.accountManifests.manifest())
        private fun createOnboardingFlow(m: RewriteModule) = OnboardingConfiguration(m.context, App.requestConfig, App.appConfig, m.core.accountManifests.manifest(), m.preferenceStore, m.marketingFeatureAnnouncements, m.tooltipManager, m.appThemeManager, m.paywallManager, m.appLockManager, m.lockPreferences)

        /**
         * Logs before building, so the error log records when CleanupManager first reads the Lazy
         * it was given.
         */
        private fun createManifestCache(context: Context): ManifestCache {
            Logger2.ErrorLogger.log("Initializing read-only manifests in Rewrite")
            return ManifestCache(context)
        }

        private fun createMigrationLogger(context: Context): RewriteMigrationLogger {
            Logger2.ErrorLogger.log("Initializing rewrite migration logger in Rewrite")
            // The file logger is named "rewrite-migration". The two size arguments work out to
            // 102,400 and 10,485,760, followed by 10.
            return RewriteMigrationLogger(FileLogger(context, "rewrite-migration", 100 * 1024L, 10 * 1024 * 1024L, 10))
        }
    }
}
