/*
 * Drives the albums screen. attachView() wires the view to several streams: album lists, sync
 * progress, the trash badge, the offer gift icon, feature flags, updates and ads, with most
 * subscriptions tracked in the shared disposables. start() and many result listeners call
 * showNextPrompt(), which evaluates prompts(). That runs premiumPrompt() first and, when it yields
 * PvPromptNone, a nine-way zip that PromptZipper reduces to one prompt. onPromptEvent() turns that
 * prompt into a screen or dialog, and its callbacks may call showNextPrompt() again, so prompts
 * run one after another. The flags below carry state between passes; only hasPromptedRating
 * survives recreation through saveState() and restoreState().
 */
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

class MainPresenter constructor(activity: AppCompatActivity, mediaRepository: MediaRepository, analytics: Analytics, quotaWatcher: QuotaReconciler, npsManager: NpsSurveyManager, spaceSaver: SpaceSaverManager, premiumStatus: PremiumStatus, accountManifestRepository: AccountManifestRepository, switchboard: Switchboard, albumPasswords: AlbumLockManager, importExportManager: ImportExportController, adsManager: AdsManager, identityStore: IdentityStore, cleanupManager: CleanupManager, legacyPreferences: PreferenceStore, share: ShareManager, hintManager: HintCoordinator, ratingManager: PlaystoreRatingEligibility, lockScreenSettings: LockScreenSettings, offerManager: OfferManager, marketingManager: MarketingFeatureAnnouncements, labsManager: LabsManager, productConfiguration: OfferConfigManager, sharingRepository: DocumentFlagStore, sharingNotifications: NotificationHelper, updateManager: InAppUpdateManager, val notificationType: String?, val notificationAlbumId: String?, trialExperiment: PaywallTrialManager, paywallManager: PaywallManager, shortcutManager: ShortcutHelper, appearanceSettings: AppearanceSettings): BasePresenter<MediaSettingsView>(), AlbumAdapterListener {

    /**
     * Every constructor dependency is kept as a read-only property. PromptZipper reads several of
     * them (lock screen, labs, marketing, update and legacy preferences) when it weighs
     * contenders.
     */
    val getActivity: AppCompatActivity = activity

    val getMediaRepository: MediaRepository = mediaRepository

    val getAnalytics: Analytics = analytics

    val getQuotaWatcher: QuotaReconciler = quotaWatcher

    val getNpsManager: NpsSurveyManager = npsManager

    val getSpaceSaver: SpaceSaverManager = spaceSaver

    val getPremiumStatus: PremiumStatus = premiumStatus

    val getAccountManifestRepository: AccountManifestRepository = accountManifestRepository

    val getSwitchboard: Switchboard = switchboard

    val getAlbumPasswords: AlbumLockManager = albumPasswords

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

    val getProductConfiguration: OfferConfigManager = productConfiguration

    val getSharingRepository: DocumentFlagStore = sharingRepository

    val getSharingNotifications: NotificationHelper = sharingNotifications

    val getUpdateManager: InAppUpdateManager = updateManager

    val getTrialExperiment: PaywallTrialManager = trialExperiment

    val getPaywallManager: PaywallManager = paywallManager

    val getShortcutManager: ShortcutHelper = shortcutManager

    val getAppearanceSettings: AppearanceSettings = appearanceSettings

    /**
     * Set when the rating dialog is dismissed, which makes shouldPromptRating() false from then
     * on; saveState() and restoreState() carry it across recreation.
     */
    var hasPromptedRating: Boolean = false

    /**
     * True from the moment an offer item screen is opened until its 1009 result arrives; while
     * true, start() does not begin the prompt chain.
     */
    var specialOfferShown: Boolean = false

    /**
     * Written by handleExpirationPrompt(): false when a holiday offer is present, true otherwise.
     * onSpecialOfferClicked() reads it to choose between the paywall and the offer item screen.
     */
    var expirationUpsellSeen: Boolean = false

    /**
     * This becomes the ninth zip input in prompts(), which yields PvPromptBackup. Handling
     * PvPromptBackup clears it.
     */
    var deletionWarningShown: Boolean = false

    /**
     * Saves the new order for the current vault; the Completable is not added to disposables.
     */
    public override fun onAlbumsReordered(reorderedAlbums: List<Album2>) {
        getMediaRepository.updateAlbumOrder(reorderedAlbums, this.getMediaRepository.vaultType2).subscribeCompletableOnMain()
    }

