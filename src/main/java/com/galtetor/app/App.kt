package com.galtetor.app

import androidx.work.Configuration
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import okhttp3.OkHttpClient
import unnamed.AnalyticsCollectors
import unnamed.AnalyticsDispatcher
import unnamed.AppKeyManagerHub
import unnamed.CommonLoginSync
import unnamed.DebugFlags
import unnamed.FaceDownLockDetector
import unnamed.HttpClientFactory
import unnamed.PasswordStore
import unnamed.PinPreferences
import unnamed.PinPreferences2
import unnamed.RewriteManager
import unnamed.RewriteModule
import unnamed.ServiceContainer
import unnamed.SpaceSaver
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The Application class. Its companion is the service locator that the rest of the code reads:
 * the HTTP client every API client shares and the containers of the core, legacy and rewrite code.
 */
class App : Application(), Configuration.Provider {

    /**
     * WorkManager starts on demand from this configuration: the manifest carries no androidx.startup
     * provider (the AARs' manifests are not merged), so WorkManager.getInstance needs it. Work runs in the
     * app's default process, the one named after its package.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setDefaultProcessName(packageName).build()


    /** Picks the legacy or rewrite flow for each lifecycle step. */
    val rewriteManager: RewriteManager by lazy { RewriteManager(this, this, appConfig) }

    val appInitializer get() = rewriteManager.appInitializer

    /** The rewrite manager under the name the screens read it by (initialized …). */
    @get:JvmName("rewriteComponent") val component get() = rewriteManager

    /** The activity last resumed, while it lives. */
    var currentActivity: WeakReference<Activity>? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        accountStore = AppKeyManagerHub(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        rewriteManager.onCreate().blockingAwait()
    }

    @Suppress("DEPRECATION")
    fun sharedPreferences() = PreferenceManager.getDefaultSharedPreferences(this)
    fun defaultPreferences() = sharedPreferences()

