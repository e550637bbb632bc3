package unnamed

import android.content.Context
import android.os.Build
import com.android.billingclient.api.BillingClient
import com.applovin.sdk.AppLovinSdk
import com.galtetor.app.App
import com.galtetor.core.endpoints.payments.PaymentManager
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.mopub.common.SdkInitializationListener
import androidx.work.WorkManager
import io.reactivex.Observable
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.core.security.key.storage.DefaultKeyReader
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The core container of the app (App.accountStore): the account, its manifests and the services
 * around them. Each service is built on first use.
 */
class AppKeyManagerHub(private val context: Context) {

    /** Where the app keeps its own data, such as the manifests of ManifestId. */
    fun appDataDirectory(): File = context.filesDir

    /** The events the analytics sink passes on for the debug toasts and log: name and properties. */
    private val analyticsEvents: Relay<Pair<String, Map<String, Any?>?>> = PublishRelay.create()

    fun getAnalyticsTracker(): Relay<Pair<String, Map<String, Any?>?>> = analyticsEvents
    fun accountChanges(): Relay<Pair<String, Map<String, Any?>?>> = analyticsEvents

    /** The paywall's products and plans: the flavor's ids unless the switchboard names others. */
    private val offerConfig = lazy { OfferConfigManager(AppBrand.brand(), App.requestConfig) }
    fun offerConfigManager(): OfferConfigManager = offerConfig.value

    /**
     * Play billing. No licence key ships with the source, so no purchase passes the signature
     * check and the account stays unpaid.
     */
    private val billing = lazy { BillingManager(context, BillingClient.newBuilder(context), "", offerConfigManager()) }
    fun billingManager(): BillingManager = billing.value

    /** The purchase states, verified by the payments endpoint. */
    private val payments = lazy { PaymentManager() }
    fun paymentManager(): PaymentManager = payments.value
    fun purchaseVerifier(): PurchaseVerifier = payments.value

    /** Ads through AppLovin MAX, with the flavor's ad units. */
    private val ads = lazy {
        AppLovinAdProvider(
            context,
            AdUnits.create(AppBrand.brand(), DeviceUtils.isWaldoTesting(), App.instance.rewriteManager.shouldUseRewrite("AdsManager")),
            lazy { AppLovinSdk.getInstance(context) },
            accountManifests, remoteConfig, App.appConfig
        )
    }
    val adsManager: AdsManager get() = ads.value
    fun adsManager(): AdsManager = ads.value

    /** Told when the ad SDK has started (the ad tester starts it). */
    fun moPubInitializationListener(): SdkInitializationListener = SdkInitializationListener { ErrorLogger.log("ad SDK initialized") }

    val filesDir: File get() = context.filesDir
    val externalCacheDir: File get() = context.externalCacheDir ?: context.cacheDir

    /** The rewrite migration's log file. */
    val rewriteMigrationLogger: RewriteMigrationLogger by lazy {
        RewriteMigrationLogger(FileLogger(context, "rewrite-migration", 100 * 1024L, 10 * 1024 * 1024L, 10))
    }

    /** The payments endpoint, which also holds the purchase secrets the support tickets report. */
    val secretsConfig: PaymentManager get() = paymentManager()

    /** Where imports stage their temporary copies (import_* files, cleared at start). */
    fun getImportDirectory(): File = context.cacheDir
    /** Where legacy media is copied before it is shared to another app (in the FileProvider's cache path). */
    fun shareCacheDirectory(): File? = File(context.cacheDir, "share").takeIf { it.isDirectory || it.mkdirs() }

    /** The account manifests: the V2 account store and the V3 sync manager built on it. */
    val accountManifests: AccountManifestLoader by lazy {
        AccountManifestLoader(context.filesDir, File(context.filesDir, "accounts")) { DeviceUtils.deviceInfo(context) }
    }
    fun accountManifests() = accountManifests
    fun getSessionManager() = accountManifests
    val accounts get() = accountManifests
    fun accounts() = accountManifests
    val manifestStore get() = accountManifests
    fun manifestStore() = accountManifests
    val accountSource get() = accountManifests
    fun manifestRepository() = accountManifests
    val accountManifestRepository get() = accountManifests
    fun accountManifestRepository() = accountManifests
    fun accountRepository() = accountManifests
    fun accountManifestLoader() = accountManifests
    fun manifestLoader() = accountManifests
    fun accountManager() = accountManifests
    fun getManifestSource() = accountManifests

    /** The account record store as it stands now (the user properties read it). */
    fun observeAccount(): Observable<AccountManager2> = accountManifests.manifestV2Single().toObservable()

    /** The account's login state (signed in, verified…). */
    fun accountState() = accountManifests.manifestV2.unsyncedRecord

    /** The id of the signed-in user; empty before an account exists. */
    fun getUserId(): String = accountManifests.manifestV2.unsyncedRecord.trackingId

    /** The remote config (switchboard): feature flags and their values. */
    val remoteConfig: SwitchboardConfigManager by lazy {
        @Suppress("DEPRECATION")
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        val versionCode = info.versionCode.toString()
        SwitchboardConfigManager(
            ServerUrlConfig.serviceUrl, App.httpClient, context, accountManifests.manifestV2Single(),
            context.packageName, info.versionName ?: "", versionCode, null, versionCode, DebugFlags.isInternalBuild()
        )
    }

    /** The pin and app theme the account has picked. */
    val themePreferences: ThemePreferences by lazy { ThemePreferences(context, accountManifests.manifestV2Single()) }