    public override fun start() {
        super.start()
        getAnalytics.track(AnalyticsEvents.ALBUMS_SCREEN_VIEWED, mapOf("source" to "rewrite"))
        premiumPrompt()
        // The albums interstitial is requested once ads report ready, and only if that placement
        // has an ad loaded at that moment.
        subscribeCompletableTracked(this.getAdsManager.ready(), disposables, onComplete = {
            if (getAdsManager.isReady(AdPlacement.ALBUMS_INTERSTITIAL)) {
                view?.onTypeSelected(AdPlacement.ALBUMS_INTERSTITIAL)
            }
        })
        // Prompts begin only in the real vault and not while an offer item screen is open; the
        // offer's result listener restarts the chain itself.
        if (this.getMediaRepository.vaultType2 == VaultType.REAL && !specialOfferShown) {
            showNextPrompt()
        }
    }

    public override fun attachView(view: MediaSettingsView) {
        super.attachView(view)
        // The pending shortcut action is cleared before navigating, so a later attach does not
        // open the warning again. The flag then makes PvPromptBackup a contender on the next
        // prompt pass.
        if (getShortcutManager.isPendingAction("deletion-warning")) {
            getShortcutManager.clearPendingAction()
            this.enabler.navigateTo(PvScreenDeletionWarning)
            deletionWarningShown = true
        }
        // The real vault gets live sync, the trash badge, the offer icon and browser features; the
        // decoy vault only gets fixed view states. Any other vault type throws.
        when (this.getMediaRepository.vaultType2) {
            VaultType.REAL -> run {
                view.showLoading()
                // Sync status reaches the view sampled every 100 ms.
                subscribeFlowableTracked(getQuotaWatcher.mediaSyncManager.observeProgress().sample(100L, TimeUnit.MILLISECONDS), disposables, SyncStatusCallback(view))
                // The trash times are read once at attach. The trash badge can only appear while
                // an item was added to the trash after it was last viewed, until the view is
                // attached again.
                val usage: TrashPreferences = this.getMediaRepository.getAlbumStore(getMediaRepository.vaultType2)
                val show: Boolean = usage.lastTrashViewTime < usage.lastItemAddedTime
                // Each file count re-decides the badge with the fixed show value. With
                // lastTrashViewTime 100, lastItemAddedTime 200 and count 3, showSuccess() runs;
                // count 0 or show false gives showRetry().
                subscribeObservableNextTracked(getMediaRepository.observeFileCount(getMediaRepository.vaultType2), disposables, { count ->
                    if (show && count > 0) {
                        view.showSuccess()
                    } else {
                        view.showRetry()
                    }
                })
                // Eligibility is refreshed before the combined stream below asks isTrialCohort().
                getTrialExperiment.refreshEligibility()
                // Both sources start with false, so combineLatest emits at once with no offers.
                // Without the seed, nothing would reach the view until each source had emitted.
                val paywallOffers: Observable<Boolean> = getPaywallManager.observeOnboardingTrial().startWith(false)
                val holidayOffers: Observable<Boolean> = getOfferManager.observeEligibility().startWith(false)
                subscribeObservableNextTracked(Observable.combineLatest(paywallOffers, holidayOffers, BiFunction<Boolean, Boolean, Pair<Boolean, Boolean>> { hasPaywallOffer, hasHolidayOffer ->
                    hasPaywallOffer to hasHolidayOffer }).flatMap { (hasPaywallOffer, hasHolidayOffer) ->
                    val trialEnd: Long? = if (getTrialExperiment.isTrialCohort()) getTrialExperiment.trialRemainingMillis().blockingGet() else -1L
                    Observable.just(AccountMediaTuple(hasPaywallOffer, hasHolidayOffer, trialEnd))
                }, disposables, { handleExpirationPrompt(view, it) })
                // The browser entry is shown only when the labs feature is on, and the WebView is
                // preloaded only in that case.
                val labsEnabled: Boolean = getLabsManager.isFeatureEnabled(BrowserModeType.BROWSER)
                view.setShouldShow(labsEnabled)
                if (labsEnabled) {
                    WebViewWarmer.preloadWebView(getActivity)
                }
            }
            VaultType.DECOY -> run {
                view.showError()
                view.showProgress()
                view.showRetry()
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // Each media event is reduced to its album id. The seed element gives one emission at
        // attach, so albums load before any event; switchMap ignores its value.
        val albumCountChanges = getMediaRepository.observeEvents().map { it.mediaFile.albumId }.startWith("")
        // debounce(200 ms) folds a burst of events into one reload, and switchMap drops the
        // previous album query when a new one starts. Results become AlbumItem2 rows and reach
        // onAlbumItemsLoaded() via AlbumItemsCallback.
        subscribeObservableNextTracked(albumCountChanges.debounce(200L, TimeUnit.MILLISECONDS).toObservable().switchMap { getMediaRepository.observeAlbums(getMediaRepository.vaultType2) }.map { toAlbumItems(it) }, disposables, AlbumItemsCallback(this))
        // Space data is refreshed 1000 ms after attach rather than at once.
        Completable.timer(1000L, TimeUnit.MILLISECONDS).subscribeCompletable { getSpaceSaver.refreshSpaceData() }
        cleanup().subscribeCompletableOnMain()
        this.getImportExportManager.startServiceIfPending()
        this.getAdsManager.preload()
        // fromCallable defers clearCache() until subscription instead of running it on this line.
        Completable.fromCallable { getShare.clearCache() }.subscribeCompletableOnMain()
        this.getSwitchboard.refreshIfStale()
        // The menu popup follows the rewrite-sharing feature each time the switchboard emits it.
        subscribeObservableNextTracked(this.getSwitchboard.observeFeature("rewrite-sharing"), disposables, { view.setMenuPopupVisible(it.isActive(false)) })
        Completable.fromAction { getSharingRepository.clearFlags(AlbumJoinedSharingFlag) }.subscribeCompletableOnMain()
        // A notification that opened the screen is tracked on each attach. A new comment or
        // comment reply is reported with source shared album comment, and every other type with
        // source albums list; counters are cleared afterwards.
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
            this.getSharingNotifications.trackNotification(notificationType, source, notificationAlbumId)
            getSharingNotifications.clearCounters()
        }
        subscribeObservableNextTracked(this.getUpdateManager.observeUpdateDownloaded(), disposables, { ready ->
            if (ready) {
                // The user confirms in the view before completeUpdate() runs.
                view.showUpdateFinished { getUpdateManager.completeUpdate() }
            }
        })
        // prompts() is evaluated with blockingGet() inside map; removeType(ALBUMS_BANNER) runs
        // only when ads are initialized and that evaluation gives PvPromptNone.
        subscribeSingleTracked(this.getAdsManager.isInitialized().map { isInitialized -> isInitialized && prompts().blockingGet() == PvPromptNone }, disposables, { showBanner ->
            if (showBanner) {
                view.removeType(AdPlacement.ALBUMS_BANNER)
            }
        })
        subscribeCompletableTracked(this.getMediaRepository.syncAlbums(), disposables)
    }

    public override fun onAlbumClicked(album: Album2) {
        val isLocked: Boolean = this.getAlbumPasswords.isLocked(album)
        this.getAnalytics.track(AnalyticsEvents.ALBUM_OPENED, "album id" to album.id, "source" to "rewrite", "is album locked" to isLocked, "is shared" to album.isShared)
        // The album screen opens with request code 1001, which onActivityResult() handles.
        val openAlbum: (() -> Unit) = { enabler.navigateForResult(PvScreenAlbum(album, isLocked, album.isShared), 1001) }
        // A locked album that has not been unlocked goes through PvScreenUnlockAlbum first and
        // opens only if that screen returns 1016. The listener is registered before the navigation
        // starts.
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
     * Turns the prompt chosen by prompts() into a screen or dialog. Branches that call
     * showNextPrompt() from a result listener or dialog callback keep the chain going; branches
     * that only navigate end it.
     */
    private fun onPromptEvent(prompt: PromptEvent) {
        when (prompt) {
            is PvPromptTrial -> {
                // The onboarding trial is marked as prompted before its paywall opens.
                getPaywallManager.markOnboardingTrialPrompted()
                enabler.navigateTo(PaywallScreen(UpsellType.FEATURE, "onboarding_trial", AccountStatus.BASIC))
            }
            is PvPromptTrashUpgrade -> {
                // The listener is on request 1005, yet only result 1007 continues the chain; any
                // other result stops it.
                enabler.addResultListener(1005, { resultCode, _ ->
                    if (resultCode == 1007) {
                        showNextPrompt()
                    }
                })
                enabler.navigateTo(StatsScreen(prompt.trashItemCount))
                getAnalytics.track(AnalyticsEvents.TRASH_UPSELL_SHOWN)
            }
            is PromptPremiumChangeWelcome -> {
                val welcomeScreen: Screen? = prompt.destination
                // The update flag is cleared whether or not a screen exists. With none, the next
                // prompt is evaluated at once; with one, the chain resumes only on result 1020.
                if (welcomeScreen != null) {
                    getLegacyPreferences.setUpdateRequired(false)
                    enabler.addResultListener(1020, { resultCode, _ ->
                        if (resultCode == 1020) {
                            showNextPrompt()
                        }
                    })
                    enabler.navigateForResult(welcomeScreen, 1020)
                } else {
                    getLegacyPreferences.setUpdateRequired(false)
                    showNextPrompt()
                }
            }
            is PvPromptFreePremium -> {
                enabler.navigateTo(FreePremiumScreen)
            }
            is PvPromptUpsell -> {
                enabler.navigateTo(PaywallScreen(prompt.upsellType, prompt.source, prompt.accountStatus))
            }
            is PvPromptReactivationUpsell -> {
                getAnalytics.track(AnalyticsEvents.REACTIVATION_PAYWALL_SHOWN, mapOf("source" to "reactivation", "campaign" to prompt.campaign))
                enabler.navigateTo(PaywallScreen(UpsellType.FEATURE, "reactivation", prompt.accountStatus, prompt.campaign))
            }
            is PromptChangesScreen -> {
                enabler.navigateTo(EducationalScreen)
            }
            is PvPromptAdsConsent -> {
                // Any result from the consent screen continues the chain.
                enabler.addResultListener(1004, { _, _ -> showNextPrompt() })
                enabler.navigateTo(AdConsentScreen)
            }
            is NpsPrompt -> {
                // Any result continues the chain; result 1004 also hides the keyboard first.
                enabler.addResultListener(1003, { resultCode, _ ->
                    if (resultCode == 1004) {
                        view?.hideKeyboard()
                    }
                    showNextPrompt()
                })
                enabler.navigateTo(ProgressScreen)
            }
            is PvPromptCompletion -> {
                // The first callback opens import for the current vault's id and ends the chain;
                // the second continues it.
                this.view?.showCompletion({
                    val vault: VaultType = getMediaRepository.vaultType2
                    val albumId: String = getMediaRepository.getVaultId(vault)
                    enabler.navigateTo(ImportScreenArgs(albumId))
                }, { showNextPrompt() })
            }
            is PvPromptBrowserTutorial -> {
                // The tutorial flag is cleared before the settings view is shown.
                getLabsManager.clearTutorialNeeded(BrowserModeType.BROWSER)
                this.view?.showSettings()
            }
            is PvPromptRating -> {
                // Only dismissal sets hasPromptedRating, so PvPromptRating cannot win again while
                // that flag holds.
                this.view?.showDismissable {
                    hasPromptedRating = true
                    showNextPrompt()
                }
            }
            is DecoyVaultDisabledPrompt -> {
                // Both choices clear isPinReset, which removes DecoyVaultDisabledPrompt from the
                // contenders. Only the first goes on to the next prompt; the second opens lock
                // settings.
                this.view
                    ?.showInputMethodConfirm(
                        getLockScreenSettings.lockType,
                        {
                            getLockScreenSettings.isPinReset = false
                            showNextPrompt()
                        },
                        {
                            getLockScreenSettings.isPinReset = false
                            enabler.navigateTo(ScreenLockSettings)
                        }
                    )
            }
            is MarketingPrompt -> {
                // With no current feature nothing is shown and the chain stops.
                getMarketingManager.currentFeature?.let {
                    getMarketingManager.markFeatureShown(it)
                    enabler.navigateTo(MarketingScreen(it))
                }
            }
            is PromptLabsAnnouncement -> {
                getLabsManager.getPopupFeature()?.let {
                    getLabsManager.markAnnouncementShown(it.key)
                    enabler.navigateTo(SyncScreen(it))
                }
            }
            is PvPromptOffer -> {
                // specialOfferShown is true while the offer item screen is open; any result clears
                // it and continues the chain.
                enabler.addResultListener(1009, { _, _ ->
                    specialOfferShown = false
                    showNextPrompt()
                })
                enabler.navigateTo(ItemScreen("offer_prompt"))
                specialOfferShown = true
            }
            is PvPromptDeviceRecovery -> {
                // The stored invitation code is passed to the invitation screen and then set to
                // null on the record that manifestV2Single() returned; the seventh zip input tests
                // that field for null.
                enabler.addResultListener(1011, { _, _ -> showNextPrompt() })
                val prefs: UnsyncedDataRecord = getAccountManifestRepository.manifestV2Single().blockingGet().unsyncedRecord
                navigateToInvitation(prefs.invitationCode)
                prefs.invitationCode = null
            }
            is PvPromptUpdate -> {
                // Showing the update prompt also resets the flexible-update counter.
                this.view?.showPrompt()
                getUpdateManager.resetFlexibleCounter()
            }
            is PvPromptBackup -> {
                // Clearing this keeps PvPromptBackup from winning the next evaluation.
                deletionWarningShown = false
                enabler.navigateTo(BackupAndSyncScreen("deletion-warning"))
            }
            is PvPromptActivateCalculatorIcon -> {
                // The activation flag is cleared first. The icon screen opens only when the secret
                // door is the calculator and the current icon is neither calculator variant.
                getLegacyPreferences.setCalculatorIconActivationNeeded(false)
                val manifest: AccountManager2 = getAccountManifestRepository.manifestV2Single().blockingGet()
                if (SecretDoorPreferences(getActivity, manifest).secretDoorType == DecoyMode2.CALCULATOR) {
                    if (getAppearanceSettings.appIcon() != AppIcon.CALCULATOR && (getAppearanceSettings.appIcon() != AppIcon.CALCULATOR_NAMED)) {
                        enabler.navigateTo(SecretDoorIcon(AppIcon.CALCULATOR, AppIcon.CALCULATOR_NAMED))
                    }
                }
            }
            else -> {
                // PvPromptNone and any other unmatched prompt end the chain here by starting the
                // background task subscriptions.
                observeBackgroundTasks()
            }
        }
    }

    /**
     * Blocks on the rating eligibility check; returns false once the user has dismissed the rating
     * dialog.
     */
    private fun shouldPromptRating(): Boolean {
        return this.getRatingManager.checkEligibility().blockingGet() && !hasPromptedRating
    }

    /**
     * fromCallable defers the blocking check until the zip in prompts() subscribes.
     */
    fun ratingPromptCheck(): Single<Boolean> {
        return Single.fromCallable({ shouldPromptRating() })
    }

    // Paywall offer, holiday offer and trial end time decide which gift icon the view shows
    private fun handleExpirationPrompt(view: MediaSettingsView, tuple: AccountMediaTuple<Boolean, Boolean, Long?>) {
        // A holiday offer wins over a paywall offer. (false, true, 5000) clears
        // expirationUpsellSeen and shows the icon with -1; (true, false, 5000) sets it and shows
        // the icon with 5000; (false, false, -1) sets it and hides the icon. The paywall branch
        // needs trialEnd to be non-null.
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
                view.hideGiftIcon()
            }
        }
    }

