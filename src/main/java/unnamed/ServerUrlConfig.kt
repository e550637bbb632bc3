/*
 * Resolves the endpoints the app talks to, each from a built-in default that a stored override can
 * replace. Every getter passes its default and a preference key to readOverride, which consults
 * the debug preferences store only when the caller's isDebug flag or the global debugEnabled flag
 * is set. Several defaults first switch to a staging host when isStagingOverride reports the
 * stored staging flag, which it does only when both flags are set. The setters store values
 * through writeOverride or setStagingOverride, and those values surface on later getter calls once
 * the flags allow reading.
 */
package unnamed

import android.content.Context

/**
 * Provides server urls, with user defined overrides if debug mode enabled.
 */

object ServerUrlConfig {

    /**
     * Fixed value with no override or staging branch, unaffected by either flag.
     */
    val serviceUrl: String
        get() = "https://service.app.example/"

    /**
     * Global switch shared by every read and write path; as a plain Java field, Java callers can
     * set it directly.
     */
    @JvmField
    var debugEnabled = false

    fun getAccountUrl(appContext: Context, isDebug: Boolean): String {
        return readOverride("KEY_ACCOUNT_URL_OVERRIDE",
                if (isStagingOverride(appContext, isDebug)) { "https://staging.app.example" }
                else "https://accounts-api.app.example",
                appContext, isDebug)
    }

    fun getSocketUrl(appContext: Context, isDebug: Boolean): String {
        return readOverride("KEY_SOCKET_URL_OVERRIDE", "wss://accounts-ws.app.example/rtchannel/", appContext, isDebug)
    }

    /**
     * Worked cases: staging on gives the staging host whatever isRewrite is; staging off with
     * isRewrite true gives files-api; both off gives files2. The stored override is still checked
     * after this choice.
     */
    fun getFilesUrl(appContext: Context, isDebug: Boolean, isRewrite: Boolean = false): String {
        val stagingOverride = isStagingOverride(appContext, isDebug)

        return readOverride(
                "KEY_FILES_URL_OVERRIDE",
                if (isRewrite && stagingOverride || stagingOverride) "https://staging.app.example"
                else if (isRewrite) "https://files-api.app.example"
                else "https://files2.app.example",
                appContext,
                isDebug)
    }

    fun getLegacyFilesUploadUrl(appContext: Context, isDebug: Boolean): String {
        return readOverride("KEY_LEGACY_FILES_UPLOAD_URL_OVERRIDE",
                if (isStagingOverride(appContext, isDebug)) { "https://staging.app.example" }
                else "https://files-api.app.example",
                appContext, isDebug)
    }

    fun getCouchbaseUrl(appContext: Context, isDebug: Boolean): String {
        return readOverride("KEY_COUCHBASE_URL_OVERRIDE",
                if (isStagingOverride(appContext, isDebug)) { "wss://sync-stage.app.example:4984/photovault" }
                else "wss://sync.app.example:4984/photovault",
                appContext, isDebug)
    }

    /** The legacy files host that records and their chunks are read from (RecordApi). */
    fun apiUrl(appContext: Context, isDebug: Boolean): String = getFilesUrl(appContext, isDebug)

    /** The files API host that serves safe send (CloudApiClient). */
    fun baseUrl(appContext: Context, isDebug: Boolean): String = getFilesUrl(appContext, isDebug, true)

    /** The S3-compatible storage endpoint the media uploads go to. */
    fun getStorageUrl(appContext: Context, isDebug: Boolean): String {
        // Unlike the other defaults, this one has no scheme prefix and no staging variant.
        return readOverride("KEY_STORAGE_URL_OVERRIDE", "s3.us-east-005.backblazeb2.com", appContext, isDebug)
    }

    fun getCognitoUrl(appContext: Context, isDebug: Boolean): String {
        val cognitoUrl = if (isStagingOverride(appContext, isDebug)) {
            "us-east-1:COGNITO_IDENTITY_POOL_ID"
        } else {
            "us-east-1:COGNITO_IDENTITY_POOL_ID"
        }
        // The identity pool id can be overridden through the same key mechanism as the hosts.
        return readOverride("KEY_COGNITO_URL_OVERRIDE", cognitoUrl, appContext, isDebug)
    }

