package com.galtetor.app

import android.app.Application
import okhttp3.OkHttpClient
import unnamed.AnalyticsCollectors
import unnamed.AnalyticsDispatcher
import unnamed.AppKeyManagerHub
import unnamed.HttpClientFactory
import unnamed.RewriteModule
import unnamed.ServiceContainer

/**
 * The Application class. Its companion is the service locator that the rest of the code reads:
 * the HTTP client every API client shares and the containers of the core, legacy and rewrite code.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        accountStore = AppKeyManagerHub(this)
    }

    companion object {
        @JvmStatic lateinit var instance: App

        /** The core container: account, manifests and the services around them. */
        @JvmStatic lateinit var accountStore: AppKeyManagerHub
            private set

        /** The rewrite's container: Couchbase stores, media sync, space saver and their services. */
        @JvmStatic val settings: RewriteModule by lazy { RewriteModule(instance, accountStore) }

        /** The legacy session container: manifests, file sync and the migrations. */
        @JvmStatic val session: ServiceContainer by lazy { ServiceContainer(instance, accountStore) }

        /** One client for every API; each adds its own signing and base URL. */
        @JvmStatic val httpClient: OkHttpClient by lazy {
            HttpClientFactory.createClient(instance.packageName, instance.versionCode()).build()
        }

        /** The analytics sink; the code also reads it as analytics, config, CONFIG and tracker. */
        @JvmStatic @get:JvmName("appConfigValue") val appConfig: AnalyticsDispatcher by lazy {
            AnalyticsDispatcher(AnalyticsCollectors.create(instance), accountStore.getAnalyticsTracker())
        }
        @JvmStatic fun getAppConfig(): AnalyticsDispatcher = appConfig
        @JvmStatic fun appConfig(): AnalyticsDispatcher = appConfig
        @JvmStatic @get:JvmName("analyticsValue") val analytics: AnalyticsDispatcher get() = appConfig
        @JvmStatic fun analytics(): AnalyticsDispatcher = appConfig
        @JvmStatic fun getAnalytics(): AnalyticsDispatcher = appConfig
        val config: AnalyticsDispatcher get() = appConfig
        fun config(): AnalyticsDispatcher = appConfig
        val CONFIG: AnalyticsDispatcher get() = appConfig
        val tracker: AnalyticsDispatcher get() = appConfig

        /** The package that installed the app, or null when it is not known. */
        @Suppress("DEPRECATION")
        @JvmStatic val installerPackage: String?
            get() = instance.packageManager.getInstallerPackageName(instance.packageName)
    }

    @Suppress("DEPRECATION")
    private fun versionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode
}