    fun premiumPrompt(): Single<PromptEvent> {
        // Checks run in a fixed order and the first match returns: a non-real vault gives
        // PvPromptNone, a supported downgrade gives a welcome prompt, and
        // shouldShowDowngrade(false) gives PvPromptFreePremium. Only after those is the
        // asynchronous check for expiration, downgrader and trash upgrade prompts built.
        if (!isRealVault()) {
            return Single.just<PromptEvent>(PvPromptNone)
        }
        if (getPremiumStatus.isDowngradeSupported) {
            val account: AccountRecord = getAccountManifestRepository.manifestV2Single().blockingGet().profileRecord
            val accountStatus: AccountStatus = account.accountStatus2
            val hasActiveTrial: Boolean = accountStatus == AccountStatus.FREE_PREMIUM
            // Paid or FREE_PREMIUM accounts get PremiumWelcomeScreen and BASIC gets
            // BasicWelcomeScreen. Any other unpaid status gets null, which onPromptEvent() handles
            // by moving straight to the next prompt.
            val welcomeScreen: Screen? = if (!accountStatus.isPaid && !hasActiveTrial) {
                if (accountStatus == AccountStatus.BASIC) BasicWelcomeScreen else null
            } else PremiumWelcomeScreen
            return Single.just<PromptEvent>(PromptPremiumChangeWelcome(welcomeScreen))
        }
        if (getPremiumStatus.shouldShowDowngrade(false)) {
            return Single.just<PromptEvent>(PvPromptFreePremium)
        }
        // The manifest, the expiration flag and the first value of observeFileCount(REAL) are
        // gathered into one tuple before any decision is made.
        return getAccountManifestRepository.manifestV2Single()
            .flatMap { manifest ->
                getPremiumStatus.statusSingle.flatMap { shouldShowPremiumExpirationUpsell ->
                    getMediaRepository.observeFileCount(VaultType.REAL).firstOrError()
                        .map { trashCount -> AccountMediaTuple(manifest, shouldShowPremiumExpirationUpsell, trashCount) }
                }
            }
            .map<PromptEvent> { (manifest, shouldShowPremiumExpirationUpsell, trashCount) ->
                val account: AccountRecord = manifest.profileRecord
                if (shouldShowPremiumExpirationUpsell) {
                    // A hard upsell wins over everything below; its source tells a paid account
                    // from a trial.
                    val source: String = if (account.accountStatus2.isPaid) "premium_expired_hard" else "premium_trial_expired"
                    return@map PvPromptUpsell(UpsellType.HARD, source, account.accountStatus2)
                }
                // Suppressed prompts still produce a feature upsell with the downgrader source.
                if (getPremiumStatus.isPromptSuppressed) {
                    return@map PvPromptUpsell(UpsellType.FEATURE, "upsell_downgrader", account.accountStatus2)
                }
                val usage: TrashPreferences = getMediaRepository.getAlbumStore(VaultType.REAL)
                val firstUsedAt: Long = usage.lastTrashPaywallViewTime
                val trashConversionEnabled: Boolean = getSwitchboard.getBooleanFlag("trash-conversion", true)
                val unit: TimeUnit = TimeUnit.DAYS
                // The trash upgrade needs the switch (default on), no unlimited trash, and the
                // last trash paywall strictly more than 30 days ago (or never). 31 days ago
                // passes. Exactly 30 days fails.
                if (trashConversionEnabled && !manifest.hasFeature(PremiumFeature2.TRASH) && firstUsedAt < System.currentTimeMillis() - unit.toMillis(30L)) {
                    val oldestTrashItemAt: Long = usage.firstMoveToTrashTime
                    // -1 means nothing was moved to the trash. Otherwise the first move must be
                    // over 7 days ago.
                    val trashIsOld: Boolean = oldestTrashItemAt != -1L && oldestTrashItemAt < System.currentTimeMillis() - unit.toMillis(7L)
                    // With trashCount 3 and the first move 10 days ago, the result is
                    // PvPromptTrashUpgrade(3); a first move 5 days ago or a count of 0 falls
                    // through to PvPromptNone.
                    if (trashCount >= 1 && trashIsOld) {
                        return@map PvPromptTrashUpgrade(trashCount)
                    }
                }
                PvPromptNone
            }
    }

