/*
 * Builds support tickets. A content report uses only the caller's text and identifiers. A feedback
 * ticket carries device tags plus two custom fields of diagnostics. For feedback,
 * buildFeedbackReport blocks on each repository to take one snapshot of the account manifest,
 * media files, space-saver metadata and albums of both vault modes, and wraps them in a
 * ReportInput. buildTicketData then passes that snapshot to the per-section builders, which share
 * the size helpers computeSizeSummary, computeTypeBreakdown and computeBackupStatusBreakdown. The
 * resulting ZendeskTicketData feeds both a text diagnostics report and a JSON AccountInfo, and the
 * calling thread waits on every read.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.utilities.FileUtils
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * Holds no state beyond its injected collaborators, so every call recomputes its result from fresh
 * reads of those sources.
 */
class SupportTicketBuilder(
    val context: Context,
    val accountManifestRepository: AccountManifestLoader,
    val mediaRepository: AlbumRepository4,
    val networkMonitor: BackupNetworkMonitor,
    val lockScreenSettings: PinPreferences,
    val mediaSyncManager: MediaDownloadManager,
    val quotaWatcher: QuotaReconciler,
    val spaceSaverRepository: SpaceSaverStore
) {

    /**
     * Needs no repository reads. The comment is the body followed by the content id and album id
     * lines. The subject is "[Report] " (9 characters) plus at most 41 characters of body, so a
     * 100-character body yields a 50-character subject.
     */
    fun buildSharedContentReport(email: String, sharedContent: SharedContent, reason: String, body: String): ZendeskTicketClient.Ticket {
        val comment = body + "\n\n" +
                "${sharedContent.type.zendeskLabel}: ${sharedContent.id}" + "\n" +
                "Album ID: ${sharedContent.albumId}"

        return ZendeskTicketClient.Ticket.TicketBuilder(email)
            .setSubject("[Report] ${body.take(41)}")
            .setComment(comment)
            .apply {
                // The fixed tag groups all sharing reports, and the key-value tags below repeat
                // the ids so tickets can be filtered without parsing the comment text.
                addTag("rewrite_sharing_content_report")
                addTagKeyValue("reason", reason)
                // The tag key comes from the content type itself, so the same id lands under a
                // different key depending on what kind of content was reported.
                addTagKeyValue(sharedContent.type.zendeskTag, sharedContent.id)
                addTagKeyValue("album_id", sharedContent.albumId)
            }
            .build()
    }

    /**
     * Order matters: the snapshot is read first, ticketData is derived once from it, and then both
     * the diagnostics text and the account info are built from that same ticketData.
     */
    fun buildFeedbackReport(email: String, body: String, attachments: Map<String, String?>): ZendeskTicketClient.Ticket {
        // blockingGet waits for the single result and rethrows any error from the source, so a
        // failed read aborts the whole feedback ticket.
        val accountManager = accountManifestRepository.manifestV2Single().blockingGet()
        val mediaFiles = mediaRepository.allMediaFiles.blockingGet()
        // blockingFirst waits for the first emitted metadata map, so a stream that never emits
        // keeps this call waiting.
        val spaceSaverMeta = spaceSaverRepository.observeSpaceSaverMetas().blockingFirst()
        // Real and decoy albums are merged into one list, and computeVaultStats later separates
        // them again by album kind. firstOrError fails if either stream completes without
        // emitting.
        val albums = mutableListOf<Album2>().apply {
            addAll(mediaRepository.observeAlbums(DecoyMode.REAL).firstOrError().blockingGet())
            addAll(mediaRepository.observeAlbums(DecoyMode.DECOY).firstOrError().blockingGet())
        }

        val input = ReportInput(accountManager, mediaFiles, spaceSaverMeta, albums, attachments)
        val ticketData = buildTicketData(input)
        val diagnosticsReport = DiagnosticsReportBuilder(ticketData).buildReport()
        val accountInfo = buildAccountInfo(input, ticketData)

        // Unlike the content report, the subject is the bare body cut to 50 characters, and a
        // shorter body is used whole.
        return ZendeskTicketClient.Ticket.TicketBuilder(email)
            .setSubject(body.take(50)).apply {
                setComment(body)
                val model = Build.MODEL
                addTagKeyValue("model", model)
                val device = Build.DEVICE
                addTagKeyValue("device", device)
                val firmware = Build.VERSION.RELEASE
                addTagKeyValue("firmware", firmware)
                addTagKeyValue("app_version", "14.14.0")
                val appName = context.packageName
                addTagKeyValue("app_name", appName)
                addTagKeyValue("uuid", DeviceUtils.getDeviceId(context))
                addTagKeyValue("os", "android")

                try {
                    // isO3Language throws when the locale has no three-letter code. The exception
                    // is logged and the tag is skipped, and the ticket is still built.
                    val systemLang = Locale.getDefault()
                    val systemLangCode = systemLang.isO3Language
                    addTagKeyValue("device-language", systemLangCode)
                } catch (e: Exception) {
                    ErrorLogger.logError(e, "Cloud not find 3 letter ISO lang")
                }

                // Zendesk custom fields: diagnostics text and account info as JSON
                addCustomField("21932122", diagnosticsReport)
                // The account info goes into its custom field as a Gson JSON string, while the
                // diagnostics field gets the plain text report.
                addCustomField("360012650031", AuthProvider.gson().toJson(accountInfo))
            }
            .build()
    }

    /**
     * Both sizes add up dataSize over each file's media entries, skipping thumbnails and previews.
     * storedSize does this only for files not marked space-saved. A file with a 10 MB original and
     * a 1 KB thumbnail that is space-saved adds 10 MB to totalSize and 0 to storedSize. An empty
     * list gives zeros.
     */
    fun computeSizeSummary(files: List<MediaFile>, spaceSaverMeta: Map<String, MediaFileInfo>): FilesStats {
        val fileCount = files.size
        val totalSize = files.sumOf {
            it.mediaList
                .filter { it.type != MediaType.THUMBNAIL && it.type != MediaType.PREVIEW }
                .sumOf { it.dataSize }
        }

        // A file with no metadata entry, or a null flag, fails the == true test and counts as
        // stored locally.
        val storedSize = files
            .filterNot { spaceSaverMeta[it.id]?.isSpaceSaved == true }
            .sumOf {
                it.mediaList
                    .filter { it.type != MediaType.THUMBNAIL && it.type != MediaType.PREVIEW }
                    .sumOf { it.dataSize }
            }

        return FilesStats(fileCount, totalSize, storedSize)
    }

    /**
     * The "other" bucket takes every type that is not photo, video or gif. The four bucket counts
     * therefore always sum to the total count.
     */
    fun computeTypeBreakdown(files: List<MediaFile>, spaceSaverMeta: Map<String, MediaFileInfo>): StorageSize {
        return StorageSize(
            total = computeSizeSummary(files, spaceSaverMeta),
            photos = computeSizeSummary(files.filter { it.type == MediaType3.PHOTO }, spaceSaverMeta),
            videos = computeSizeSummary(files.filter { it.type == MediaType3.VIDEO }, spaceSaverMeta),
            gifs = computeSizeSummary(files.filter { it.type == MediaType3.GIF }, spaceSaverMeta),
            other = computeSizeSummary(files.filter { it.type != MediaType3.PHOTO && it.type != MediaType3.VIDEO && it.type != MediaType3.GIF }, spaceSaverMeta)
        )
    }

    /**
     * The trash filter ignores backup state, so trashed files are also counted in backedUp or
     * localOnly. A file in neither backup state appears only in the total.
     */
    fun computeBackupStatusBreakdown(files: List<MediaFile>, spaceSaverMeta: Map<String, MediaFileInfo>): QuotaUsage {
        return QuotaUsage(
            total = computeSizeSummary(files, spaceSaverMeta),
            backedUp = computeSizeSummary(files.filter { it.backupState == BackupState.BACKED_UP }, spaceSaverMeta),
            localOnly = computeSizeSummary(files.filter { it.backupState == BackupState.LOCAL_ONLY }, spaceSaverMeta),
            trash = computeSizeSummary(files.filter { it.isInTrash }, spaceSaverMeta)
        )
    }

    /**
     * The first matching branch wins, and quota states are checked before the network. A full
     * quota reports FULL even when backups are not allowed. IN_PROGRESS needs backups allowed and
     * at least one pending transfer: for example, 3 pending uploads and 0 pending downloads give
     * IN_PROGRESS.
     */
    fun getBackupStatus(): AppSyncState {
        val status = quotaWatcher.getSpaceSaverStatusFlow().firstOrError().blockingGet()
        return if (status.state == QuotaState.INITIALIZING) {
            AppSyncState.INITIALIZING
        } else if (status.state == QuotaState.OFF) {
            AppSyncState.OFF
        } else if (status.state == QuotaState.FULL_QUOTA) {
            AppSyncState.FULL
        } else if (!networkMonitor.status.isBackupAllowed) {
            AppSyncState.PAUSED
        } else if ((status.pendingUploads > 0) || (status.pendingDownloads > 0)) {
            AppSyncState.IN_PROGRESS
        } else {
            AppSyncState.BACKED_UP
        }
    }

    /**
     * Files are filtered by vault mode before any breakdown. Albums are counted by kind: the DECOY
     * mode counts only decoy albums, and any other mode counts every album that is not decoy.
     */
    fun computeVaultStats(input: ReportInput, vaultType: DecoyMode): VaultStats {
        val allFiles = input.files
            .filter { it.vaultType == vaultType }
        val albumCount = input.albums
            .count { if (vaultType == DecoyMode.DECOY) it.type == VaultKind.DECOY else it.type != VaultKind.DECOY }

        val overview = computeSizeSummary(allFiles, input.spaceSaverMeta)
        val backedup = computeTypeBreakdown(allFiles
            .filter { it.backupState == BackupState.BACKED_UP }, input.spaceSaverMeta)
        val localOnly = computeTypeBreakdown(allFiles
            .filter { it.backupState == BackupState.LOCAL_ONLY }, input.spaceSaverMeta)
        // This filter repeats the space-saved test from computeSizeSummary. As a result, the
        // storedSize of each bucket here is always zero.
        val savedToCloud = computeTypeBreakdown(allFiles
            .filter { input.spaceSaverMeta[it.id]?.isSpaceSaved == true }, input.spaceSaverMeta)
        val trash = computeTypeBreakdown(allFiles
            .filter { it.isInTrash }, input.spaceSaverMeta)

        val sharedAlbums = input.albums.any { it.isShared }
        return VaultStats(
            albumsCount = albumCount,
            filesTotal = overview,
            backedUp = backedup,
            localOnly = localOnly,
            trash = trash,
            spaceSaved = savedToCloud,
            hasSharedAlbum = sharedAlbums
        )
    }

    /**
     * The creation time is stored in seconds and multiplied by 1000 for Date. For example,
     * 1,600,000,000 s becomes 1,600,000,000,000 ms, and buildTicketTimestamp divides by 1000
     * again.
     */
    fun buildAccountData(input: ReportInput): AccountData {
        val timestamp = input.accountManifest.profileRecord.accountCreationDateSeconds2
        val joinDate = Date(timestamp * 1000L)
        val emails = input.accountManifest.getEmailRecords(false, "")

        return AccountData(
            accountType = input.accountManifest.profileRecord.accountStatus2,
            accountState = input.accountManifest.unsyncedRecord.localState,
            trackingId = input.accountManifest.profileRecord.trackingId2,
            appId = "com.example.vaultapp",
            joinDate = joinDate.time,
            accountAge = joinDate.daysSince(),
            appLaunches = AppPreferences2.getAppLaunchesCount(context),
            verifiedEmails = emails.count { it.isVerified },
            unverifiedEmails = emails.count { !it.isVerified },
            rewriteStatus = input.accountManifest.profileRecord.rewriteStatus2,
            retentionExperiment = input.accountManifest.settingsRecord.retentionExperiment?.toIntOrNull()
        )
    }

    fun buildDecoyVaultData(input: ReportInput): DecoyVaultData {
        return DecoyVaultData(
            decoyPinEnabled = lockScreenSettings.isFakePin,
            syncEnabled = input.accountManifest.settingsRecord.isSyncEnabled,
            syncOverWiFiOnly = networkMonitor.isBackupOnWifi(),
            vaultStats = computeVaultStats(input, DecoyMode.DECOY)
        )
    }

    fun buildDeviceData(input: ReportInput): DeviceData {
        val model = "${Build.MANUFACTURER} / ${Build.MODEL}"
        val sdkVersion = Build.VERSION.SDK_INT.toString()
        // The language slot is filled with the default locale's country code, for example "US",
        // not its language.
        val country = Locale.getDefault().country

        val appVersion = AppVersion(
            AppPreferences2.getInitialInstallVersion(context),
            AppPreferences2.getInitialInstallVersionName(context)
        )

        // The current version is a fixed pair, and buildTicketHeader reads its name and code from
        // here.
        val currentAppVersion = AppVersion(
            6930,
            "14.14.0"
        )

        val previousAppVersion = AppVersion(
            AppPreferences2.getPreviousVersion(context),
            AppPreferences2.getPreviousVersionName(context)
        )

        val storage = computeStorageUsage(context)
        // The stored crash time defaults to 0. takeIf turns 0 or any negative value into null, so
        // a device with no recorded crash gets no lastCrash.
        val lastCrashTime = AppPreferences2.getLastCrashTime(context, 0)
            .takeIf { it > 0 }

        return DeviceData(
            operatingSystem = "android",
            deviceModel = model,
            osVersion = sdkVersion,
            language = country,
            deviceId = DeviceUtils.getDeviceId(context),
            firstVersion = appVersion,
            currentVersion = currentAppVersion,
            previousVersion = previousAppVersion,
            diskUsage = storage,
            lastCrash = lastCrashTime
        )
    }

    /**
     * Used quota is a count of files, not bytes, over both vaults and including trash: every file
     * that is not LOCAL_ONLY counts once. Remaining is clamped at zero, so a limit of 100 with 130
     * used gives 0 rather than -30.
     */
    fun buildQuotaData(input: ReportInput): QuotaData {
        val quotaLimit = input.accountManifest.profileRecord.primaryManifestSyncQuota2
        val unencryptedQuota = input.files.count { it.backupState != BackupState.LOCAL_ONLY }
        val quotaRemain = maxOf(0, quotaLimit - unencryptedQuota)

        val regularQuota = computeBackupStatusBreakdown(input.files.filter { it.vaultType != DecoyMode.DECOY }, input.spaceSaverMeta)
        val decoyQuota = computeBackupStatusBreakdown(input.files.filter { it.vaultType == DecoyMode.DECOY }, input.spaceSaverMeta)

        return QuotaData(
            quotaSize = quotaLimit,
            quotaRemaining = quotaRemain,
            usedQuota = unencryptedQuota,
            realVault = regularQuota,
            decoyVault = decoyQuota
        )
    }

    /**
     * getBackupStatus does its own blocking read here, so the sync state is taken at report time
     * and is not part of the ReportInput snapshot.
     */
    fun buildVaultData(input: ReportInput): VaultData {
        return VaultData(
            appSyncState = getBackupStatus(),
            syncLastUpdate = mediaSyncManager.getBytesRemaining(),
            syncEnabled = input.accountManifest.settingsRecord.isSyncEnabled,
            syncOverWiFiOnly = networkMonitor.isBackupOnWifi(),
            spaceSaverEnabled = input.accountManifest.settingsRecord.isSpaceSaverEnabled,
            vaultStats = computeVaultStats(input, DecoyMode.REAL)
        )
    }

    /**
     * Each section builder reads the input independently. Together with the two computeVaultStats
     * calls and the quota breakdowns, this scans the file list many times for one report.
     */
    fun buildTicketData(input: ReportInput): ZendeskTicketData {
        return ZendeskTicketData(
            accountData = buildAccountData(input),
            deviceData = buildDeviceData(input),
            quotaData = buildQuotaData(input),
            realVaultData = buildVaultData(input),
            decoyVaultData = buildDecoyVaultData(input),
            attachments = input.attachments
        )
    }

    /**
     * Reshapes the already built ticketData into the JSON custom field. Only the photo counts go
     * back to the raw input.
     */
    fun buildAccountInfo(ticketInput: ReportInput, ticketData: ZendeskTicketData): AccountInfo {
        return AccountInfo(
            device = buildTicketDetails(ticketData),
            meta = buildTicketTimestamp(ticketData),
            app = buildTicketHeader(ticketData),
            photos = buildPhotosInfo(ticketInput, ticketData))
    }

    /**
     * A missing version name becomes an empty string, and the app type is a fixed "1".
     */
    fun buildTicketHeader(ticketData: ZendeskTicketData): AppInfo2 {
        return AppInfo2(
            appId = ticketData.accountData.appId,
            appType = "1",
            name = context.getString(ResourceIds.app_name),
            version = ticketData.deviceData.currentVersion.versionName ?: "",
            build = ticketData.deviceData.currentVersion.versionCode.toString()
        )
    }

    fun buildTicketDetails(ticketData: ZendeskTicketData): DeviceInfo {
        return DeviceInfo(
            device = ticketData.deviceData.deviceModel,
            os = ticketData.deviceData.osVersion,
            language = ticketData.deviceData.language,
            freeSpace = FileUtils.formatBytes(ticketData.deviceData.diskUsage.freeSpace),
            appId = ticketData.accountData.appId,
            platform = ticketData.deviceData.operatingSystem
        )
    }

    /**
     * Integer division by 1000 drops the milliseconds added in buildAccountData.
     */
    fun buildTicketTimestamp(ticketData: ZendeskTicketData): MetaInfo {
        return MetaInfo(
            userId = ticketData.accountData.trackingId,
            joinDate = (ticketData.accountData.joinDate / 1000L).toString() // seconds since epoch
        )
    }

    fun buildPhotosInfo(ticketInput: ReportInput, ticketData: ZendeskTicketData): PhotosInfo {
        // Backed-up files whose original media is not present locally
        val paper = ticketInput.files.filter { it.backupState == BackupState.BACKED_UP }
            .count {
                // Files without an original media entry are not counted as missing, even when
                // nothing is cached for them.
                val original = it.getOriginalMedia()
                original != null && !MediaFileCache.hasFileOfType(context, it, original.type)
            }

        // Every value is sent as a string, and the counts cover files of both vaults. The
        // shared-album flag is taken from the real vault's stats.
        return PhotosInfo(
            filesAvailable = ticketInput.files.size.toString(),
            wifiSyncOnly = networkMonitor.isBackupOnWifi().toString(),
            filesInTrash = ticketInput.files.count { it.isInTrash }.toString(),
            fakePinUsed = ticketData.decoyVaultData.decoyPinEnabled.toString(),
            state = "",
            filesNotDownloaded = paper.toString(),
            sharingUser = ticketData.realVaultData.getVaultStats().hasSharedAlbum.toString()
        )
    }

    fun computeStorageUsage(context: Context): DiskUsage {
        val mainRoot = context.filesDir
        val externalRoot = File(Environment.getExternalStorageDirectory(), ".galtetor_morpheus")

        // Usage sums the app files dir and the .galtetor_morpheus folder on external storage. The
        // cache is then subtracted, which assumes the cache root lies inside one of these two
        // roots.
        val allUsage = FileUtils.folderSize(mainRoot) +
                FileUtils.folderSize(externalRoot)

        val cacheUsage = FileUtils.folderSize(MediaFileCache.getFilesRoot(context))

        // Free space comes only from the partition holding the internal files directory.
        // availableBytes is the space usable by the app, and the external folder's partition is
        // not measured.
        val mainPartition = StatFs(mainRoot.path)
        val freeSpace = mainPartition.availableBytes

        // The third value is the usage left after removing the cache, for example 500 MB total
        // minus 120 MB cache gives 380 MB.
        return DiskUsage(allUsage, cacheUsage, allUsage - cacheUsage, freeSpace)
    }

    companion object

    /**
     * The snapshot passed to every section builder, so all sections of one report see the same
     * files, albums and metadata.
     */
    class ReportInput(
        val accountManifest: AccountManager2,
        val files: Collection<MediaFile>,
        val spaceSaverMeta: Map<String, MediaFileInfo>,
        val albums: Collection<Album2>,
        val attachments: Map<String, String?>
    )
}
