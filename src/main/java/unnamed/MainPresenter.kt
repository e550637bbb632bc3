package unnamed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.paywall.PaywallManager
import com.galtetor.core.rewrite.importexport.ImportExportController
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Presenter for the albums screen. Most prompts continue a chain: a screen is opened and its
 * result listener calls showNextPrompt() again, until a prompt ends the chain.
 */
class MainPresenter constructor(activity: AppCompatActivity, mediaRepository: MediaRepository, analytics: Analytics, quotaWatcher: QuotaReconciler, npsManager: NpsSurveyManager, spaceSaver: SpaceSaverManager, premiumStatus: PremiumStatus, accountManifestRepository: AccountManifestRepository, switchboard: Switchboard, albumPasswords: AlbumPasswords, importExportManager: ImportExportController, adsManager: AdsManager, identityStore: IdentityStore, cleanupManager: CleanupManager, legacyPreferences: PreferenceStore, share: ShareManager, hintManager: HintCoordinator, ratingManager: PlaystoreRatingEligibility, lockScreenSettings: LockScreenSettings, offerManager: OfferManager, marketingManager: MarketingFeatureAnnouncements, labsManager: LabsManager, productConfiguration: ProductConfiguration, sharingRepository: SharingRepository, sharingNotifications: NotificationHelper, updateManager: InAppUpdateManager, val notificationType: String?, val notificationAlbumId: String?, trialExperiment: PaywallTrialManager, paywallManager: PaywallManager, shortcutManager: ShortcutHelper, appearanceSettings: AppearanceSettings): BasePresenter<MediaSettingsView>(), AlbumAdapterListener {

    val getActivity: AppCompatActivity = activity

    val getMediaRepository: MediaRepository = mediaRepository

    val getAnalytics: Analytics = analytics

    val getQuotaWatcher: QuotaReconciler = quotaWatcher

    val getNpsManager: NpsSurveyManager = npsManager

    val getSpaceSaver: SpaceSaverManager = spaceSaver

    val getPremiumStatus: PremiumStatus = premiumStatus

    val getAccountManifestRepository: AccountManifestRepository = accountManifestRepository

    val getSwitchboard: Switchboard = switchboard

    val getAlbumPasswords: AlbumPasswords = albumPasswords

    val getImportExportManager: ImportExportController = importExportManager

    val getAdsManager: AdsManager = adsManager

    val getIdentityStore: IdentityStore = identityStore

    val getCleanupManager: CleanupManager = cleanupManager

    val getLegacyPreferences: PreferenceStore = legacyPreferences

    val getShare: ShareManager = share

    val getHintManager: HintCoordinator = hintManager

    val getRatingManager: PlaystoreRatingEligibility = ratingManager

    val getLockScreenSettings: LockScreenSettings = lockScreenSettings

    val getOfferManager: OfferManager = offerManager

    val getMarketingManager: MarketingFeatureAnnouncements = marketingManager

    val getLabsManager: LabsManager = labsManager

    val getProductConfiguration: ProductConfiguration = productConfiguration

    val getSharingRepository: SharingRepository = sharingRepository

    val getSharingNotifications: NotificationHelper = sharingNotifications

    val getUpdateManager: InAppUpdateManager = updateManager

    val getTrialExperiment: PaywallTrialManager = trialExperiment

    val getPaywallManager: PaywallManager = paywallManager

    val getShortcutManager: ShortcutHelper = shortcutManager

    val getAppearanceSettings: AppearanceSettings = appearanceSettings

    /**
     * This flag is written to the saved-state Bundle and read back from it. The other three flags
     * start false again with every new presenter.
     */
    var hasPromptedRating: Boolean = false

    /**
     * This flag is true while the offer screen is open. While it is set, onResume does not start
     * the prompt chain, so a second prompt is never stacked over the offer. The 1009 result
     * listener clears it.
     */
    var specialOfferShown: Boolean = false