    /**
     * fromAction defers scheduling until the caller subscribes.
     */
    fun cleanup(): Completable {
        return Completable.fromAction({ getCleanupManager.scheduleMigrationCleanup() })
    }

    /**
     * Called from PromptZipper on every prompt pass; with no stored campaign it returns null at
     * once. An unpaid, non-trial account gets the reactivation upsell when paywall-config holds a
     * reactivation_campaign object. Otherwise, and for paid or trial accounts, the campaign is set
     * to null and the disabled or skipped event is tracked.
     */
    fun reactivationPrompt(): PvPromptReactivationUpsell? {
        val manifest: AccountManager2 = this.getAccountManifestRepository.manifestV2Single().blockingGet()
        val prefs: UnsyncedDataRecord = manifest.unsyncedRecord
        val campaign: String = prefs.reactivationCampaign ?: return null
        val account: AccountRecord = manifest.profileRecord
        val accountStatus: AccountStatus = account.accountStatus2
        val hasActiveTrial: Boolean = accountStatus == AccountStatus.FREE_PREMIUM
        if (!accountStatus.isPaid && !hasActiveTrial) {
            val paywallConfig: JSONObject? = this.getSwitchboard.getFeatureValues("paywall-config")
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
        return this.getMediaRepository.vaultType2 == VaultType.REAL
    }

    /**
     * An album counts as locked for display only while it is locked and not yet unlocked; the last
     * field is whether the sharing store holds a new-content flag for its id.
     */
    fun toAlbumItems(albums: List<Album2>): List<AlbumItem2> {
        return albums.map { AlbumItem2(it, this.getAlbumPasswords.isLocked(it) && !this.getAlbumPasswords.isUnlocked(it), it.isShared, getSharingRepository.hasFlag(SharingFlagNewAlbumContent, it.id)) }
    }

    public fun onAddAlbumClicked() {
        this.enabler.navigateTo(AddAlbumScreen(this.getMediaRepository.vaultType2))
    }

    /**
     * An empty list hides the dialog instead of showing albums.
     */
    public fun onAlbumItemsLoaded(albumItems: List<AlbumItem2>) {
        if (albumItems.isEmpty()) {
            view?.hideDialog()
        } else {
            view?.showAlbums(albumItems)
        }
    }

    public fun onSettingsClicked() {
        enabler.navigateTo(PvScreenSettings)
    }

    public fun onImportClicked() {
        val vault: VaultType = this.getMediaRepository.vaultType2
        val albumId: String = this.getMediaRepository.getVaultId(vault)
        enabler.navigateTo(ImportScreenArgs(albumId))
        getAnalytics.track(AnalyticsEvents.IMPORT_STARTED, "source" to "redesign", "from" to "Albums", "is shared" to false)
    }

    public fun navigateToInvitation(invitationCode: String? = null) {
        val source: String = if (invitationCode != null) "deep link" else "manual"
        enabler.navigateTo(InvitationScreen(source, invitationCode))
    }

    /**
     * With expirationUpsellSeen set, the paywall opens directly. Otherwise the offer item screen
     * opens and specialOfferShown stays true until its 1009 result; unlike PvPromptOffer, that
     * result does not continue the prompt chain.
     */
    public fun onSpecialOfferClicked() {
        if (expirationUpsellSeen) {
            enabler.navigateTo(PaywallScreen(UpsellType.FEATURE, "special_offer", AccountStatus.BASIC))
            this.getAnalytics.track(AnalyticsEvents.SPECIAL_OFFER_PAYWALL_SHOWN)
            return
        }
        enabler.addResultListener(1009, { _, _ -> specialOfferShown = false })
        enabler.navigateTo(ItemScreen("offer_click"))
        specialOfferShown = true
        val offer: OfferConfig? = getProductConfiguration.getOfferConfig()
        // Offer key and id are sent only when a config exists; otherwise null is passed as the
        // properties.
        this.getAnalytics.track(AnalyticsEvents.SPECIAL_OFFER_CLICKED, if (offer != null) mapOf("offer" to offer.key, "offer-id" to offer.offerId) else null)
    }

    /**
     * Consumes every result for request 1001, the album screen: result 1001 shows the empty state,
     * 1002 shows a hint, and any other code does nothing. Other requests return false.
     */
    public fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        if (requestCode == 1001) {
            if (resultCode == 1001) {
                whenViewAttached { it.showEmptyState() }
            } else if (resultCode == 1002) {
                whenViewAttached { it.showHint() }
            }
            return true
        }
        return false
    }