    /**
     * Either flag enables reading: with isDebug false and debugEnabled true, a stored override
     * still wins. A missing key or a blank value, such as spaces only, falls back to defaultUrl.
     */
    fun readOverride(key: String, defaultUrl: String, appContext: Context, isDebug: Boolean): String {
        if (!isDebug && !debugEnabled) {
            return defaultUrl
        }

        val override = appContext.sharedPreferences("com.kii.galtetor.debug").getString(key) ?: return defaultUrl
        return if (override.isBlank()) defaultUrl else override
    }

    /**
     * Writes happen only when isDebug and debugEnabled are both true; otherwise the call returns
     * without storing anything.
     */
    fun writeOverride(key: String, url: String?, appContext: Context, isDebug: Boolean) {
        if (!isDebug || !debugEnabled) {
            return
        }

        val editor = appContext.sharedPreferences("com.kii.galtetor.debug").edit()
        editor.putString(key, url)
        editor.apply()
    }

    /**
     * Requires both flags, so a staging flag stored earlier is ignored once debugEnabled is
     * cleared; the flag reads as false when it was never stored.
     */
    fun isStagingOverride(appContext: Context, isDebug: Boolean): Boolean {
        if (!isDebug || !debugEnabled) {
            return false // always return false in release build
        }

        val pref = appContext.sharedPreferences("com.kii.galtetor.debug")
        return pref.getBoolean("KEY_STAGING_OVERRIDE", false)
    }

    /**
     * Gated only by isInternalBuild, so the flag can be stored while debugEnabled is false; it
     * takes effect in isStagingOverride once both flags there are true.
     */
    fun setStagingOverride(appContext: Context, isInternalBuild: Boolean, useStaging: Boolean) {
        if (!isInternalBuild) {
            return //  Can't set staging override in production build
        }

        val editor = appContext.sharedPreferences("com.kii.galtetor.debug").edit()
        editor.putBoolean("KEY_STAGING_OVERRIDE", useStaging)
        editor.apply()
    }

    /**
     * Each setter passes isInternalBuild as writeOverride's isDebug, so storing also requires
     * debugEnabled.
     */
    fun setAccountUrlOverride(url: String?,
                              appContext: Context,
                              isInternalBuild: Boolean) {
        writeOverride("KEY_ACCOUNT_URL_OVERRIDE", url, appContext, isInternalBuild)
    }

    fun setSocketUrlOverride(url: String?,
                             appContext: Context,
                             isInternalBuild: Boolean) {
        writeOverride("KEY_SOCKET_URL_OVERRIDE", url, appContext, isInternalBuild)
    }

    fun setFilesUrlOverride(url: String?,
                            appContext: Context,
                            isInternalBuild: Boolean) {
        writeOverride("KEY_FILES_URL_OVERRIDE", url, appContext, isInternalBuild)
    }

    fun setLegacyFilesUploadUrlOverride(url: String?,
                                        appContext: Context,
                                        isInternalBuild: Boolean) {
        writeOverride("KEY_LEGACY_FILES_UPLOAD_URL_OVERRIDE", url, appContext, isInternalBuild)
    }

    fun setCouchbaseUrlOverride(socketUrl: String?,
                                appContext: Context,
                                isInternalBuild: Boolean) {
        writeOverride("KEY_COUCHBASE_URL_OVERRIDE", socketUrl, appContext, isInternalBuild)
    }

    fun setStorageUrlOverride(url: String?,
                              appContext: Context,
                              isInternalBuild: Boolean) {
        writeOverride("KEY_STORAGE_URL_OVERRIDE", url, appContext, isInternalBuild)
    }

    fun setCognitoUrlOverride(provider: String?,
                              appContext: Context,
                              isInternalBuild: Boolean) {
        writeOverride("KEY_COGNITO_URL_OVERRIDE", provider, appContext, isInternalBuild)
    }

}