    /**
     * Only handleExpirationPrompt sets this. It decides whether onSpecialOfferClicked opens the
     * paywall or the offer screen.
     */
    var expirationUpsellSeen: Boolean = false

    /**
     * This becomes the ninth zip input in prompts(), which yields PvPromptBackup. Handling
     * PvPromptBackup clears it.
     */
    var deletionWarningShown: Boolean = false

    public override fun onAlbumsReordered(reorderedAlbums: List<Album>) {
        fireAndForget(getMediaRepository.reorderAlbums(reorderedAlbums, this.getMediaRepository.currentVault()))
    }

    public override fun onResume() {
        super.onResume()
        getAnalytics.track(AnalyticsEvents.ALBUMS_SCREEN_VIEWED, mapOf("source" to "rewrite"))
        premiumPrompt()
        // The interstitial needs two things: ads have become ready, and this placement reports it
        // is ready.
        subscribeCompletable(this.getAdsManager.ready(), compositeDisposable, onComplete = {
            if (getAdsManager.isReady(AdPlacement.ALBUMS_INTERSTITIAL)) {
                view?.showInterstitialAd(AdPlacement.ALBUMS_INTERSTITIAL)
            }
        })
        // The decoy vault never runs the prompt chain.
        if (this.getMediaRepository.currentVault() == VaultType.REAL && !specialOfferShown) {
            showNextPrompt()
        }
    }