    public fun onSharedAlbumsClicked() {
        navigateToInvitation()
    }

    public fun onBackupClicked() {
        enabler.navigateTo(BackupAndSyncScreen("main"))
    }

    public fun onTrashClicked() {
        enabler.navigateTo(TrashScreen)
    }

    public fun onBrowserClicked() {
        enabler.navigateTo(ScreenBrowserMarker)
    }

    public fun onPremiumClicked() {
        // The account status for the paywall is read with blockingGet() on the calling thread.
        enabler.navigateTo(PaywallScreen(UpsellType.FEATURE, "albums_menu", getAccountManifestRepository.manifestV2Single().blockingGet().profileRecord.accountStatus2))
    }

    public fun isPremiumUser(): Boolean {
        return getAccountManifestRepository.manifestV2Single().blockingGet().profileRecord.accountStatus2.isPaid
    }

    fun changesScreenCheck(): Single<Boolean> {
        // launchCount 3, flag on, no consent and quota 10 give true. Each of these gives false:
        // launchCount 0 or 1, given consent, the flag off, or a missing or zero quota.
        return Single.fromCallable({
            val launchCount: Int = getLegacyPreferences.getIconCount()
            val changesScreenEnabled: Boolean = getSwitchboard.getBooleanFlag("android-changes-screen", false)
            val isNew: Boolean = launchCount <= 1 || getIdentityStore.androidChangesConsent
            val quota: QuotaStatus2? = getQuotaWatcher.getQuotaStatus()
            val hasQuota: Boolean = quota != null && quota.quota > 0
            !isNew && changesScreenEnabled && launchCount >= 1 && hasQuota
        })
    }

