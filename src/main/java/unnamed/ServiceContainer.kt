/*
 * Builds the app's services and migration components on first use. Each lazy property calls its
 * private create or build method once and keeps the result. Reading a property can build others,
 * because the builders read other properties: sessionStore needs keyStore and fileSyncManager,
 * launchTracker needs sessionStore, and rewriteMigrationController needs
 * scopedStorageMigrationManager, fileSyncManager, sharedVaultApi and keyStore. Many aliases return
 * the same keyStore instance. Building scopedStorageMigrationManager blocks the reading thread
 * until the account manifest arrives.
 */
package unnamed

import android.content.Context
import com.couchbase.lite.ConflictResolver
import com.couchbase.lite.URLEndpoint
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.RewriteMigrationController
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument
import okhttp3.WebSocket
import java.net.URI

/**
 * Holds the lazily created services and migration components of the app.
 */
class ServiceContainer(
    private val context: Context,
    private val core: AppCore
) {
    // Lazily created services
    val keyStore: ManifestRepository2 by lazy { createKeyStore() }
    val manifestSource: ManifestRepository by lazy { createManifestSource() }
    val settings: ExternalImporter by lazy { createSettings() }
    val fileSyncManager: FileSyncManager by lazy { createAppConfig() }
    val networkClient: RatingPromptManager by lazy { createRatingPromptManager() }
    val cacheManager: BreakInStore by lazy { createCacheManager() }
    val dbFactory: CaptureScreen.CaptureCallbacks by lazy { createDbFactory() }
    val sessionStore: DowngradeManager by lazy { createSessionStore() }
    /**
     * Reading this builds sessionStore first, and with it keyStore and fileSyncManager.
     */
    val launchTracker: UpsellDowngrader by lazy { createLaunchTracker() }
    val sharedVaultApi: SharedVaultApi by lazy { createSharedVaultApi() }
    /**
     * The first read blocks on the account manifest, and so does the first read of accountSetup,
     * createAccountStore() or rewriteMigrationController.
     */
    val scopedStorageMigrationManager: ScopedStorageMigrationManager by lazy { createAccountSetup() }
    val rewriteMigrationController: RewriteMigrationController by lazy { createMigrationRunner() }
    /**
     * These function forms return the same cached instance as the property of the same name.
     */
    fun scopedStorageMigrationManager() = scopedStorageMigrationManager
    fun fileSyncManager() = fileSyncManager
    val uploadService: SupportTicketComposer by lazy { createUploadService() }
    /** The legacy vault's blob downloads, signed with the account's key. */
    val downloadQueue: BlobIOTaskQueue by lazy {
        // The auth is passed as a lambda, so manifestV2.createAccountAuth() runs whenever the
        // queue invokes it, not when the queue is built.
        BlobIOTaskQueue({ core.accountManifests.manifestV2.createAccountAuth() }, App.httpClient, context.cacheDir)
    }

    /** The media manifests and the vault's file store under the names the media screens read them by. */
    val mediaManifests: ManifestRepository2 get() = keyStore
    fun mediaManifests(): ManifestRepository2 = keyStore
    /**
     * This returns the cached manager; no new instance is built.
     */
    fun createAccountStore(): ScopedStorageMigrationManager = scopedStorageMigrationManager
    /** The vaults' media manifests under the other names the legacy screens read them by. */
    val manifests: ManifestRepository2 get() = keyStore
    fun manifests(): ManifestRepository2 = keyStore
    /**
     * Every one of these aliases reads keyStore, so whichever is read first builds it and all
     * later reads share that one instance.
     */
    val manifestRepo: ManifestRepository2 get() = keyStore
    fun manifestRepository(): ManifestRepository2 = keyStore
    fun getManifestRepository(): ManifestRepository2 = keyStore
    val manifestStore: ManifestRepository2 get() = keyStore
    /** The storage migration and the rewrite migration under the names the legacy flow reads. */
    val accountSetup: ScopedStorageMigrationManager get() = scopedStorageMigrationManager
    val migrationRunner: RewriteMigrationController get() = rewriteMigrationController

    var webSocket: WebSocket? = null

    private fun createKeyStore(): ManifestRepository2 {
        return ManifestRepository2(context, core.fileUploadManager)
    }

    private fun createLaunchTracker(): UpsellDowngrader {
        return buildLaunchTracker(
            context, sessionStore, core.accountManifests, App.appConfig
        )
    }

    private fun createManifestSource(): ManifestRepository {
        // When the brand has static manifests, this builds the quota watcher over keyStore.
        // Otherwise it returns an empty source and keyStore is not touched here.
        return if (AppBrand.getInstance().hasStaticManifests()) {
            ManifestQuotaWatcher(core.accountManifests, keyStore)
        } else {
            EmptyManifestSource()
        }
    }

    private fun createRatingPromptManager(): RatingPromptManager {
        return RatingPromptManager(context)
    }

    private fun createMigrationRunner(): RewriteMigrationController {
        return buildMigrationRunner(context, core)
    }

    private fun createAccountSetup(): ScopedStorageMigrationManager {
        return buildAccountSetup(context, core)
    }

    private fun createSharedVaultApi(): SharedVaultApi {
        return SharedVaultApi()
    }

    private fun createUploadService(): SupportTicketComposer {
        // keyStore is read for the PRIMARY manifest every time. It is read for the FAKE manifest
        // only when the brand has static manifests; otherwise null is passed in that slot.
        return SupportTicketComposer(
            context,
            core.secretsConfig,
            keyStore.getManifestById(ManifestId.PRIMARY.id),
            if (AppBrand.getInstance().hasStaticManifests()) {
                keyStore.getManifestById(ManifestId.FAKE.id)
            } else null,
            App.spaceSaver,
            core.accountManifests,
            keyStore
        )
    }

    private fun createDbFactory(): BreakinCapturer {
        // Reading cacheManager here builds the BreakInStore before the capturer that uses it.
        return BreakinCapturer(cacheManager, core.filesDir)
    }

    private fun createCacheManager(): BreakInStore {
        return BreakInStore(context)
    }

    private fun createSessionStore(): SessionStore {
        return SessionStore(keyStore, App.spaceSaver, fileSyncManager)
    }

    private fun createSettings(): ExternalImporter {
        return ExternalImporter(
            App.rootDir
        )
    }

    private fun createAppConfig(): FileSyncManager {
        return FileSyncManager()
    }

    /**
     * Each call builds new stores and a new replication session. The rewriteMigrationController property
     * calls this once and keeps the result.
     */
    fun buildMigrationRunner(
        context: Context,
        core: AppCore
    ): RewriteMigrationController {
        // The media store and the space-saver store each map their document classes to a
        // converter. The replication session receives only the media store.
        val mediaMetaDb = DocumentStore(
            "mediaDb",
            "media_meta_db",
            mapOf(
                AlbumDocument::class.java to AlbumDocumentMapper,
                MediaFileDocument::class.java to MediaFileDocumentConverter
            )
        )
        val mediaMetaDbWriter = MediaDbWriter(context, mediaMetaDb, core.rewriteMigrationLogger)
        val spaceSaverMetaDb = DocumentStore(
            "spaceSaverDb",
            "space_saver_meta_db",
            mapOf(
                SpaceSaverMetaDocument::class.java to SpaceSaverMetaDocumentMapper
            )
        )
        val spaceSaverMetaDbWriter = SpaceSaverDbWriter(context, spaceSaverMetaDb, core.rewriteMigrationLogger)
        // The Couchbase URL depends on the current API environment. java.net.URI throws
        // URISyntaxException if the string is malformed.
        val endpoint = URLEndpoint(
            URI(ServerUrlConfig.getCouchbaseUrl(context, DebugFlags.apiEnvironment()))
        )
        val replicationSession = ReplicationSession(
            context,
            core.accountManifests.manifestSingle(),
            mediaMetaDb,
            endpoint,
            ConflictResolver.DEFAULT,
            ReplicationDocumentFilter(),
            ReplicationDocumentCounter(),
            core.rewriteMigrationLogger
        )
        // Passing scopedStorageMigrationManager and fileSyncManager here builds them if they have not been built yet.
        // Building scopedStorageMigrationManager also blocks on the manifest.
        return RewriteMigrationController(
            context,
            core.accountManifests.manifestSingle(),
            keyStore,
            mediaMetaDbWriter,
            spaceSaverMetaDbWriter,
            scopedStorageMigrationManager,
            fileSyncManager,
            App.appConfig,
            core.rewriteMigrationLogger,
            replicationSession,
            App.spaceSaver,
            App.settings.networkMonitor,
            App.requestConfig,
            sharedVaultApi
        )
    }

    /**
     * createLaunchTracker passes App.appConfig in the analytics slot. This builder forwards its
     * four arguments unchanged.
     */
    fun buildLaunchTracker(
        context: Context,
        downgradeManager: DowngradeManager,
        accountManifest: AccountManifestRepository,
        analytics: Analytics
    ): UpsellDowngrader {
        return UpsellDowngrader(
            context,
            downgradeManager,
            accountManifest,
            analytics
        )
    }

    fun buildAccountSetup(
        context: Context,
        core: AppCore
    ): ScopedStorageMigrationManager {
        // The same MigrationTracker instance goes to both the logger and the manager, so they
        // share its stats.
        val migrationStats = MigrationTracker(context)
        // blockingGet holds the calling thread until the manifest single emits and rethrows its
        // error if it fails, so this lazy build fails on the same read.
        val accountManifest: AccountManager2 = core.accountManifests.manifestSingle().blockingGet()
        val migrationTracker = MigrationLogger(
            context,
            migrationStats,
            accountManifest,
            keyStore,
            App.spaceSaver
        )
        return ScopedStorageMigrationManager(
            context,
            core.accountManifests,
            keyStore,
            core.workManager,
            App.requestConfig,
            App.appConfig,
            migrationStats,
            migrationTracker
        )
    }
}