    public override fun attachView(view: MediaSettingsView) {
        super.attachView(view)
        // The shortcut is cleared at once so the deletion warning is handled only once per launch
        // through the shortcut.
        if (getShortcutManager.hasShortcut("deletion-warning")) {
            getShortcutManager.clearShortcut()
            this.enabler.navigateTo(PvScreenDeletionWarning)
            deletionWarningShown = true
        }
        when (this.getMediaRepository.currentVault()) {
            VaultType.REAL -> run {
                view.showRealVaultUi()
                // Sync status reaches the view through sampleEvery with 100 ms.
                subscribeFlowable(sampleEvery(getQuotaWatcher.syncQueueStatus(), 100L), compositeDisposable, SyncStatusCallback(view))
                // Usage is read once at attach. The trash badge can only appear while used bytes
                // are below the quota. For example, 4 GB used of 5 GB with 2 items in trash shows
                // it; 5 GB of 5 GB never does until the view is attached again.
                val usage: SpaceUsage = this.getMediaRepository.spaceUsage(App.core().mediaRepository().currentVault())
                val show: Boolean = usage.usedBytes < usage.quotaBytes
                subscribeObservable(getMediaRepository.observeTrashCount(getMediaRepository.currentVault()), compositeDisposable, { count ->
                    if (show && count > 0) {
                        view.showTrashBadge()
                    } else {
                        view.hideTrashBadge()
                    }
                })
                getTrialExperiment.refresh()
                // startWith(false) on both sources lets combineLatest emit right away, before
                // either offer source has produced a value.
                val paywallOffers: Observable<Boolean> = getPaywallManager.observePaywallOffer().startWith(false)
                val holidayOffers: Observable<Boolean> = getOfferManager.observeHolidayOffer().startWith(false)
                subscribeObservable(Observable.combineLatest(paywallOffers, holidayOffers, BiFunction<Boolean, Boolean, Pair<Boolean, Boolean>> { hasPaywallOffer, hasHolidayOffer ->
                    hasPaywallOffer to hasHolidayOffer }).flatMap { (hasPaywallOffer, hasHolidayOffer) ->
                    val trialEnd: Long? = if (getTrialExperiment.isTrialActive()) getTrialExperiment.trialEndTime().blockingGet() else -1L
                    Observable.just(AccountMediaTuple(hasPaywallOffer, hasHolidayOffer, trialEnd))
                }, compositeDisposable, { handleExpirationPrompt(view, it) })
                val labsEnabled: Boolean = getLabsManager.isEnabled(TabKind.BROWSER)
                view.setBrowserVisible(labsEnabled)
                if (labsEnabled) {
                    BrowserPreloader.preload(getActivity)
                }
            }
            VaultType.DECOY -> run {
                view.showDecoyBanner()
                view.hideSyncStatus()
                view.hideTrashBadge()
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // The changed album ids only act as a trigger. Each time, the full album list of the
        // current vault is read again and mapped to items.
        val albumCountChanges = getMediaRepository.observeChanges().map { it.file.albumId }.v0("")
        subscribeObservable(albumCountChanges.B0(200L, TimeUnit.MILLISECONDS).toObservable().flatMap { getMediaRepository.observeAlbums(getMediaRepository.currentVault()) }.map { toAlbumItems(it) }, compositeDisposable, AlbumItemsCallback(this))
        // The space saver scan starts 1 s after attach.
        subscribeOnComplete(Completable.timer(1000L, TimeUnit.MILLISECONDS), { getSpaceSaver.scan() })
        fireAndForget(cleanup())
        this.getImportExportManager.resume()
        this.getAdsManager.preload()
        fireAndForget(Completable.fromCallable { getShare.sync() })
        this.getSwitchboard.refresh()
        // An unknown flag state counts as sharing disabled.
        subscribeObservable(this.getSwitchboard.observeFeature("rewrite-sharing"), compositeDisposable, { view.setSharingEnabled(it.isEnabled(false)) })
        fireAndForget(Completable.fromAction { getSharingRepository.refreshFlags(SharingFlagAlbumList) })
        // Comment notifications are reported as coming from shared albums. Every other type counts
        // as the albums list.
        if (notificationType != null) {
            val source: String
            when (notificationType) {
                "new comment", "comment reply" -> {
                    source = "shared album comment"
                }
                else -> {
                    source = "albums list"
                }
            }
            this.getSharingNotifications.trackOpened(notificationType, source, notificationAlbumId)
            getSharingNotifications.clear()
        }
        subscribeObservable(this.getUpdateManager.observeUpdateDownloaded(), compositeDisposable, { ready ->
            if (ready) {
                view.showUpdateReady { getUpdateManager.completeUpdate() }
            }
        })
        // prompts() is evaluated here in full. That includes reactivationPrompt, which may clear
        // the campaign and track analytics. The banner shows only when no prompt would be chosen.
        subscribeSingle(this.getAdsManager.isInitialized().map { isInitialized -> isInitialized && prompts().blockingGet() == PvPromptNone }, compositeDisposable, { showBanner ->
            if (showBanner) {
                view.showBannerAd(AdPlacement.ALBUMS_BANNER)
            }
        })
        subscribeCompletable(this.getMediaRepository.refresh(), compositeDisposable)
    }

    public override fun onAlbumClicked(album: Album) {
        val isLocked: Boolean = this.getAlbumPasswords.isLocked(album)
        this.getAnalytics.track(AnalyticsEvents.ALBUM_OPENED, "album id" to album.id, "source" to "rewrite", "is album locked" to isLocked, "is shared" to album.isShared)
        // Request 1001 comes back to onActivityResult as the deleted or moved result.
        val openAlbum: (() -> Unit) = { enabler.navigateForResult(AlbumScreen(album, isLocked, album.isShared), 1001) }
        // The listener is registered before navigating so the unlock result is not missed. Only
        // result 1016 opens the album.
        if (isLocked && !this.getAlbumPasswords.isUnlocked(album)) {
            this.enabler.addResultListener(1016, { resultCode, _ ->
                if (resultCode == 1016) {
                    openAlbum.invoke()
                }
            })
            this.enabler.navigateForResult(PvScreenUnlockAlbum(album), 1016)
        } else {
            openAlbum.invoke()
        }
    }

    /**
     * Dispatches the chosen prompt. Branches that register a result listener continue the chain
     * from there. The rest end it.
     */
    private fun onPromptEvent(prompt: PromptEvent) {
        when (prompt) {
            is PvPromptTrial -> {
                getPaywallManager.markTrialPromptShown()
                enabler.navigateTo(PaywallScreen(RewriteFeatureType.FEATURE, "onboarding_trial", AccountStatus.BASIC))
            }
            is PvPromptTrashUpgrade -> {
                // The listener waits on 1005, but the chain continues only when the result code is
                // 1007.
                enabler.addResultListener(1005, { resultCode, _ ->
                    if (resultCode == 1007) {
                        showNextPrompt()
                    }
                })
                enabler.navigateTo(StatsScreen(prompt.trashCount))
                getAnalytics.track(AnalyticsEvents.TRASH_UPSELL_SHOWN)
            }
            is PromptPremiumChangeWelcome -> {
                val welcomeScreen: Screen? = prompt.welcomeScreen
                if (welcomeScreen != null) {
                    // The pending flag is cleared before navigating, so the welcome screen is not
                    // chosen again.
                    getLegacyPreferences.setPremiumWelcomePending(false)
                    enabler.addResultListener(1020, { resultCode, _ ->
                        if (resultCode == 1020) {
                            showNextPrompt()
                        }
                    })
                    enabler.navigateForResult(welcomeScreen, 1020)
                } else showNextPrompt()
            }
            is PvPromptFreePremium -> {
                enabler.navigateTo(FreePremiumScreen)
            }
            is PvPromptUpsell -> {
                enabler.navigateTo(PaywallScreen(prompt.featureType, prompt.source, prompt.accountStatus))
            }
            is PvPromptReactivationUpsell -> {
                getAnalytics.track(AnalyticsEvents.REACTIVATION_PAYWALL_SHOWN, mapOf("source" to "reactivation", "campaign" to prompt.campaign))
                enabler.navigateTo(PaywallScreen(RewriteFeatureType.FEATURE, "reactivation", prompt.accountStatus, prompt.campaign))
            }
            is PromptChangesScreen -> {
                enabler.navigateTo(ChangesScreen)
            }
            is PromptAdConsent -> {
                enabler.addResultListener(1004, { _, _ -> showNextPrompt() })
                enabler.navigateTo(AdConsentScreen)
            }
            is NpsPrompt -> {
                // The thanks message needs result 1004. The chain continues whatever the result.
                enabler.addResultListener(1003, { resultCode, _ ->
                    if (resultCode == 1004) {
                        view?.showNpsThanks()
                    }
                    showNextPrompt()
                })
                enabler.navigateTo(ProgressScreen)
            }
            is PvPromptCompletion -> {
                this.view?.showCompletion({
                    val vault: VaultType = getMediaRepository.currentVault()
                    val albumId: String = getMediaRepository.mainAlbumId(vault)
                    enabler.navigateTo(ImportScreen(albumId))
                }, { showNextPrompt() })
            }
            is PromptBrowserTutorial -> {
                getLabsManager.setTutorialShown(TabKind.BROWSER)
                this.view?.showSettings()
            }
            is PvPromptRating -> {
                // The rating counts as prompted only when the view dismisses it.
                this.view?.showDismissable {
                    hasPromptedRating = true
                    showNextPrompt()
                }
            }
            is DecoyVaultDisabledPrompt -> {
                this.view
                    ?.showInputMethodConfirm(
                        getLockScreenSettings.lockType(),
                        {
                            // Both choices clear the pending flag. Only "continue" resumes the
                            // chain.
                            getLockScreenSettings.setDecoyDisabledPromptPending(false)
                            showNextPrompt()
                        },
                        {
                            getLockScreenSettings.setDecoyDisabledPromptPending(false)
                            enabler.navigateTo(LockScreenSettingsScreen)
                        }
                    )
            }
            is MarketingPrompt -> {
                // A null announcement means nothing is shown and the chain ends.
                getMarketingManager.pendingAnnouncement()?.let {
                    getMarketingManager.markShown(it)
                    enabler.navigateTo(MarketingScreen(it))
                }
            }
            is PromptLabsAnnouncement -> {
                getLabsManager.newLab()?.let {
                    getLabsManager.markLabSeen(it.key)
                    enabler.navigateTo(SyncScreen(it))
                }
            }
            is PvPromptOffer -> {
                enabler.addResultListener(1009, { _, _ ->
                    specialOfferShown = false
                    showNextPrompt()
                })
                enabler.navigateTo(ItemScreen("offer_prompt"))
                // This is set after the listener is registered. The listener resets it and then
                // continues the chain.
                specialOfferShown = true
            }
            is PvPromptDeviceRecovery -> {
                enabler.addResultListener(1011, { _, _ -> showNextPrompt() })
                // The code is cleared after use. The device recovery input in prompts() checks for
                // a non-null code, so clearing it stops this prompt from repeating.
                val prefs: IdentityPreferences = getAccountManifestRepository.manifest().blockingGet().preferences
                navigateToInvitation(prefs.invitationCode)
                prefs.invitationCode = null
            }
            is PvPromptUpdate -> {
                this.view?.showPrompt()
                getUpdateManager.startUpdate()
            }
            is PvPromptBackup -> {
                // Clearing this keeps PvPromptBackup from winning the next evaluation.
                deletionWarningShown = false
                enabler.navigateTo(BackupAndSyncScreen("deletion-warning"))
            }
            is PvPromptActivateCalculatorIcon -> {
                // The pending flag is cleared before the icon check, so this prompt runs at most
                // once, even when nothing is shown.
                getLegacyPreferences.setCalculatorIconPromptPending(false)
                val manifest: AccountManifest = getAccountManifestRepository.manifest().blockingGet()
                if (SecretDoorPreferences(getActivity, manifest).type() == SecretDoorType.CALCULATOR) {
                    // Nothing is shown if either calculator icon is already active.
                    if (getAppearanceSettings.appIcon() != AppIcon.CALCULATOR && (getAppearanceSettings.appIcon() != AppIcon.CALCULATOR_NAMED)) {
                        enabler.navigateTo(SecretDoorIcon(AppIcon.CALCULATOR, AppIcon.CALCULATOR_NAMED))
                    }
                }
            }
            else -> {
                // PvPromptNone ends the chain. Background task, ad and hint observers start here.
                observeBackgroundTasks()
            }
        }
    }

    private fun shouldPromptRating(): Boolean {
        // Rating requires eligibility and no earlier prompt. Whether it was prompted survives
        // recreation through the saved Bundle.
        return this.getRatingManager.isEligible().blockingGet() && !hasPromptedRating
    }

    fun ratingPromptCheck(): Single<Boolean> {
        return Single.fromCallable({ shouldPromptRating() })
    }

    // Paywall offer, holiday offer and trial end time decide which gift icon the view shows
    private fun handleExpirationPrompt(view: MediaSettingsView, tuple: AccountMediaTuple<Boolean, Boolean, Long?>) {
        // A holiday offer takes precedence over the paywall offer. When only the paywall offer
        // exists, trialEnd may be -1, meaning no active trial. The flag stays false only when a
        // holiday offer is present.
        val (hasPaywallOffer, hasHolidayOffer, trialEnd) = tuple
        if (hasHolidayOffer) {
            expirationUpsellSeen = false
            view.showGiftIcon(true, -1L)
        } else {
            if (hasPaywallOffer) {
                expirationUpsellSeen = true
                view.showGiftIcon(false, trialEnd!!)
            } else {
                expirationUpsellSeen = true
                view.hideLoading()
            }
        }
    }

    /**
     * Premium prompts are checked in order, and the first match wins: a non-real vault gives none,
     * then premium change welcome, free premium, expiration upsell, downgrader, and trash upgrade.
     */
    fun premiumPrompt(): Single<PromptEvent> {
        if (!isRealVault()) {
            return Single.just<PromptEvent>(PvPromptNone)
        }
        if (getPremiumStatus.hasPremiumChanged()) {
            val account: Account = getAccountManifestRepository.manifest().blockingGet().account
            val accountStatus: AccountStatus = account.status
            val hasActiveTrial: Boolean = account.hasActiveTrial
            // A paid account or an active trial gets PremiumWelcomeScreen. An unpaid BASIC account
            // gets DowngradeWelcomeScreen. Any other unpaid status gets null, and onPromptEvent
            // then moves straight to the next prompt.
            val welcomeScreen: Screen? = if (!accountStatus.isPaid() && !hasActiveTrial) {
                if (accountStatus == AccountStatus.BASIC) DowngradeWelcomeScreen else null
            } else PremiumWelcomeScreen
            return Single.just<PromptEvent>(PromptPremiumChangeWelcome(welcomeScreen))
        }
        if (getPremiumStatus.hasFreePremium(false)) {
            return Single.just<PromptEvent>(PvPromptFreePremium)
        }
        return getAccountManifestRepository.manifest()
            .flatMap { manifest ->
                getPremiumStatus.shouldShowExpirationUpsell().flatMap { shouldShowPremiumExpirationUpsell ->
                    getMediaRepository.observeTrashCount(VaultType.REAL).firstOrError()
                        .map { trashCount -> AccountMediaTuple(manifest, shouldShowPremiumExpirationUpsell, trashCount) }
                }
            }
            .map<PromptEvent> { (manifest, shouldShowPremiumExpirationUpsell, trashCount) ->
                val account: Account = manifest.account
                if (shouldShowPremiumExpirationUpsell) {
                    val source: String = if (account.status.isPaid()) "premium_expired_hard" else "premium_trial_expired"
                    return@map PvPromptUpsell(RewriteFeatureType.HARD, source, account.status)
                }
                if (getPremiumStatus.isDowngrader()) {
                    return@map PvPromptUpsell(RewriteFeatureType.FEATURE, "upsell_downgrader", account.status)
                }
                val usage: SpaceUsage = getMediaRepository.spaceUsage(VaultType.REAL)
                val firstUsedAt: Long = usage.firstUsedAt
                val trashConversionEnabled: Boolean = getSwitchboard.isEnabled("trash-conversion", true)
                val unit: TimeUnit = TimeUnit.DAYS
                // The trash upgrade needs the switch (default on), no unlimited trash, and first
                // use strictly more than 30 days ago. Use 31 days ago passes. Exactly 30 days
                // fails.
                if (trashConversionEnabled && !PremiumFeatures.hasUnlimitedTrash(manifest) && firstUsedAt < System.currentTimeMillis() - unit.toMillis(30L)) {
                    val oldestTrashItemAt: Long = usage.oldestTrashItemAt
                    // -1 means there is no trash item. Otherwise the oldest item must be over 7
                    // days old.
                    val trashIsOld: Boolean = oldestTrashItemAt != -1L && oldestTrashItemAt < System.currentTimeMillis() - unit.toMillis(7L)
                    if (trashCount >= 1 && trashIsOld) {
                        return@map PvPromptTrashUpgrade(trashCount)
                    }
                }
                PvPromptNone
            }
    }

    fun cleanup(): Completable {
        return Completable.fromAction({ getCleanupManager.cleanup() })
    }

    /**
     * This runs on every prompt evaluation. A campaign becomes a prompt only for an unpaid account
     * with no trial when paywall-config has a reactivation_campaign object. Every other case
     * clears the campaign and tracks why, so it is not checked again.
     */
    fun reactivationPrompt(): PvPromptReactivationUpsell? {
        val manifest: AccountManifest = this.getAccountManifestRepository.manifest().blockingGet()
        val prefs: IdentityPreferences = manifest.preferences
        val campaign: String = prefs.reactivationCampaign ?: return null
        val account: Account = manifest.account
        val accountStatus: AccountStatus = account.status
        val hasActiveTrial: Boolean = account.hasActiveTrial
        if (!accountStatus.isPaid() && !hasActiveTrial) {
            val paywallConfig: JSONObject? = this.getSwitchboard.getJson("paywall-config")
            if (paywallConfig?.optJSONObject("reactivation_campaign") != null) {
                return PvPromptReactivationUpsell(campaign, accountStatus)
            }
            prefs.reactivationCampaign = null
            this.getAnalytics.track(AnalyticsEvents.REACTIVATION_CAMPAIGN_DISABLED, mapOf("source" to "reactivation", "campaign" to campaign))
            return null
        }
        prefs.reactivationCampaign = null
        this.getAnalytics.track(AnalyticsEvents.REACTIVATION_CAMPAIGN_SKIPPED, mapOf("source" to "reactivation", "campaign" to campaign))
        return null
    }

    fun isRealVault(): Boolean {
        return this.getMediaRepository.currentVault() == VaultType.REAL
    }

    fun toAlbumItems(albums: List<Album>): List<AlbumItem> {
        // Each item carries the lock state, the shared state and the new-content sharing flag for
        // its album.
        return albums.map { AlbumItem(it, this.getAlbumPasswords.lockState(it), it.isShared, getSharingRepository.hasFlag(SharingFlagNewAlbumContent, it.id)) }
    }

    public fun onAddAlbumClicked() {
        this.enabler.navigateTo(AddAlbumScreen(this.getMediaRepository.currentVault()))
    }

    public fun onAlbumItemsLoaded(albumItems: List<AlbumItem>) {
        if (albumItems.isEmpty()) {
            view?.showEmptyState()
        } else {
            view?.showAlbums(albumItems)
        }
    }

    public fun onSettingsClicked() {
        enabler.navigateTo(SettingsScreen)
    }

    public fun onImportClicked() {
        val vault: VaultType = this.getMediaRepository.currentVault()
        val albumId: String = this.getMediaRepository.mainAlbumId(vault)
        enabler.navigateTo(ImportScreen(albumId))
        getAnalytics.track(AnalyticsEvents.IMPORT_STARTED, "source" to "redesign", "from" to "Albums", "is shared" to false)
    }

    public fun navigateToInvitation(invitationCode: String? = null) {
        // A code present means the invitation came from a deep link.
        val source: String = if (invitationCode != null) "deep link" else "manual"
        enabler.navigateTo(InvitationScreen(source, invitationCode))
    }

    public fun onSpecialOfferClicked() {
        // Once the expiration upsell has been seen, the offer button goes straight to the paywall.
        // Without it, the offer screen opens and specialOfferShown is managed as in the prompt.
        if (expirationUpsellSeen) {
            enabler.navigateTo(PaywallScreen(RewriteFeatureType.FEATURE, "special_offer", AccountStatus.BASIC))
            this.getAnalytics.track(AnalyticsEvents.SPECIAL_OFFER_PAYWALL_SHOWN)
            return
        }
        enabler.addResultListener(1009, { _, _ -> specialOfferShown = false })
        enabler.navigateTo(ItemScreen("offer_click"))
        specialOfferShown = true
        val offer: SpecialOffer? = getProductConfiguration.currentOffer()
        // Analytics properties are null when there is no current offer.
        this.getAnalytics.track(AnalyticsEvents.SPECIAL_OFFER_CLICKED, if (offer != null) mapOf("offer" to offer.name, "offer-id" to offer.id) else null)
    }

    public fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        // Any result for request 1001 counts as handled, even codes other than 1001 and 1002.
        if (requestCode == 1001) {
            if (resultCode == 1001) {
                withView { it.showAlbumDeleted() }
            } else if (resultCode == 1002) {
                withView { it.showAlbumMoved() }
            }
            return true
        }
        return false
    }

    public fun onSharedAlbumsClicked() {
        enabler.navigateTo(SharedAlbumsScreen)
    }

    public fun onBackupClicked() {
        enabler.navigateTo(BackupAndSyncScreen("main"))
    }

    public fun onTrashClicked() {
        enabler.navigateTo(TrashScreen)
    }

    /**
     * The changes screen needs all of these: not a fresh install or new identity, the switch on
     * (default off), at least one launch, and a quota count above 0.
     */
    fun changesScreenCheck(): Single<Boolean> {
        return Single.fromCallable({
            val manifest: AccountManifest = getAccountManifestRepository.manifest().blockingGet()
            val launchCount: Int = manifest.usage.launchCount
            val changesScreenEnabled: Boolean = getSwitchboard.isEnabled("android-changes-screen", false)
            val isNew: Boolean = manifest.usage.isFreshInstall || getIdentityStore.isNewIdentity()
            val quota: QuotaStatus? = getQuotaWatcher.quotaStatus()
            val hasQuota: Boolean = quota != null && quota.count > 0
            !isNew && changesScreenEnabled && launchCount >= 1 && hasQuota
        })
    }

    public fun showNextPrompt() {
        subscribeSingle(prompts(), compositeDisposable, { onPromptEvent(it) })
    }

    /**
     * This waits for ads to be ready. Any premium prompt beats all the others. The order of the
     * zip sources must match the parameter order of PromptZipper. Only the offer check falls back
     * to false on error; an error from any other source fails the whole Single.
     */
    fun prompts(): Single<PromptEvent> {
        return getAdsManager.ready().andThen(premiumPrompt().flatMap { premiumPrompt ->
            if (premiumPrompt !is PvPromptNone) {
                Single.just(premiumPrompt)
            } else {
                Single.zip(
                    changesScreenCheck(),
                    getNpsManager.shouldShowSurvey(),
                    Single.fromCallable { CompletionTracker.shouldPrompt(getActivity) },
                    Single.fromCallable { getAdsManager.needsConsent() },
                    ratingPromptCheck(),
                    getOfferManager.shouldShowOfferPrompt().onErrorReturnItem(false),
                    Single.fromCallable { getAccountManifestRepository.manifest().blockingGet().preferences.invitationCode != null },
                    getPaywallManager.shouldShowTrialPrompt(),
                    Single.fromCallable { deletionWarningShown },
                    PromptZipper(this)
                )
            }
        })
    }

    public fun onRestoreInstanceState(savedState: Bundle?) {
        if (savedState != null) {
            // A missing key keeps the current value.
            hasPromptedRating = savedState.getBoolean("HAS_PROMPTED_RATING", hasPromptedRating)
        }
    }

    public fun onSaveInstanceState(): Bundle {
        val bundle: Bundle = Bundle()
        bundle.putBoolean("HAS_PROMPTED_RATING", hasPromptedRating)
        return bundle
    }

    public fun observeBackgroundTasks() {
        subscribeFlowable(this.getImportExportManager.observeTasks(), compositeDisposable, { tasks: List<BatchItem> ->
            if (tasks.none { it is ExportItem }) {
                view?.hideImportExportProgress()
            }
            getImportExportManager.acknowledge(tasks.map { it.batchId }.toSet())
        })

        val completedBatches: Observable<String> = this.getImportExportManager.observeCompletedBatches()
            .flatMapSingle({ batchId: String -> this.getAdsManager.ready().toSingleDefault(batchId) })
        subscribeObservable(completedBatches, compositeDisposable, { _ ->
            if (this.getAdsManager.isReady(AdPlacement.IMPORT_EXPORT_VIDEO)) {
                view?.showImportExportAd(AdPlacement.IMPORT_EXPORT_VIDEO)
            } else if (this.getAdsManager.isReady(AdPlacement.IMPORT_EXPORT_INTERSTITIAL)) {
                view?.showImportExportAd(AdPlacement.IMPORT_EXPORT_INTERSTITIAL)
            }
        })

        // A hint is requested only if a view is attached at this moment, and it is shown on that
        // same view.
        view?.let { currentView ->
            subscribeSingle(this.getHintManager.nextHint(), compositeDisposable, { hint ->
                if (hint is EmptyHint) {
                    getHintManager.clearHint(currentView)
                } else {
                    getHintManager.showHint(currentView, hint)
                }
            })
        }
    }

    companion object
}