    /**
     * Each call starts one prompt evaluation; onPromptEvent() decides whether another follows.
     */
    public fun showNextPrompt() {
        subscribeSingleTracked(prompts(), disposables, { onPromptEvent(it) })
    }

    fun prompts(): Single<PromptEvent> {
        // Waits for ads to be ready, then a premium prompt other than PvPromptNone wins outright.
        // Otherwise the nine zip sources line up, in order, with PromptZipper's parameters. The
        // zip fails if any source fails; only the offer source falls back to false on error.
        return getAdsManager.ready().andThen(premiumPrompt().flatMap { premiumPrompt ->
            if (premiumPrompt !is PvPromptNone) {
                Single.just(premiumPrompt)
            } else {
                Single.zip(
                    changesScreenCheck(),
                    getNpsManager.checkShouldShowSurvey(),
                    Single.fromCallable { ImportTutorial.isNeeded(getActivity) },
                    Single.fromCallable { getAdsManager.needsConsent() },
                    ratingPromptCheck(),
                    getOfferManager.observeShouldShowOffer().onErrorReturnItem(false),
                    Single.fromCallable { getAccountManifestRepository.manifestV2Single().blockingGet().unsyncedRecord.invitationCode != null },
                    getPaywallManager.shouldShowOnboardingTrial(),
                    Single.fromCallable { deletionWarningShown },
                    PromptZipper(this)
                )
            }
        })
    }