    companion object {
        @JvmStatic lateinit var instance: App

        @JvmStatic val instance2: App get() = instance

        @JvmStatic val appContext: App get() = instance

        @JvmStatic val context: App get() = instance

        @JvmStatic fun instance() = instance

        @JvmStatic fun context() = instance

        @JvmStatic fun application() = instance

        /** The core container: account, manifests and the services around them. */
        @JvmStatic lateinit var accountStore: AppKeyManagerHub
            private set

        /** The same core container under the names other parts read it by. */
        @JvmStatic val core get() = accountStore
        @JvmStatic val services get() = accountStore
        @JvmStatic val managers get() = accountStore
        @JvmStatic val appComponent get() = accountStore
        @JvmStatic val component get() = accountStore
        @JvmStatic val storage get() = accountStore
        @JvmStatic val manifests get() = accountStore
        @JvmStatic val appModule get() = accountStore
        @JvmStatic val securityComponent get() = accountStore
        @JvmStatic val repositories get() = accountStore
        @JvmStatic val dependencies get() = accountStore
        @JvmStatic val coreModule get() = accountStore
        @JvmStatic val couriers get() = accountStore
        @JvmStatic val accountComponent get() = accountStore
        @JvmStatic val networkComponent get() = accountStore
        @JvmStatic val migrationComponent get() = accountStore
        @JvmStatic val migrationModule get() = accountStore
        @JvmStatic val mediaModule get() = accountStore
        @JvmStatic val configModule get() = accountStore
        @JvmStatic val accountManager get() = accountStore
        @JvmStatic val manifestRepository get() = accountStore

        /** The rewrite's container: Couchbase stores, media sync, space saver and their services. */
        @JvmStatic val settings: RewriteModule get() = instance.containers.settings

        /** The legacy session container: manifests, file sync and the migrations. */
        @JvmStatic val session: ServiceContainer get() = instance.containers.session

        @JvmStatic val initializer get() = instance

        /** The analytics sink; the code also reads it as analytics, config, CONFIG and tracker. */
        @JvmStatic @get:JvmName("appConfigValue") val appConfig: AnalyticsDispatcher get() = instance.containers.appConfig
        @JvmStatic fun getAppConfig(): AnalyticsDispatcher = appConfig
        @JvmStatic fun appConfig(): AnalyticsDispatcher = appConfig
        @JvmStatic @get:JvmName("analyticsValue") val analytics: AnalyticsDispatcher get() = appConfig
        @JvmStatic fun analytics(): AnalyticsDispatcher = appConfig
        @JvmStatic fun getAnalytics(): AnalyticsDispatcher = appConfig
        val config: AnalyticsDispatcher get() = appConfig
        fun config(): AnalyticsDispatcher = appConfig
        val CONFIG: AnalyticsDispatcher get() = appConfig
        val tracker: AnalyticsDispatcher get() = appConfig
        val logEventManager: AnalyticsDispatcher get() = appConfig

        /** The remote config (switchboard) and the flags read from it. */
        @JvmStatic val requestConfig get() = accountStore.remoteConfig
        @JvmStatic val configProvider get() = accountStore.remoteConfig
        @JvmStatic val featureConfig get() = accountStore.remoteConfig
        @JvmStatic val isSwitchboardOverridden get() = accountStore.remoteConfig.isOverrideEnabled()

        /** The rewrite manager, whose boot flag picks the rewrite or legacy flow. */
        @JvmStatic val rewrite get() = instance.rewriteManager

        /** One client for every API; each adds its own signing and base URL. */
        @JvmStatic val httpClient: OkHttpClient by lazy {
            HttpClientFactory.createClient(instance.packageName, instance.versionCode()).build()
        }

        @JvmStatic fun httpClient() = httpClient

        /**
         * Set when the app went to the background (or a screen left for another app), so the next
         * private screen locks; cleared on unlock.
         */
        @JvmStatic val initialized = AtomicBoolean(false)
        @JvmStatic val isInitialized get() = initialized

        /** Files live in app storage on Android 10 and later (scoped storage). */
        @JvmStatic val useScopedStorage get() = accountStore.useScopedStorage()

        @JvmStatic fun useScopedStorage() = useScopedStorage

        /** Where the legacy vault keeps its files. */
        @JvmStatic val rootDir: File get() = accountStore.rootDir()

        /** The account's file key: the legacy vault's files are encrypted with it. */
        @JvmStatic val key: ByteArray get() = accountStore.keyManager.getKeyBytes()

        /**
         * The creation times (and sizes) of legacy records that the hash re-upload, the chunked
         * re-hash and the space saver single out; no such window is known, so it is empty.
         */
        @JvmStatic val promoWindow: LongRange = LongRange.EMPTY

        /** The package that installed the app, or null when it is not known. */
        @Suppress("DEPRECATION")
        @JvmStatic val installerPackage: String?
            get() = instance.packageManager.getInstallerPackageName(instance.packageName)

        /** The legacy space saver: which vault files keep only their previews on the device. */
        @JvmStatic val spaceSaver: SpaceSaver get() = instance.containers.spaceSaver
        @JvmStatic val syncManager: SpaceSaver get() = spaceSaver

        /** The lock screen's settings: lock type, lockout, attempts, fake PIN, face-down lock. */
        @JvmStatic val eventLogger: PinPreferences get() = instance.containers.eventLogger

        /** The PIN hashes (real and fake) and their lengths; also read as pinPreferences. */
        @JvmStatic val morpheusConfig: PinPreferences2 get() = instance.containers.morpheusConfig
        @JvmStatic val pinPreferences get() = morpheusConfig

        /** The legacy PIN and password store (pending PIN, fake password). */
        @JvmStatic val dataStore: PasswordStore get() = instance.containers.dataStore

        /** PIN sync with the account server: lock status, real and fake PIN; also read as api. */
        @JvmStatic val apiClient: CommonLoginSync get() = instance.containers.apiClient
        @JvmStatic val api get() = apiClient

        /** The PIN entered last in this process; syncs and account changes are signed with it. */
        @JvmStatic var cachedValue: String = ""
            private set

        @JvmStatic fun updateCachedValue(pin: String) {
            cachedValue = pin
        }

        /** Locks the app when the phone is laid face down (when the setting is on). */
        @JvmStatic val lockGuard: FaceDownLockDetector get() = instance.containers.lockGuard

        /** The ids of the albums whose password was entered since the app was last unlocked. */
        @JvmStatic val knownPackages: MutableSet<String> = Collections.synchronizedSet(HashSet())

        @JvmStatic fun clearAlbumPasswords() = knownPackages.clear()

        /** Leaves for the launcher. */
        @JvmStatic fun goHome() {
            instance.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** The containers of this App: a new process, with its own App, starts with its own. */
    private val containers = Containers()

    private inner class Containers {
        val settings by lazy { RewriteModule(this@App, accountStore) }
        val session by lazy { ServiceContainer(this@App, accountStore) }
        val spaceSaver by lazy { SpaceSaver(accountStore.accountManifests.manifest()) }
        val eventLogger by lazy { PinPreferences(this@App, accountStore.accountManifests.manifest()) }
        val morpheusConfig by lazy { PinPreferences2(this@App, "com.getkeepsafe.morpheus") }
        val dataStore by lazy { PasswordStore(this@App) }
        val apiClient by lazy {
            CommonLoginSync({ eventLogger.isFakePin = true }, morpheusConfig, settings.lockPreferences,
                accountStore.accountManifests.manifest(), httpClient, "com.getkeepsafe.morpheus", 2, this@App, {},
                DebugFlags.isDebug())
        }
        val lockGuard by lazy { FaceDownLockDetector(this@App, settings.lockPreferences) }
        val appConfig by lazy { AnalyticsDispatcher(AnalyticsCollectors.create(this@App), accountStore.getAnalyticsTracker()) }
    }

    @Suppress("DEPRECATION")
    private fun versionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode
}
