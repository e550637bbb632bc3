/*
 * Keeps a remote feature-flag config. It fetches the config from a Retrofit endpoint, sending
 * device and account details as query parameters, stores the raw JSON in shared preferences and
 * parses it again on every lookup. loadConfig is the single read path. On internal builds with the
 * override switch on, it merges local boolean and values overrides, plus one-time presets from a
 * raw resource, into the parsed server JSON. Each write to the stored config or to the overrides
 * calls notifySubscribers, which pushes the merged config to the config subject and to each
 * feature subject already requested. A server URL named in the stored config replaces the endpoint
 * before each fetch.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.annotation.VisibleForTesting
import androidx.core.content.edit
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter

/**
 * The url argument only seeds serverUrl and the first API instance; later fetches can switch to
 * another server through updateServerUrl.
 */
class SwitchboardConfigManager(
        url: String = ServerUrlConfig.serviceUrl,
        private var httpClient: OkHttpClient,
        private val context: Context,
        private val accountManifestSingle: Single<AccountManager2>,
        private val buildConfigApplicationId: String,
        private val buildConfigVersionName: String,
        private val buildConfigVersionCode: String,
        private val signupDate: String?,
        private val installVersionCode: String,
        private val isInternalBuild: Boolean,
        private val app: String = "photos",
        private val userData: Map<String, String> = emptyMap()
) {

    companion object {
        /**
         * Builds the preference key that holds a feature's values override, e.g. "foo" becomes
         * "foo(values)"; the boolean override uses the bare key.
         */
        private fun formatKey(key: String) = "$key(values)"
    }

    /**
     * Set in init and replaced whenever updateServerUrl sees a new server URL.
     */
    lateinit private var endpoints: SwitchboardApi
    private var serverUrl: String = url
    /**
     * Starts at 0, so the first refreshIfStale call always counts as stale and fetches.
     */
    private var lastFetchTime: Long = 0

    /**
     * Holds only the features someone has asked for, and notifySubscribers pushes to these names
     * alone.
     */
    private val featureSubjects = mutableMapOf<String, Subject<RemoteConfig>>()
    private val configSubject by createSynchronizedLazy { createSubject() }

    init {
        rebuildApi(url)
    }

    /**
     * Seeds the subject with the current merged config when one is stored; otherwise subscribers
     * get nothing until the first notifySubscribers.
     */
    private fun createSubject(): BehaviorSubject<JSONObject> {
        val config = loadConfig()
        return if (config != null) BehaviorSubject.createDefault(config) else BehaviorSubject.create()
    }

    /**
     * An override present under the values key wins over the stored config, and a null override
     * string returns null rather than falling back. Without an override, it returns the feature's
     * "values" object, or null if the config, the feature or its values are missing.
     */
    fun getFeatureValues(key: String): JSONObject? {
        if (isOverrideEnabled()) {
            val overrideSharedPrefs = sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override")
            val valuesKey = formatKey(key)
            if (overrideSharedPrefs.contains(valuesKey)) {
                val value = overrideSharedPrefs.getString(valuesKey) ?: return null
                return JSONObject(value)
            }
        }

        val config = loadConfig() ?: return null
        val entry = config.optJSONObject(key) ?: return null
        return entry.optJSONObject("values")
    }

    @VisibleForTesting
    fun hasOverride(key: String): Boolean {
        // Counts either kind of override, the boolean under the bare key or the JSON under the
        // values key, so loadConfig merges a feature that has only one of them.
        if (isOverrideEnabled()) {
            val overrideSharedPrefs = sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override")
            // Checks both the feature key and its values key.
            if (overrideSharedPrefs.contains(key) || overrideSharedPrefs.contains(formatKey(key))) {
                return true
            }
        }
        return false
    }

    private fun rebuildApi(url: String) {
        // The scalars converter delivers the body as a raw String, and the RxJava2 adapter wraps
        // each call as an Observable of the full Response, so non-2xx replies arrive as values
        // rather than errors.
        endpoints = Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SwitchboardApi::class.java)
    }

    /**
     * The override check comes first because a boolean override must win even when no config is
     * stored. Otherwise it reads isActive from the merged config, and returns defaultValue only
     * when there is no config or no entry for the key.
     */
    fun getBooleanFlag(key: String, defaultValue: Boolean): Boolean {
        if (isOverrideEnabled()) {
            val overrideSharedPrefs = sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override")
            if (overrideSharedPrefs.contains(key)) {
                return overrideSharedPrefs.getBoolean(key)
            }
        }

        val config = loadConfig()
        if (config != null) {
            val feature = config.optJSONObject(key)
            if (feature != null) {
                return feature.getBoolean("isActive")
            }
        }
        return defaultValue
    }

    @VisibleForTesting
    fun isOverrideEnabled(): Boolean {
        // Overrides are ignored on non-internal builds whatever the override preferences hold.
        if (!isInternalBuild) {
            return false
        }

        val overrideSharedPrefs = sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override")
        return overrideSharedPrefs.getBoolean("switchboard-feature-override", false)
    }

    fun fetchConfig(): Completable {
        // The timestamp is taken when the Completable is built, before subscription, so a failed
        // or never-subscribed fetch still resets the staleness clock.
        lastFetchTime = System.currentTimeMillis()
        return accountManifestSingle.flatMapCompletable { accountManifest -> fetchFromManifest(accountManifest) }
    }

    private fun fetchFromManifest(accountManifest: AccountManager2): Completable {
        val parameters = buildQueryParameters(accountManifest)
        return fetchFromServer(parameters)
    }

    private fun fetchFromServer(queryParameters: Map<String, String>): Completable {
        // Reads the stored config first, so a server override saved by the previous fetch
        // redirects this request.
        updateServerUrl(loadConfig())
        val observable = endpoints
                .fetchSwitchboard(app, queryParameters)
                .doOnNext { this.handleConfigResponse(it) }
                .retry(3)
                .onErrorResumeNext { throwable: Throwable -> this.emptyOnError(throwable) }
        return Completable.fromObservable(observable)
    }

    private fun handleConfigResponse(response: Response<String>) {
        if (response.isSuccessful) {
            // Any 2xx reply is stored through saveConfig, which drops bodies that are not valid
            // JSON.
            saveConfig(response.body()!!)
        } else {
            Logger2.ErrorLogger.log("Couldn't retrieve configuration! "
                    + response.code() + ": " + response.errorBody()?.string())
        }
    }

    private fun emptyOnError(throwable: Throwable): Observable<Response<String>> {
        return Observable.empty()
    }

    fun fetchReactivationConfig(reactivationCampaign: String?): Single<RequestResult> {
        // Same bookkeeping as fetchConfig. Failures of the account Single itself also reach
        // onErrorReturn and become NETWORK_ERROR.
        lastFetchTime = System.currentTimeMillis()
        return accountManifestSingle
                .flatMap { accountManifest -> reactivateFromManifest(reactivationCampaign, accountManifest) }
                .onErrorReturn { this.mapReactivationError(it) }
    }

    private fun reactivateFromManifest(campaign: String?, accountManifest: AccountManager2): Single<RequestResult> {
        // A non-null campaign replaces the one recorded on the account in the query parameters.
        val parameters = buildQueryParameters(accountManifest, campaign)
        return fetchConfigSingle(parameters)
    }

    private fun fetchConfigSingle(queryParameters: Map<String, String>): Single<RequestResult> {
        updateServerUrl(loadConfig())
        return endpoints
                .fetchSwitchboard(app, queryParameters)
                .firstOrError()
                .map { parseConfigResponse(it) }
                .retry(3)
                .onErrorReturn { throwable: Throwable -> this.mapNetworkError(throwable) }
    }

    /**
     * A 2xx reply with a null body counts as HTTP_ERROR, like a non-2xx reply, and both are logged
     * with the status code.
     */
    private fun parseConfigResponse(response: Response<String>): RequestResult {
        if (response.isSuccessful) {
            val jsonConfig = response.body()
            if (jsonConfig != null) {
                saveConfig(jsonConfig)
                return RequestResult.SUCCESS
            }
        }

        Logger2.ErrorLogger.log("Couldn't retrieve configuration! "
                + response.code() + ": " + response.errorBody()?.string())
        return RequestResult.HTTP_ERROR
    }

    private fun mapNetworkError(throwable: Throwable): RequestResult {
        Logger2.ErrorLogger.logException(throwable, "Couldn't retrieve configuration!")
        return RequestResult.NETWORK_ERROR
    }

    private fun mapReactivationError(throwable: Throwable): RequestResult {
        Logger2.ErrorLogger.logException(throwable, "Couldn't retrieve configuration!")
        return RequestResult.NETWORK_ERROR
    }

    @VisibleForTesting
    fun observeConfig(): Observable<JSONObject> {
        return configSubject
    }

    /**
     * Drops consecutive RemoteConfig values that compare equal, so repeated notifications for an
     * unchanged feature do not reach subscribers.
     */
    fun observeFeature(name: String): Observable<RemoteConfig> {
        return getFeatureSubject(name).distinctUntilChanged()
    }

    @VisibleForTesting
    fun setFeatureOverride(key: String, isEnabled: Boolean) {
        // Writing a single boolean override also turns the global override switch on, so it takes
        // effect on internal builds at once.
        sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override").edit {
            putBoolean(key, isEnabled)
            putBoolean("switchboard-feature-override", true)
        }
        notifySubscribers()
    }

    @VisibleForTesting
    fun setValuesOverride(key: String, values: JSONObject?) {
        sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override").edit {
            putString(formatKey(key), values?.toString())
            putBoolean("switchboard-feature-override", true)
        }
        notifySubscribers()
    }

    @VisibleForTesting
    fun clearPresetsLoaded() {
        sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override").edit {
            // Resetting this flag makes the next loadConfig on an internal build with overrides on
            // read the raw presets again and write them over existing overrides.
            putBoolean("switchboard-override-presets-loaded", false)
        }
        notifySubscribers()
    }

    fun refreshIfStale() {
        // Refetch when the last fetch is more than 24 hours old
        val isStale = System.currentTimeMillis() - lastFetchTime > 86400000L
        if (isStale) {
            // The fetch runs fire-and-forget; the caller gets no result.
            fetchConfig().subscribeCompletableOnMain()
        }
    }

    @VisibleForTesting
    fun setGlobalOverrideEnabled(isEnabled: Boolean) {
        sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override").edit {
            putBoolean("switchboard-feature-override", isEnabled)
        }
        notifySubscribers()
    }

    fun saveConfig(json: String) {
        try {
            // The parse result is discarded. An invalid body throws, nothing is stored and
            // subscribers are not notified.
            JSONObject(json) // check validity
            sharedPreferences(context, "com.kii.galtetor.preferences").edit {
                putString("dynamic-config", json)
            }
            notifySubscribers()

        } catch (e: JSONException) {
            return
        }
    }

    private fun updateServerUrl(config: JSONObject?) {
        // A missing config, a blank value or an unchanged URL leaves the current endpoints in
        // place; only a new URL rebuilds them.
        val modifiedServerUrl = config?.optString("config-server-override", "")
        if (modifiedServerUrl.isNullOrBlank()) {
            return
        }

        if (modifiedServerUrl == serverUrl) {
            return
        }

        serverUrl = modifiedServerUrl!!
        rebuildApi(serverUrl)
    }

    @VisibleForTesting
    fun clearOverrides(key: String? = null) {
        // With a key, both its boolean and values overrides are removed. With null, the whole
        // override file is cleared, including the global switch and the presets-loaded flag.
        sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override").edit {
            if (key != null) {
                remove(key)
                remove(formatKey(key))
            } else {
                clear()
            }
        }
        notifySubscribers()
    }

    private fun notifySubscribers() {
        // Emits nothing when no config is stored. A requested feature missing from the config
        // keeps its last value rather than getting an empty one.
        val config = loadConfig()
        if (config != null) {
            getConfigSubject().onNext(config)
            for (name in featureSubjects.keys) {
                val value = config.optJSONObject(name)
                if (value != null) {
                    getFeatureSubject(name).onNext(RemoteConfig(value))
                }
            }
        }
    }

    /**
     * Creates the subject on first request, seeded with the feature's current merged entry or an
     * empty JSONObject, so new subscribers always get a value.
     */
    fun getFeatureSubject(name: String): Subject<RemoteConfig> {
        var subject = featureSubjects[name]
        if (subject == null) {
            val config = loadConfig()
            val value = config?.optJSONObject(name) ?: JSONObject()
            subject = BehaviorSubject.createDefault(RemoteConfig(value))
            featureSubjects[name] = subject
        }
        return subject
    }

    @JvmName("configSubject")
    private fun getConfigSubject(): BehaviorSubject<JSONObject> {
        return configSubject
    }

    private fun buildQueryParameters(
            accountManifest: AccountManager2,
            campaignOverride: String? = null): Map<String, String> {
        // Any key in userData replaces a standard parameter of the same name, because userData is
        // merged after the map is built. For example, userData {"version": "x"} replaces the build
        // version.
        val deviceLocation = DeviceLocation.create(context)
        val deviceId = DeviceInfo3.getDeviceId(context)
        val accountId = accountManifest.unsyncedRecord.trackingId
        // Falls back to the device id when the account's tracking id is empty.
        val trackingId = if (accountId.isEmpty()) deviceId else accountId

        var installer = "not-set"
        try {
            // A null installer becomes "manual"; a thrown exception leaves "not-set".
            installer = context.packageManager.getInstallerPackageName(buildConfigApplicationId) ?: "manual"
        } catch (ignored: Throwable) {
            // installer stays "not-set" when the lookup fails
        }

        val campaign = campaignOverride ?: accountManifest.unsyncedRecord.reactivationCampaign
        val parameters = mutableMapOf<String, String>(
                "uuid" to deviceId,
                "trackingId" to trackingId,
                "device" to Build.DEVICE,
                "lang" to deviceLocation.localeLanguage,
                "country" to deviceLocation.localeCountry,
                "manufacturer" to Build.MANUFACTURER,
                "packagename" to buildConfigApplicationId,
                "version" to buildConfigVersionName,
                "version_code" to buildConfigVersionCode,
                "app_name" to buildConfigApplicationId,
                "signup_date" to (signupDate ?: ""),
                "sim_country" to deviceLocation.simCountry,
                "billing_country" to (deviceLocation.billingCountry ?: ""),
                "locale" to deviceLocation.locale,
                "is_paying" to accountManifest.profileRecord.accountStatus2.isPaid.toString(),
                "os_version" to Build.VERSION.RELEASE,
                "os_sdk_version" to Build.VERSION.SDK_INT.toString(),
                "initial_version_code" to installVersionCode,
                "installer" to installer,
                "account_create_date" to accountManifest.profileRecord.accountCreationDateSeconds2.toString(),
                "retention_experiment" to (accountManifest.settingsRecord.retentionExperiment?.toString() ?: ""),
                "rewrite_status" to accountManifest.profileRecord.rewriteStatus2.value.toString()
        )

        parameters.putAll(userData)

        if (campaign != null) {
            parameters.put("campaign", campaign)
        }
        return parameters
    }

    /**
     * Returns null when nothing is stored or the stored text does not parse, even if overrides
     * exist. Overrides are merged into a fresh parse each call, so they never change the stored
     * JSON.
     */
    fun loadConfig(): JSONObject? {
        val prefs = sharedPreferences(context, "com.kii.galtetor.preferences")
        val json = prefs.getString("dynamic-config") ?: return null

        try {
            val jsonData = JSONObject(json)
            if (isOverrideEnabled()) {
                val overrideSharedPrefs = sharedPreferences(context, "com.kii.galtetor.debug.switchboard.override")
                val overridenFeatureIds = mutableSetOf<String>()
                if (!overrideSharedPrefs.getBoolean("switchboard-override-presets-loaded")) {
                    // The flag is written before the presets are read. setFeatureOverride and
                    // setValuesOverride call notifySubscribers, which calls loadConfig again, and
                    // those nested calls must take the else branch. A failed read is not retried
                    // until clearPresetsLoaded.
                    overrideSharedPrefs.edit {
                        putBoolean("switchboard-override-presets-loaded", true)
                    }

                    context.resources.openRawResource(R.raw.switchboard_presets).use { rawJsonFile ->
                        try {
                            val writer = StringWriter()
                            val buffer = CharArray(1024)
                            val reader: Reader = BufferedReader(InputStreamReader(rawJsonFile, "UTF-8"))
                            var n = 0
                            while ({ n = reader.read(buffer); n }() != -1) {
                                writer.write(buffer, 0, n)
                            }
                            val presetsJson = JSONObject(writer.toString())
                            for (key in presetsJson.keys()) {
                                val featureJson = presetsJson.getJSONObject(key)
                                val isActive = featureJson.getBoolean("isActive")
                                val values = featureJson.getJSONObject("values")
                                setFeatureOverride(key, isActive)
                                setValuesOverride(key, values)
                                overridenFeatureIds.add(key)
                            }
                        } catch (e: Exception) {
                            Logger2.ErrorLogger.logException(e, "Failed to load switchboard override presets")
                        }
                    }
                } else {
                    // Only values keys are collected here. A feature overridden by a boolean alone
                    // is merged only if the server config already contains it.
                    for ((k, _) in overrideSharedPrefs.all) {
                        if (k.endsWith("(values)")) {
                            overridenFeatureIds.add(k.removeSuffix("(values)"))
                        }
                    }
                }
                // The union covers features that exist only as overrides. For example, server
                // {"a":{"isActive":true}} with "b(values)" stored yields a new entry b with
                // isActive false plus those values.
                val allKeys = mutableSetOf<String>()
                val jsonDataKeys = jsonData.keys()
                allKeys.addAll(jsonDataKeys.asSequence())
                allKeys.addAll(overridenFeatureIds)
                for (key in allKeys) {
                    if (hasOverride(key)) {
                        var featureJson = jsonData.optJSONObject(key)
                        if (featureJson == null) {
                            // A feature missing from the server config starts inactive unless a
                            // boolean override sets isActive below.
                            featureJson = JSONObject().apply { put("isActive", false) }
                            jsonData.put(key, featureJson)
                        }
                        
                        if (overrideSharedPrefs.contains(key)) {
                            featureJson.put("isActive", overrideSharedPrefs.getBoolean(key))
                        }

                        val valuesKey = formatKey(key)
                        if (overrideSharedPrefs.contains(valuesKey)) {
                            featureJson.put("values", JSONObject(overrideSharedPrefs.getString(valuesKey)
                                    ?: "{}"))
                        }
                    }
                }
            }
            return jsonData
        } catch (e: JSONException) {
            return null
        }
    }

    interface SwitchboardApi {
        /**
         * The path starts with "/", so Retrofit resolves it from the host root of the base URL and
         * ignores any path in the base URL.
         */
        @GET("/switchboard/{app}/android")
        fun fetchSwitchboard(
                @Path("app") app: String,
                @QueryMap options: Map<String, String>
        ): Observable<Response<String>>
    }
}