    public fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            // A missing key keeps the current value.
            hasPromptedRating = savedState.getBoolean("HAS_PROMPTED_RATING", hasPromptedRating)
        }
    }

    public fun saveState(): Bundle {
        val bundle: Bundle = Bundle()
        bundle.putBoolean("HAS_PROMPTED_RATING", hasPromptedRating)
        return bundle
    }

    /**
     * Sets up three independent subscriptions. Task updates clear the selection when no
     * MediaTransferItem remains. Each completed batch waits for ads and shows the video ad, else
     * the interstitial. The next hint is shown, or the hint view is reset on NoHint, only for the
     * view attached at call time.
     */
    public fun observeBackgroundTasks() {
        subscribeFlowableTracked(this.getImportExportManager.observeTasks(), disposables, { tasks: List<RetryableTask> ->
            if (tasks.none { it is MediaTransferItem }) {
                view?.clearSelection()
            }
            // Only the distinct batch ids in the current task list are kept.
            getImportExportManager.retainActiveBatches(tasks.map { it.batchId }.toSet())
        })

        val completedBatches: Observable<String> = this.getImportExportManager.observeTaskUris()
            .flatMapSingle({ batchId: String -> this.getAdsManager.ready().toSingleDefault(batchId) })
        subscribeObservableNextTracked(completedBatches, disposables, { _ ->
            if (this.getAdsManager.isReady(AdPlacement.IMPORT_EXPORT_VIDEO)) {
                view?.showTypeDialog(AdPlacement.IMPORT_EXPORT_VIDEO)
            } else if (this.getAdsManager.isReady(AdPlacement.IMPORT_EXPORT_INTERSTITIAL)) {
                view?.showTypeDialog(AdPlacement.IMPORT_EXPORT_INTERSTITIAL)
            }
        })

        view?.let { currentView ->
            subscribeSingleTracked(this.getHintManager.getNextHintSingle(), disposables, { hint ->
                if (hint is NoHint) {
                    getHintManager.resetHintView(currentView)
                } else {
                    getHintManager.showHint(currentView, hint)
                }
            })
        }
    }

    companion object
}
