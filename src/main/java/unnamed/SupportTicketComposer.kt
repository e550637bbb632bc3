/*
 * Assembles a support ticket from diagnostic data. buildTicket renders the account, purchase, data
 * directory, free space and cleaning app sections, then debug reports for the primary manifest,
 * the optional secondary manifest, each shared vault and the user settings, each behind a
 * delimiter. It then tags the ticket with device and app details and attaches the text report and
 * a JSON summary from createDebugJson as two custom fields. Manifests load lazily through blocking
 * calls, so the first use of buildTicket or most describe methods blocks the caller until the
 * Single emits or fails.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Environment
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Single
import java.util.Locale

/**
 * Builds support tickets carrying diagnostic information about the account,
 * the manifests, the storage and the device.
 *
 * @param context A context
 */
class SupportTicketComposer(
    private val context: Context,
    private val paymentManager: SecretsConfig,
    private val primaryManifestSingle: Single<MediaManifest>,
    private val secondaryManifestSingle: Single<MediaManifest>?,
    private val spaceSaver: SpaceSaver,
    private val accountManifestRepository: AccountManifestRepository,
    private val mediaManifestRepository: MediaManifests) {
    /**
     * Loaded once on first access by blocking on the repository. The lazy delegate synchronizes,
     * so concurrent callers share one result, and an error from blockingGet reaches whichever
     * caller triggered the load.
     */
    val accountManifest: AccountManifest by lazy { loadAccountManifest() }
    val primaryManifest: MediaManifest by lazy { loadPrimaryManifest() }
    /**
     * Null when no secondary Single was supplied; otherwise it blocks on that Single like the
     * primary.
     */
    val secondaryManifest: MediaManifest? by lazy { loadSecondaryManifest() }

    private fun loadPrimaryManifest(): MediaManifest = primaryManifestSingle.blockingGet()

    private fun loadSecondaryManifest() = secondaryManifestSingle?.blockingGet()

    private fun loadAccountManifest():
            AccountManifest = accountManifestRepository.getAccountManifest().blockingGet()

    /**
     * Appends a section, preceded by a delimiter, to this [StringBuilder].
     */
    private fun StringBuilder.appendSection(footer: String): StringBuilder {
        // The delimiter comes before the text, so the report opens with a delimiter and none
        // follows the last section.
        append("\n\n================\n\n")
        append(footer)
        append("\n\n")
        return this
    }

    /**
     * Builds a support ticket.
     * @param email The e-mail address the ticket is built for.
     * @param body The comment to be included with the ticket; its first 50 characters
     * become the subject.
     * @param tags Additional tags for the ticket.
     * @param attachments Entries listed under "Attachments" in the report.
     */
    fun buildTicket(email: String, body: String,
                    tags: List<String> = emptyList(),
                    attachments: Map<String, String> = emptyMap()): ZendeskTicketClient.Ticket {
        val sb = StringBuilder()
        sb.appendSection(describeAccount())
        sb.appendSection(describePurchases())
        sb.appendSection(describeDataDirs())
        sb.appendSection(describeFreeSpace())
        sb.appendSection(listCleaningApps())

        // Headings are appended as sections of their own, so a delimiter separates each heading
        // from its report.
        sb.appendSection("Primary Manifest")
        sb.appendSection(DebugReport.buildReport(primaryManifest, spaceSaver))
        // This checks the Single rather than the lazy property, and this branch is what triggers
        // loading the secondary manifest.
        if (secondaryManifestSingle != null) {
            sb.appendSection("Secondary Manifest")
            sb.appendSection(DebugReport.buildReport(secondaryManifest, spaceSaver))
        }
        // Each shared vault manifest is fetched by blocking, one per vault id. The list is reused
        // below for the shared-albums tag.
        val vaults = SharingPrefs.getAvailableVaults()
        vaults.forEach {
            sb.appendSection("Shared vault $it")
            sb.appendSection(DebugReport.buildReport(mediaManifestRepository.getManifestById(it).blockingGet(), spaceSaver))
        }
        sb.appendSection(DebugReport.dumpUserSettings())

        // Attachment entries go under one heading as key: value lines, not as separate sections.
        if (attachments.isNotEmpty()) {
            sb.appendSection("Attachments")
            attachments.forEach { (k, v) ->
                sb.append(k).append(": ").append(v).appendLine()
            }
        }

        // For an 80-character body the subject is its first 50 characters; a body of 50 or fewer
        // characters is used whole.
        val preview = if (body.length > 50) body.substring(0, 50) else body
        val builder = ZendeskTicketClient.Ticket.TicketBuilder(email)
                .setSubject(preview)
                .setComment(body)

        builder.addTagKeyValue("model", Build.MODEL)
        builder.addTagKeyValue("device", Build.DEVICE)
        builder.addTagKeyValue("firmware",
                Build.VERSION.RELEASE)
        builder.addTagKeyValue("app_version",
                "14.14.0")
        builder.addTagKeyValue("app_name", context.packageName)
        builder.addTagKeyValue("uuid", DeviceUtils.getDeviceId(context))
        builder.addTagKeyValue("os", "android")
        // If there are ANY shared vaults then we add a tag to indicate that.
        if (vaults.isNotEmpty()) {
            builder.addTag("has_shared_albums")
        }
        tags.forEach { builder.addTag(it) }
        // getISO3Language throws MissingResourceException when no three-letter code exists. In
        // that case only this tag is skipped and the ticket is still built.
        try {
            builder.addTagKeyValue("device-language", Locale.getDefault().getISO3Language())
        } catch (e: Exception) {
            Logger.error(e, "Cloud not find 3 letter ISO lang")
        }
        // The full text report becomes one custom field, and the JSON summary below becomes
        // another.
        builder.addCustomField("21932122", sb.toString())

        // Albums come only from the primary manifest, so shared and secondary manifests add
        // nothing to the JSON media totals.
        val manifest = primaryManifest
        val albums = Album.loadAlbums(manifest)
        val debugInfo = createDebugJson(albums)
        val json = AuthProvider.gson().toJson(debugInfo)
        builder.addCustomField("360012650031", json)
        Logger.debug("created ticket %s", sb.toString())
        return builder.build()
    }

    private fun createDebugJson(albums: Iterable<Album>): AccountInfo {
        // Falls back to an empty string when the three-letter lookup throws, just as buildTicket
        // skips that tag.
        var language: String
        try {
            language = Locale.getDefault().getISO3Language()
        } catch (e: Exception) {
            language = ""
        }
        val accountAppId = accountManifest.getOwnAccountRecord().applicationId

        val device = DeviceUtils.deviceModelName()
        // This is the Android SDK version
        val os = Build.VERSION.SDK_INT.toString()
        val externalStorage = Environment.getExternalStorageDirectory()
        // Converts bytes to megabytes with two decimals: 1,572,864 free bytes give "1.50 MB", and
        // a null directory gives "0.00 MB". The default locale may use a comma as the separator.
        val externalFreeSpace = String.format("%.2f",
                (externalStorage?.freeSpace ?: 0L) / (1024.0 * 1024.0)) +
                " MB"
        val deviceInfo = DeviceInfo(language, device, os, accountAppId, externalFreeSpace, "android")
        val userId = MetaInfo(accountManifest.profileRecord.trackingId2,
                accountManifest.profileRecord.accountCreationDateSeconds2.toString())
        val appInfo = AppInfo2(context.packageName, "1",
                context.getString(StringRes.appName), "14.14.0",
                "6930")
        // Sums totalCount over every album, the trash album included, so an album of 10 plus 3 in
        // trash reports 13.
        var totalMedia = 0
        albums.forEach { totalMedia += it.totalCount }
        val mediaList = totalMedia.toString()
        // Zero when no album has the TRASH folder type; find takes the first match.
        val trashCount = albums.find { it.folderType == AlbumKey.TRASH }
                ?.totalCount ?: 0
        // Media without an original file that is not space-saved
        val missingOriginals = primaryManifest.records().ofType(MediaRecord::class.java)
                .map(MediaRecord::getViewableMedia)
                .filter { !it.isReady(MediaVariant.ORIGINAL) && !spaceSaver.isSpaceSavedAsync(it).blockingGet() && it.isComplete() }
                .count().blockingGet().toString()
        val usageTotal = App.eventLogger.isFakePin.toString()
        // True if at least one SharedVaultUser record in the primary manifest is active.
        val hasActiveShares = primaryManifest.records().ofType(SharedVaultUser::class.java)
                .filter { it.isActive }
                .toList().blockingGet().isNotEmpty().toString()
        val statusCount = App.core().fileUploadManager.isBackupOnWifi().toString()
        // Arguments are positional and must follow the PhotosInfo constructor order; the fifth one
        // is sent empty.
        val media = PhotosInfo(mediaList, statusCount,
                trashCount.toString(),
                usageTotal,
                "",
                missingOriginals,
                hasActiveShares)
        return AccountInfo(deviceInfo, userId, appInfo, media)
    }

    /**
     * Short description of the account
     */
    fun describeAccount(): String {
        val sb = StringBuilder()
        sb.append("Account information \n")
        sb.append("Login status: ")
        // Logged in means the account manifest has a verified email. The same check gates
        // describePurchases.
        if (AccountPolicy.hasVerifiedEmail(accountManifest)) {
            sb.append("Logged in").appendLine()
        } else {
            sb.append("Not logged in (Anonymous)").appendLine()
        }
        // The first supported ABI is the device's preferred one.
        sb.append("Architecture: ").append(Build.SUPPORTED_ABIS[0]).appendLine()
        sb.append("Tracking ID: ").append(accountManifest.unsyncedRecord.trackingId).appendLine()
        sb.append("App ID: ").append(accountManifest.unsyncedRecord.applicationId)
                .appendLine()
        sb.append("Private Cloud quota: ").append(accountManifest.profileRecord.primaryManifestSyncQuota2)
                .appendLine()
        sb.append("Install Date: ")
        // A NullPointerException from the signup date lookup is replaced with a placeholder; other
        // exceptions still propagate.
        try {
            sb.append(ActivityUtils.getSignupDate(context))
        } catch (e: NullPointerException) {
            sb.append("No install date on record...")
        }

        sb.appendLine().appendLine()
        return sb.toString()
    }

    /**
     * Cleaning applications from [cleanerNames] that are installed on the device.
     */
    fun listCleaningApps(): String {
        // Every name found is followed by ", ", the last one included. With none installed, only
        // the prefix is returned, and HashMap iteration leaves the order unfixed.
        val sb = StringBuilder("Cleaning apps installed: ")
        cleanerNames.keys.filter { PlayStoreLauncher.isPackageInstalled(context, it) }
                .forEach { sb.append(cleanerNames[it]).append(", ") }
        return sb.toString()
    }

    /**
     * All existing app data directories in the external storage root
     */
    fun describeDataDirs(): String {
        val sb = StringBuilder()
        val externalRoot = Environment.getExternalStorageDirectory()
        // The same primary manifest file is measured for every matched directory, so its size
        // repeats in each entry.
        val primary = ManifestId.PRIMARY.getAppManifestFile()
        // Matches any root entry whose name contains ".lockbox". listFiles returns null when the
        // root cannot be listed, and that yields an empty list.
        val existingDirs = externalRoot
                .listFiles { _, name -> name.contains(".lockbox") } ?: arrayOf()
        sb.append("Existing Lockbox dirs:")
        sb.appendLine().appendLine()
        for (dir in existingDirs) {
            sb.append("Path: ").append(dir.absolutePath).appendLine()
            sb.append("Primary Manifest size: ").append(FileUtils.formatBytes(primary.length()))
            sb.append("\nFolder size: ").append(FileUtils.formatBytes(FileUtils.folderSize(dir)))
            sb.append("\nDirectory Structure: ").appendLine()
            // Dumps the whole tree from depth 0 with a filter that accepts every file.
            sb.append(DebugReport.dumpDirectory(dir, 0) { true })
                    .append("\n\n")
        }
        sb.appendLine()
        return sb.toString()
    }

    /**
     * Display free space as a 'human readable size'.
     */
    fun describeFreeSpace(): String {
        // Returns a notice instead of a size when there is no external storage directory.
        val root = Environment.getExternalStorageDirectory() ?: return "No External storage\n\n"
        return "Free space on device: " + FileUtils.formatBytes(root.freeSpace)
                .toString() + "\n\n"
    }

    /**
     * Fetches a list of purchases from the Payment Manager module.
     */
    fun describePurchases(): String {
        // Without a verified email, no payment states are read at all.
        if (!AccountPolicy.hasVerifiedEmail(accountManifest)) {
            return "User not logged in, no payment information"
        }
        val payments = paymentManager.getVerificationStates()
        val sb = StringBuilder("Visible Purchases\n----------\n")
        // Each verification state becomes one sku -> receiptHash -> state-name line; the map keys
        // are ignored.
        payments.forEach { (_, v) ->
            sb.append(v.sku).append(" -> ")
                    .append(v.receiptHash).append(" -> ")
                    .append(v.verificationState.name)
                    .appendLine()
        }
        return sb.toString()
    }

    companion object {
        // Package names of cleaning apps mapped to their display names
        private val cleanerNames = HashMap<String, String>()

        /**
         * Keys are package names checked for installation. Two packages may share a display name,
         * since each package is a separate key.
         */
        init {
            cleanerNames["com.cleanmaster.mguard"] = "Clean Master"
            cleanerNames["com.cleanmaster.mguard_x86"] = "Clean Master"
            cleanerNames["com.cmcm.lite"] = "Clean Master Lite"
            cleanerNames["com.gto.zero.zboost"] = "Go Speed Cleaner"
            cleanerNames["com.dianxinos.optimizer.duplay"] = "DU Speed Cleaner"
            cleanerNames["com.avast.android.cleaner"] = "Avast Cleanup"
            cleanerNames["com.piriform.ccleaner"] = "CCleaner"
            cleanerNames["eu.thedarken.sdm"] = "SD Maid"
        }
    }
}
