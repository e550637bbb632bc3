/*
 * Gathers account, device, storage, media-library, experiment and appearance data and sends it to
 * analytics as user properties, plus two event helpers for selections and imports.
 * recordAccountStats fans out to recordAccountProperties, recordStorageStats,
 * recordNotificationPermission and an active-device count. recordMediaStats runs countMediaItems
 * and then recordStorageSpace on the same manifest. Account and manifest reads run as Rx
 * subscriptions on SchedulerProvider.background(), so their properties arrive later and in no
 * fixed order relative to the properties set synchronously. Nothing here keeps its own state; each
 * call reads the App singletons and its arguments afresh.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.getkeepsafe.core.android.api.account.LoginResponse
import com.getkeepsafe.core.android.api.account.SignupResponse
import com.google.firebase.analytics.FirebaseAnalytics
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONObject

object UserPropertiesRecorder {
    /**
     * Mutable tallies that start at zero and are filled in by countMediaItems while it walks the
     * albums.
     */
    class MediaCounts {
        var videoCount = 0
        var photoCount = 0
        var albumCount = 0
    }

    /**
     * The value string, not the enum name, is what recordImport sends under the "from" parameter.
     */
    enum class ImportSource(val value: String) {
        MIGRATION("migration"),
        WITHIN_APP("from within app"),
        SYSTEM_SHARE("from system share"),
        FROM_VAULT("from private vault"),
    }

    /**
     * Sums image and video counts over every album of the manifest except trash; for example,
     * three albums where one is trash give albumCount 2, and that trash album's photos and videos
     * are left out.
     */
    fun countMediaItems(manifest: StorageManifest): MediaCounts =
        MediaCounts().apply {
            for (album in Album.albumsOf(manifest)) {
                // Trash albums add nothing to any of the three counters, albumCount included.
                if (album.folderType == FolderType.TRASH) continue

                photoCount += album.imageCount
                videoCount += album.videoCount
                albumCount++
            }
        }

    /**
     * Maps a server account tier to the label sent as ACCOUNT_STATUS_SERVER; any tier not listed
     * falls to the else branch and reports "unknown status".
     */
    fun serverStatusName(status: AccountTier): String =
        when (status) {
            AccountTier.BASIC -> "basic"
            AccountTier.FREE_PREMIUM -> "free premium"
            AccountTier.INVITATION -> "invitation"
            AccountTier.NO_ADS -> "no ads"
            AccountTier.PREMIUM -> "paying"
            AccountTier.PREMIUM_UNLIMITED -> "paying unlimited"
            AccountTier.PRO -> "pro"
            AccountTier.FREE_PRO -> "free-pro"
            AccountTier.SHARED_PREMIUM -> "shared-premium"
            else -> "unknown status"
        }

    /**
     * Maps the local login stage to the label sent as ACCOUNT_STATUS; stages not listed report
     * "unknown status".
     */
    fun accountStatusName(status: LoginStage): String =
        when (status) {
            LoginStage.INITIAL -> "initial"
            LoginStage.EMAIL_SUBMITTED -> "email-submitted"
            LoginStage.VERIFIED -> "verified"
            LoginStage.RELOGIN -> "relogin"
            else -> "unknown status"
        }

    fun recordAppearance(
        analytics: AnalyticsDispatcher,
        appearanceSettings: AppThemeManager,
    ) {
        // The icon property is left unset for the MORPHEUS brand, while the theme is recorded for
        // every brand; both values are sent as lowercased enum names.
        if (AppBrand.brand != AppFlavor.MORPHEUS) {
            analytics.addUserProperty(AnalyticsKey.APP_ICON.key, appearanceSettings.getCurrentAppIcon().name.lowercase())
        }
        analytics.addUserProperty(AnalyticsKey.APP_THEME.key, appearanceSettings.appTheme.name.lowercase())
    }

    fun recordSecretDoor(
        analytics: AnalyticsDispatcher,
        secretDoorSettings: SecretDoorPreferences,
    ) {
        // Sends the secret door type as its lowercased enum name.
        analytics.addUserProperty(
            AnalyticsKey.DISGUISE.key,
            secretDoorSettings.secretDoorType.name.lowercase(),
        )
    }

    /**
     * CheckResult is suppressed because the Disposable from subscribeBy is dropped, so this
     * subscription cannot be cancelled by the caller and runs to completion in the background.
     */
    @SuppressLint("CheckResult")
    fun recordAccountProperties(
        context: Context,
        signupResponse: SignupResponse? = null,
        loginResponse: LoginResponse? = null,
    ) {
        // Filled only inside the success callback and handed to Amplitude in one batch, so none of
        // these keys reach Amplitude if reading the account fails.
        val json = JSONObject()

        // firstOrError takes only the current account and ends the subscription; if the stream
        // completes without an account, the error branch logs it and nothing is recorded.
        App.accountManager
            .observeAccount()
            .firstOrError()
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy(
                { throwable: Throwable ->
                    Logger.error(
                        throwable,
                        "Exception setting up user properties!",
                    )
                    // Errors are both written to the log and sent to the error logger; no user
                    // property is set on this path.
                    ErrorLogger.logException(throwable)
                },
            ) { account ->
                json.put(
                    AnalyticsKey.INSTALL_DATE.key,
                    AppPreferences2.getSignupDate(context),
                )
                json.put(
                    AnalyticsKey.ACCOUNT_STATUS.key,
                    accountStatusName(account.unsyncedRecord.localState),
                )
                json.put(
                    AnalyticsKey.ACCOUNT_STATUS_SERVER.key,
                    serverStatusName(
                        account.profileRecord.accountStatus,
                    ),
                )
                json.put(
                    AnalyticsKey.PREMIUM.key,
                    AccountPolicy.isPremiumOrNoAds(account),
                )
                json.put(
                    AnalyticsKey.EXTERNAL_STORAGE_REMOVABLE.key,
                    Environment.isExternalStorageRemovable(),
                )
                json.put(
                    AnalyticsKey.PRIVATE_CLOUD_ENABLED.key,
                    account.settingsRecord.isSyncEnabled,
                )
                // The email list is fetched twice, once for the total and once to count the
                // verified records; for example, 3 records with 1 verified give a verified count
                // of 1 and an unverified count of 2.
                val totalEmails = account.getEmailRecords(false, "").size
                val verifiedEmails =
                    account.getEmailRecords(false, "")
                        .asSequence()
                        .filter { it.isVerified }
                        .count()
                val unverifiedEmails = totalEmails - verifiedEmails
                json.put(
                    AnalyticsKey.VERIFIED_EMAIL_COUNT.key,
                    verifiedEmails,
                )
                json.put(
                    AnalyticsKey.UNVERIFIED_EMAIL_COUNT.key,
                    unverifiedEmails,
                )
                json.put(
                    AnalyticsKey.ANDROID_SDK.key,
                    Build.VERSION.SDK_INT,
                )
                json.put(
                    AnalyticsKey.COUCHBASE_ID.key,
                    account.profileRecord.couchbaseId,
                )
                // True whenever the profile's couchbaseId and trackingId differ, including when
                // only one of them is null.
                json.put(
                    AnalyticsKey.COUCHBASE_ID_MISMATCH.key,
                    account.profileRecord.couchbaseId !=
                        account.profileRecord.trackingId,
                )
                json.put(
                    AnalyticsKey.BILLING_COUNTRY.key,
                    DeviceLocation.create(context).resolvedCountry,
                )
                // This batch goes straight to Amplitude, while the properties below go through the
                // app's dispatcher via addUserProperty.
                Amplitude
                    .getInstance()
                    .setUserProperties(
                        json,
                    )

                val secretDoorSettings = SecretDoorPreferences(context, account)
                val appInstance = App.Companion
                val analyticsDispatcher = appInstance.appConfig
                // The disguise property is recorded for every account, before the verified-email
                // check.
                recordSecretDoor(analyticsDispatcher, secretDoorSettings)

                // Identity linking and the rewrite-related properties below happen only for
                // accounts with a verified email; other accounts get only the batch above and the
                // disguise property.
                if (AccountPolicy.hasVerifiedEmail(account)) {
                    try {
                        val customerId = account.unsyncedRecord.trackingId
                        // The same unsyncedRecord trackingId becomes the user id in Amplitude,
                        // AppsFlyer and Firebase Analytics, so all three see one identifier.
                        Amplitude.getInstance().setUserId(customerId)

                        AppsFlyerLib.getInstance().setCustomerUserId(customerId)

                        FirebaseAnalytics
                            .getInstance(context)
                            .setUserId(customerId)

                        // A missing retention value becomes 0, and only values above 0 are sent,
                        // so an absent, zero or negative experiment leaves the property unset.
                        val retentionExperiment =
                            account.settingsRecord.retentionExperiment?.toInt() ?: 0

                        // Send retention property from the manifest
                        if (retentionExperiment > 0) {
                            Logger.debug(
                                "Setting retention_experiment from manifest: $retentionExperiment",
                            )
                            appInstance.appConfig.addUserProperty(
                                AnalyticsKey.RETENTION_EXPERIMENT
                                    .key, retentionExperiment,
                            )
                        }

                        // The source is chosen by priority: a signup response decides by its
                        // rewrite flag (true gives REWRITE, false gives LEGACY), otherwise a login
                        // response with a rewrite_status is parsed, otherwise the status stored on
                        // the profile is used.
                        val grandfatherStatus =
                            if (signupResponse !=
                                null
                            ) {
                                if (signupResponse.rewrite) {
                                    RewriteMode.REWRITE
                                } else {
                                    RewriteMode.LEGACY
                                }
                            } else if (loginResponse?.rewrite_status != null) {
                                RewriteMode.fromValue(loginResponse.rewrite_status)
                            } else {
                                account.profileRecord.rewriteStatus
                            }

                        // Send rewrite status property from the manifest
                        if (grandfatherStatus != RewriteMode.UNKNOWN) {
                            appInstance.appConfig.addUserProperty(
                                AnalyticsKey.REWRITE_STATUS
                                    .key,
                                grandfatherStatus.value,
                            )
                        }

                        // Send rewrite boot flag properties
                        val rewriteManager = appInstance.instance.rewriteManager
                        // The label string is passed to shouldUseRewrite as shown; the returned
                        // flag is recorded whatever the rewrite status is.
                        val bootFlag = rewriteManager.shouldUseRewrite("User Properties")
                        appInstance.appConfig.addUserProperty(
                            AnalyticsKey.REWRITE_BOOT_FLAG
                                .key,
                            bootFlag,
                        )

                        val bootFlagSet = rewriteManager.hasRewriteFlag()
                        appInstance.appConfig.addUserProperty(
                            AnalyticsKey.REWRITE_BOOT_FLAG_SET
                                .key,
                            bootFlagSet,
                        )

                        // Record appearance and lock style of rewritten users
                        if (grandfatherStatus.isRewrite) {
                            // AppThemeManager and LockPreferences are built fresh from the context
                            // and the account already loaded, so they need no further account
                            // read.
                            recordAppearance(appInstance.appConfig, AppThemeManager(context))

                            recordLockStyle(LockPreferences(context, Single.just(account)))
                        }
                    } catch (e: Exception) {
                        // An exception anywhere in this block stops the steps after it, while the
                        // identifiers and properties set before it stay set.
                        ErrorLogger.logException(e)
                    }
                }
            }
    }

    /**
     * Writes through App.appConfig rather than a passed dispatcher; a null lock style is recorded
     * as "none".
     */
    fun recordLockStyle(lockScreenSettings: LockPreferences) {
        App.appConfig.addUserProperty(
            AnalyticsKey.LOCK_STYLE
                .key,
            lockScreenSettings.lockStyle ?: "none",
        )
    }

    @SuppressLint("InlinedApi")
    fun recordNotificationPermission(
        analytics: AnalyticsDispatcher,
        context: Context,
    ) {
        // Records whether POST_NOTIFICATIONS is held as a boolean; the InlinedApi suppression
        // covers using that constant in code that is built for older API levels too.
        analytics.addUserProperty(
            AnalyticsKey.PERMISSION_NOTIFICATIONS_GRANTED.key,
            context.hasPermission(Manifest.permission.POST_NOTIFICATIONS),
        )
    }

    fun recordStorageStats(
        analytics: Analytics,
        context: Context,
    ) {
        // Any exception is swallowed with no logging, and properties already sent before the
        // failing call stay set.
        try {
            // Sizes are converted with integer division to whole mebibytes, truncating; for
            // example, 1,572,864 available bytes / 1024 / 1024 gives 1.
            val internalStorage = StatFs(context.filesDir.path)
            analytics.addUserProperty(
                AnalyticsKey.STORAGE_INTERNAL_AVAILABLE.key,
                ((internalStorage.availableBytes) / 1024L) / 1024L,
            )
            analytics.addUserProperty(
                AnalyticsKey.STORAGE_INTERNAL_TOTAL.key,
                ((internalStorage.totalBytes / 1024L) / 1024L),
            )

            analytics.addUserProperty(
                AnalyticsKey.STORAGE_EXTERNAL_EMULATED.key,
                Environment.isExternalStorageEmulated(),
            )
            // When external storage is not mounted, both external figures are sent as 0 instead of
            // being left unset.
            if (Environment.getExternalStorageState() ==
                Environment.MEDIA_MOUNTED
            ) {
                val externalStorage = StatFs(Environment.getExternalStorageDirectory().path)
                analytics.addUserProperty(
                    AnalyticsKey.STORAGE_EXTERNAL_AVAILABLE.key,
                    ((externalStorage.availableBytes / 1024L) / 1024L),
                )
                analytics.addUserProperty(
                    AnalyticsKey.STORAGE_EXTERNAL_TOTAL.key,
                    ((externalStorage.totalBytes / 1024L) / 1024L),
                )
            } else {
                analytics.addUserProperty(
                    AnalyticsKey.STORAGE_EXTERNAL_AVAILABLE.key,
                    0,
                )
                analytics.addUserProperty(
                    AnalyticsKey.STORAGE_EXTERNAL_TOTAL.key,
                    0,
                )
            }
        } catch (ignore: Exception) {
        }
    }

    @SuppressLint("CheckResult")
    fun recordAccountStats(
        analytics: Analytics,
        context: Context,
        accountManifestSingle: Single<ManifestSyncManager>,
    ) {
        // No signup or login response is passed here, so the rewrite status falls back to the
        // value stored on the profile.
        recordAccountProperties(context, null)
        recordStorageStats(analytics, context)
        recordNotificationPermission(analytics, context)

        // Counts device records flagged active. count() emits 0 when there are none, so the
        // property is still set.
        accountManifestSingle
            .flatMapObservable {
                it.recordsObservable
            }.ofType(
                AppRegistration::class.java,
            ).filter {
                it.active
            }.count()
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy(
                {
                    // A failed count is only logged, and only when treeCount() is above 0; the
                    // device-count property is then not updated.
                    if (Logger.treeCount() > 0) {
                        Logger.warn(
                            it,
                            "Error recording analytics user property active-device-count",
                        )
                    }
                },
            ) { analytics.addUserProperty(AnalyticsKey.ACTIVE_DEVICE_COUNT.key, it) }
    }

    @SuppressLint("CheckResult")
    fun recordMediaStats(
        analytics: Analytics,
        manifestSingle: Single<MediaManifest>,
    ) {
        // Counting and the space figures both run in the background once the manifest is emitted;
        // the three counts are sent before recordStorageSpace starts.
        manifestSingle
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy { manifest ->
                val counts = countMediaItems(manifest)

                analytics.addUserProperty(AnalyticsKey.ALBUM_COUNT.key, counts.albumCount)
                analytics.addUserProperty(AnalyticsKey.TOTAL_PHOTOS.key, counts.photoCount)
                analytics.addUserProperty(AnalyticsKey.TOTAL_VIDEOS.key, counts.videoCount)

                recordStorageSpace(analytics, manifest)
            }
    }

    fun recordStorageSpace(
        analytics: Analytics,
        manifest: StorageManifest,
    ) {
        val spaceSaver = App.syncManager
        var saved = 0.0
        var potential = 0.0

        // Locale.US with "#.##" gives at most two decimals, a dot separator, and no trailing
        // zeros, so 1.50 is written as "1.5" and 2.0 as "2".
        val format =
            NumberFormat.getInstance(Locale.US) as DecimalFormat
        format.applyPattern("#.##")

        // With the space saver off, saved and potential stay 0.0, so SPACE_SAVED is sent as "0"
        // and the percentage takes the zero branch.
        if (spaceSaver.isEnabled) {
            saved = spaceSaver.calculateSavedSizeFromManifest(manifest).toDouble()
            potential = spaceSaver.manifestSavedSize(manifest).toDouble()
        }

        try {
            analytics.addUserProperty(
                AnalyticsKey.FREE_DISK_SPACE.key,
                FileUtils.getDataAvailableBytes(),
            )
            // Bytes are divided by 1024 * 1024 as a double; for example, 5,767,168 saved bytes
            // give 5.5 and are sent as "5.5".
            analytics.addUserProperty(
                AnalyticsKey.SPACE_SAVED.key,
                format.format(saved / (1024 * 1024).toDouble()),
            )
            // A zero potential is special-cased to avoid dividing by zero; otherwise, for example,
            // 3 MiB saved out of 4 MiB potential gives 75.
            if (potential == 0.0) {
                analytics.addUserProperty(AnalyticsKey.SPACE_SAVED_PCT.key, "0")
            } else {
                analytics.addUserProperty(
                    AnalyticsKey.SPACE_SAVED_PCT.key,
                    format.format(saved / potential * 100.0),
                )
            }
        } catch (t: Throwable) {
            ErrorLogger.logException(t)
        }
        // Placed outside the try, so the enabled flag is still recorded when one of the calls
        // above throws.
        analytics.addUserProperty(
            AnalyticsKey.SPACE_SAVER_ENABLED.key,
            spaceSaver.isEnabled,
        )
    }

    @SuppressLint("CheckResult")
    fun recordLibraryStats(
        analytics: Analytics,
        mediaRepository: AlbumRepository4,
        spaceSaver: SpaceSaverManager,
    ) {
        // Each library total is sent once the repository emits on the background scheduler, which
        // can be after this method has returned.
        mediaRepository
            .vaultSettings
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy { totals ->
                analytics.addUserProperty(AnalyticsKey.TOTAL_ITEMS.key, totals.totalItems)
                analytics.addUserProperty(AnalyticsKey.ALBUM_COUNT.key, totals.albumCount)
                analytics.addUserProperty(AnalyticsKey.TOTAL_PHOTOS.key, totals.photoCount)
                analytics.addUserProperty(AnalyticsKey.TOTAL_VIDEOS.key, totals.videoCount)
                analytics.addUserProperty(AnalyticsKey.TOTAL_PDFS.key, totals.pdfCount)
                analytics.addUserProperty(AnalyticsKey.TOTAL_FAVORITES.key, totals.favoriteCount)
                analytics.addUserProperty(
                    AnalyticsKey.CUSTOM_SORT_ALBUM_COUNT.key,
                    totals.customSortAlbumCount,
                )
            }

        val format =
            NumberFormat.getInstance(Locale.US) as DecimalFormat
        format.applyPattern("#.##")
        // Set synchronously, so it is usually recorded before the library totals from the
        // subscription above.
        analytics.addUserProperty(
            AnalyticsKey.FREE_DISK_SPACE.key,
            FileUtils.getDataAvailableBytes(),
        )

        // Only when the space saver is on are the figures read asynchronously; the percentage uses
        // 0.0 when potential is 0.0, which formats as "0".
        if (spaceSaver.isSpaceSaverEnabled()) {
            spaceSaver.getStorageTotals()
                .subscribeOn(SchedulerProvider.background())
                .subscribeBy { stats ->
                    val saved = stats.bytesSaved
                    val potential = stats.potentialBytesSaved

                    analytics.addUserProperty(
                        AnalyticsKey.SPACE_SAVED.key,
                        format.format(saved / (1024 * 1024).toDouble()),
                    )
                    analytics.addUserProperty(
                        AnalyticsKey.SPACE_SAVED_PCT.key,
                        format.format(
                            if (potential != 0.0) saved / potential * 100.0 else 0.0,
                        ),
                    )
                }
        } else {
            // The disabled case sends the fixed strings "0" and "0.00", which differ from the "0"
            // that the format produces in the enabled branch.
            analytics.addUserProperty(AnalyticsKey.SPACE_SAVED.key, "0")
            analytics.addUserProperty(AnalyticsKey.SPACE_SAVED_PCT.key, "0.00")
        }
    }

    fun recordSelection(
        analytics: Analytics,
        action: AnalyticsEvent,
        albumName: String,
        numSelected: Int,
        from: String?,
    ) {
        // Logs the given action with the album name, the selection count and the source; from may
        // be null and is passed on as it is.
        analytics.logEvent(
            action,
            "album name" to albumName,
            "select count" to numSelected,
            "from" to from,
        )
    }

    fun recordImport(
        analytics: Analytics,
        from: ImportSource,
        numItems: Int,
        numPhotos: Int,
        numVideos: Int,
        time: Long,
        specialType: String,
        numFailed: Int,
    ) {
        // The imported count is numItems minus numFailed, for example 10 selected with 2 failed
        // gives 8; nothing clamps it, so more failures than items gives a negative number.
        analytics.logEvent(
            AnalyticsEvents.importEvent,
            "from" to from.value,
            "select count" to numItems,
            "imported count" to (numItems - numFailed),
            "photo count" to numPhotos,
            "video count" to numVideos,
            "failed item count" to numFailed,
            "time taken" to time,
            "special_type" to specialType,
        )
    }

    fun recordExperiments(
        analytics: Analytics,
        config: JSONObject?,
        sharedPreferences: SharedPreferences =
            App.instance.getSharedPreferences("com.kii.safe.switchboard.experiments", 0),
    ) {
        // A null config records nothing, not even empty experiment lists.
        if (config == null) return

        // optInt falls back to -1, so a missing or non-numeric bucket leaves the BUCKET property
        // unset.
        val bucket = config.optInt("bucket", -1)
        if (bucket != -1) {
            analytics.addUserProperty(AnalyticsKey.BUCKET.key, bucket)
        }

        val entitledExperiments: MutableList<String> = ArrayList()
        val completedExperiments: MutableList<String> = ArrayList()
        val activeExperiments: MutableList<String> = ArrayList()
        for (key in config.keys()) {
            // These three top-level keys hold config rather than experiments and are skipped; any
            // key whose value is not a JSON object or lacks a "values" object is also skipped
            // below.
            when (key) {
                "ad-config", "bucket", "sub_bucket" -> continue
            }
            val experiment = config.optJSONObject(key) ?: continue

            val isActive = experiment.optBoolean("isActive")
            val values = experiment.optJSONObject("values") ?: continue
            // A missing cohort comes back from optString as an empty string, which keeps it out of
            // the entitled list but not out of the active or completed lists.
            val cohort = values.optString("cohort") ?: continue

            // If the experiment is active in the config, then the user is entitled
            if (isActive && cohort.isNotEmpty()) {
                entitledExperiments.add("$key:$cohort")
            }

            // Experiments the user has started count as active
            if (isFlagSet(sharedPreferences, String.format("%s-has-started", key))) {
                // Started and completed status come from the "<key>-has-started" and
                // "<key>-has-completed" booleans in the preferences, not from the config; for
                // example, key "onboarding" with cohort "b" and the started flag set adds
                // "onboarding:b" here.
                activeExperiments.add("$key:$cohort")
            }

            // Experiments the user has completed
            if (isFlagSet(sharedPreferences, String.format("%s-has-completed", key))) {
                completedExperiments.add("$key:$cohort")
            }
        }
        // The three lists are sent even when empty, so an empty list replaces whatever was sent
        // for these keys before.
        analytics.addUserPropertyList(
            "sb::experiments_entitled",
            entitledExperiments,
        )
        analytics.addUserPropertyList(
            "sb::experiments_completed",
            completedExperiments,
        )
        analytics.addUserPropertyList(
            "sb::experiments_active",
            activeExperiments,
        )
    }

    /** True when the experiment flag under key was set in the switchboard experiment preferences. */
    private fun isFlagSet(preferences: SharedPreferences, key: String): Boolean = preferences.getBoolean(key, false)
}