    /** The network state the backup and sync follow (wifi only, roaming …). */
    val fileUploadManager: BackupNetworkMonitor by lazy { BackupNetworkMonitor(context) }
    fun backupNetworkMonitor() = fileUploadManager
    fun networkMonitor() = fileUploadManager

    /** The cache of the rewrite media's files on this device. */
    val mediaStorage: MediaStorage by lazy { MediaStorage(context) }

    /** The clock, corrected to the server's time. */
    val networkHelper: TimeKeeper by lazy { TimeKeeper() }
    val timeKeeper get() = networkHelper
    val clock get() = networkHelper

    val workManager: WorkManager get() = WorkManager.getInstance(context)

    /** Whether the app holds the storage permissions it needs. */
    private val storagePermissionState by lazy { StoragePermissionState(context) }
    fun permissionManager() = storagePermissionState
    fun storagePermission() = storagePermissionState
    fun getStoragePermissions() = storagePermissionState
    val storageAccess get() = storagePermissionState

    /** The state the front door found at start (set once logged in), which routing reads. */
    private val frontDoorMode = AtomicReference(FrontDoorActivity.FrontDoorState.NORMAL)
    fun getFrontDoorModeRef() = frontDoorMode
    fun frontDoorState() = frontDoorMode

    /** Set while a login still has to be completed with the key manager (LoginEvent route). */
    private val authenticationFlag = AtomicBoolean(false)
    fun getAuthenticationFlag() = authenticationFlag

    /** The launch count and date the front door records. */
    private val launchTracker by lazy { LaunchTracker(context) }
    fun manifests() = launchTracker

    /** Files live in the app's own storage from Android 10 (scoped storage). */
    fun useScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Where the vault keeps its files: the app's external files directory, else its files directory. */
    fun rootDir(): File = context.getExternalFilesDir(null) ?: context.filesDir

    /** The crash reporter (error reports, uncaught errors, log trees), built when the app is created. */
    private val crashReporting = lazy { CrashReporting(App.instance) }
    fun getCrashReporter(): CrashReporting = crashReporting.value

    /** Counts a new analytics session after five minutes away; registered for the activity callbacks. */
    private val sessionTracker = lazy { SessionTracker(App.appConfig) }
    fun getAnalyticsSessionReporter(): SessionTracker = sessionTracker.value

    /** The analytics sink, whose periodic flush starts with the app. */
    fun getEventLogger(): AnalyticsDispatcher = App.appConfig

    fun getBillingManager(): BillingManager = billingManager()
    fun getPurchaseManager(): PaymentManager = paymentManager()
    fun getPurchaseClient(): PaymentManager = paymentManager()

    /** The install referrer: its campaign can reactivate an offer (attribution). */
    private val installReferrer = lazy {
        InstallReferrerTracker(context, App.appConfig) { PurchaseTracker(accountManifests, remoteConfig, App.appConfig).handleReferrer(it) }
    }
    fun getAttributionClient(): InstallReferrerTracker = installReferrer.value


    /** Play's in-app updates, gated by the switchboard's forced-update versions. */
    @get:JvmName("inAppUpdateManagerValue")
    val inAppUpdateManager: InAppUpdateManager by lazy { InAppUpdateManager(context, networkHelper, remoteConfig, App.appConfig) }
    fun updateManager(): InAppUpdateManager = inAppUpdateManager
    fun getUpdateChecker(): InAppUpdateManager = inAppUpdateManager

    /** The install state found at start (null until storage was checked). */
    private val installState = AtomicReference<InstallStateResolver.InstallState2>()
    fun installState() = installState

    private val startupState = lazy { StartupStateProvider(context, installState) }
    fun getStartupStateProvider(): StartupStateProvider = startupState.value

    /** The account's file key, kept in the app's, the external and the vault's directories. */
    val keyManager: KeyManager by lazy {
        val keyFiles = KeyManager.buildKeyLocations(context.filesDir, context.getExternalFilesDir(null), rootDir())
        KeyManager(listOf(DefaultKeyReader(keyFiles, KeyManager.gson, accountManifests.manifestV2, App.appConfig)),
            lazy { SecureRandom() }, accountManifests.manifestV2)
    }
    /** Null until the account is verified: the key belongs to an account. */
    fun getKeyManagerOrNull(): KeyManager? = keyManager.takeIf { AccountPolicy.hasVerifiedEmail(accountManifests.manifestV2) }

    /** The debug log upload (migration logs, database archives, support attachments). */
    private val logUploads by lazy { CouchbaseConfig(accountManifests.manifestV2.createAccountAuth()) }
    fun couchbaseConfig(): CouchbaseConfig = logUploads
    fun logUploadApi(): CouchbaseConfig = logUploads
    fun uploadService(): CouchbaseConfig = logUploads

    /** The rewrite files server's hash backfill for the migration. */
    private val backfill by lazy { BackfillApi(accountManifests.manifestV2.createAccountAuth()) }
    fun backfillApi(): BackfillApi = backfill

    /** The identity kept beside the vault (the account's email), which survives a reinstall. */
    val identityStore: PersistentIdentityStore by lazy { PersistentIdentityStore() }
    fun getSettingsStore(): PersistentIdentityStore = identityStore

    /** When to ask for the NPS survey, and the analytics properties of its answers. */
    val npsManager: NpsSurveyManager by lazy {
        NpsSurveyManager(context, accountManifests.manifestV2Single(), remoteConfig, context.getSharedPreferences("nps-survey", Context.MODE_PRIVATE))
    }
    fun npsManager() = npsManager

    /** The container is read as App.core() as well as App.core. */
    operator fun invoke() = this
}
