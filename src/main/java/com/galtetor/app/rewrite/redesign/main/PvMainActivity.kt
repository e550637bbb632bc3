/*
 * Hosts the main album screen and acts as the view for MainPresenter. Clicks and lifecycle events
 * are forwarded to the presenter, and the presenter calls back through the MediaSettingsView
 * methods to change buttons, snackbars, dialogs, ads and toolbar items. Toolbar state is kept in
 * plain fields: browserMode, the gift fields, syncStatus and menuPopupEnabled. onCreateOptionsMenu
 * reads these fields each time invalidateOptionsMenu rebuilds the menu, so any setter must call
 * invalidateOptionsMenu afterwards. Banner and interstitial ads are created on demand, and the
 * existing one is reused. onStop disposes both ads so they can be created again later.
 */
package com.galtetor.app.rewrite.redesign.main

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.TooltipCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.galtetor.app.App
import com.galtetor.app.debug.DebugMenus
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.app.rewrite.redesign.settings.PvSettingsMainActivity
import com.galtetor.app.rewrite.redesign.settings.decoy.PvSettingsDecoyVaultActivity
import unnamed.BreakInAlertPreferences
import unnamed.AccentColorIds
import unnamed.ActionMenuPopup
import unnamed.ActivityNavigator
import unnamed.AdType
import unnamed.AlbumAdapter
import unnamed.AlbumItem2
import unnamed.AlertDialogBuilder
import unnamed.ColorRes2
import unnamed.DecoyMode
import unnamed.DimenResources2
import unnamed.DrawableIds
import unnamed.FeatureFlags3
import unnamed.GiftMenuItemBinding
import unnamed.GridSpacingItemDecoration2
import unnamed.HintCoordinator
import unnamed.ImportTutorial
import unnamed.ItemImageBinding
import unnamed.Loadable
import unnamed.LockType
import unnamed.MainBinding
import unnamed.MainPresenter
import unnamed.ManagedView
import unnamed.MediaSettingsView
import unnamed.MenuIds
import unnamed.PrioritizedItem
import unnamed.QuotaState
import unnamed.ResourceIds
import unnamed.ShareManager
import unnamed.Showcase
import unnamed.ShowcaseBuilder
import unnamed.SnackbarBuilder
import unnamed.SyncQueueStatus
import unnamed.ViewIds
import unnamed.getThemeAttributeValue
import unnamed.hide
import unnamed.makeInvisible
import unnamed.setMargins
import unnamed.setVisible
import unnamed.show

/**
 * The activity is its own MediaSettingsView, so the presenter drives this screen directly through
 * the overrides below.
 */
class PvMainActivity: PvBasePresenterPrivateActivity<MediaSettingsView, MainPresenter>(), MediaSettingsView  {
    private lateinit var viewBinding: MainBinding
    private lateinit var albumsAdapter: AlbumAdapter
    /**
     * Each lazy runs its factory from the companion on first access. The intent-extra readers
     * therefore read the intent only when the value is first needed.
     */
    private val lazyMenuHelper = lazy { createMenuHelper() }
    private val lazyReviewManager = lazy { createReviewManager() }
    private val lazyImporter = lazy { createImporter() }
    private val lazyDecoyVaultBrowser = lazy { readDecoyVaultBrowserExtra() }
    private val lazyNotificationType = lazy { readNotificationTypeExtra() }
    private val lazyNotificationAlbumId = lazy { readNotificationAlbumIdExtra() }
    /**
     * Null until removeType creates a banner and again after onStop disposes it. The null check in
     * removeType relies on this to avoid creating a second banner.
     */
    private var bannerAd: ManagedView? = null
    /**
     * Null until showTypeDialog loads an ad and again after onStop disposes it. The null checks in
     * showTypeDialog and onTypeSelected rely on this.
     */
    private var interstitialAd: Loadable? = null
    private var snackbar: Snackbar? = null
    val menuHelper: HintCoordinator
        get() = lazyMenuHelper.value
    val notificationAlbumId: String?
        get() = lazyNotificationAlbumId.value
    private val notificationType: String?
        get() = lazyNotificationType.value
    val reviewManager: ReviewManager
        get() = lazyReviewManager.value

    val importer: ImportTutorial
        get() = lazyImporter.value
    val isDecoyVaultBrowser: Boolean
        get() = lazyDecoyVaultBrowser.value

    /**
     * When true, the sync action shows in the toolbar and the browser button shows in the bottom
     * bar. When false, the sync button shows in the bottom bar instead.
     */
    private var browserMode = false
    private var giftVisible: Boolean = false
    private var isGiftIcon: Boolean = false
    /**
     * Milliseconds left on the gift offer at the moment giftTimeSetAt was recorded. Null means no
     * countdown is shown.
     */
    private var giftTimeRemaining: Long? = null
    /**
     * elapsedRealtime timestamp used to subtract the time that has passed since giftTimeRemaining
     * was set. Because it is monotonic, changes to the wall clock do not affect the countdown.
     */
    private var giftTimeSetAt: Long = 0L
    private var countdownTimer: CountDownTimer? = null
    /**
     * Last status received from showStatus. onCreateOptionsMenu reads it to draw the toolbar sync
     * indicator in browser mode.
     */
    private var syncStatus: SyncQueueStatus? = null
    private var menuPopupEnabled = false

    private lateinit var resultLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * Builds the presenter from App-wide singletons. It also passes menuHelper and the two
     * notification extras, so their lazies are evaluated here.
     */
    override fun createPresenter() = with(App) {
        MainPresenter(
            this@PvMainActivity,
            settings.albumRepository,
            appConfig,
            settings.quotaReconciler,
            accountStore.npsManager,
            settings.spaceSaverManager,
            settings.upsellDowngrader,
            accountStore.accountManifestRepository,
            requestConfig,
            settings.albumLockManager,
            settings.importExportController,
            accountStore.adsManager,
            accountStore.identityStore,
            settings.cleanupManager,
            settings.preferenceStore,
            ShareManager(this@PvMainActivity, appConfig),
            menuHelper, settings.playstoreRatingEligibility,
            settings.lockPreferences,
            settings.offerManager,
            settings.marketingFeatureAnnouncements,
            settings.labsManager,
            accountStore.offerConfigManager(),
            settings.sharingRepository,
            settings.notificationHelper,
            accountStore.inAppUpdateManager,
            notificationType,
            notificationAlbumId,
            settings.paywallTrialManager,
            settings.paywallManager,
            settings.shortcutHelper,
            settings.appearance,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated and set before any viewBinding access below or in later
        // callbacks, because viewBinding is lateinit.
        viewBinding = MainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        albumsAdapter = AlbumAdapter(this, true, presenter)
        with(viewBinding.recyclerAlbums) {
            // Albums are shown in a two-column grid. The span count passed to
            // GridSpacingItemDecoration2 must stay equal to this value.
            layoutManager = GridLayoutManager(this@PvMainActivity, 2)
            adapter = albumsAdapter
            albumsAdapter.attachTo(this)
            val spacing = resources.getDimensionPixelSize(DimenResources2.albumGridSpacing)
            addItemDecoration(GridSpacingItemDecoration2(spacing, 2))
        }
        viewBinding.buttonMenu.setOnClickListener { presenter.onTrashClicked() }
        viewBinding.buttonBrowser.setOnClickListener { presenter.onBrowserClicked() }
        viewBinding.buttonSync.setOnClickListener { presenter.onBackupClicked() }
        viewBinding.buttonImport.setOnClickListener { presenter.onImportClicked() }

        // Lays the screen out edge to edge. Side insets become root margins, and the top inset
        // increases the app bar height and the toolbar top margin. The bottom inset becomes
        // padding on the bottom bar. Example: a top inset of 24px with a base dimension of 8px
        // gives an app bar 32px tall.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
            val systemBars = insets.getInsets(types)

            viewBinding.root.setMargins(left = systemBars.left, right = systemBars.right)
            viewBinding.appBarLayout.layoutParams = viewBinding.appBarLayout.layoutParams.apply {
                height = resources.getDimensionPixelSize(DimenResources2.pvTransparentStatusBar) + systemBars.top
            }
            viewBinding.toolbar.setMargins(top = systemBars.top)
            viewBinding.bottomBar.setPadding(
                viewBinding.bottomBar.paddingLeft,
                viewBinding.bottomBar.paddingTop,
                viewBinding.bottomBar.paddingRight,
                systemBars.bottom
            )

            // Returning CONSUMED stops the insets from reaching child views, so they are not
            // applied a second time.
            WindowInsetsCompat.CONSUMED
        }

        // The album list's bottom padding follows the bottom bar's size whenever its layout
        // changes, so the last row can scroll clear of the bar.
        viewBinding.bottomBarContainer.addOnLayoutChangeListener(::onBottomBarLayoutChange)
        // Presenter state is restored here; onSaveInstanceState saves the matching bundle.
        presenter.restoreState(savedInstanceState)

        // The Activity Result API requires registration during onCreate, before the activity is
        // started. showPrompt later hands this launcher to the update manager.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                App.accountStore.inAppUpdateManager.onImmediateUpdateResult(result.resultCode)
            }

        // The callback is always enabled, so back presses on this screen never reach the default
        // handling.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val albumRepository = App.settings.albumRepository
                    // In decoy browser mode with a DECOY vault, clearVault(REAL) is called and a
                    // three-level back stack is rebuilt: main screen, settings, decoy vault
                    // settings. Back therefore lands on the decoy settings screen instead of
                    // leaving the app. In every other case the activity just finishes.
                    if (isDecoyVaultBrowser && albumRepository.vaultType2 == DecoyMode.DECOY) {
                        albumRepository.clearVault(DecoyMode.REAL)

                        TaskStackBuilder.create(this@PvMainActivity)
                            .addNextIntent(createMainIntent(this@PvMainActivity))
                            .addNextIntent(PvSettingsMainActivity.createIntent(this@PvMainActivity))
                            .addNextIntent(PvSettingsDecoyVaultActivity.createIntent(this@PvMainActivity))
                            .startActivities()
                    } else {
                        finish()
                    }
                }
            }
        )
    }

    private fun onBottomBarLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // top and bottom belong to the bottom bar container, so this is its current height.
        // Example: a height of 168px and a spacing dimension of 32px give a bottom padding of
        // 184px on the list.
        val buttonHeight = bottom - top
        val margin = resources.getDimensionPixelSize(DimenResources2.bottomBarSpacing) / 2
        viewBinding.recyclerAlbums.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, buttonHeight + margin)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean = menu.run {
        // The menu is rebuilt on every invalidateOptionsMenu call. Cancelling the old timer first
        // stops two timers from writing into the countdown at once.
        countdownTimer?.cancel()
        countdownTimer = null
        menuInflater.inflate(MenuIds.main, this)
        val isPremium = presenter.isPremiumUser()
        findItem(ViewIds.menuPremium).isVisible = !isPremium
        val browser = findItem(ViewIds.menuSync)
        browser.isVisible = browserMode
        // Action views with a custom layout do not pass clicks to onOptionsItemSelected on their
        // own, so the listener forwards them there explicitly.
        browser.actionView?.let { view ->
            view.setOnClickListener { onOptionsItemSelected(browser) }
            TooltipCompat.setTooltipText(view, getString(ResourceIds.syncTooltip))
            val binding = ItemImageBinding.bind(view)
            // A full quota takes priority over pending uploads. When there is no status yet, or
            // neither condition holds, the indicator is hidden.
            when {
                syncStatus?.state == QuotaState.FULL_QUOTA -> {
                    binding.indicator.setBackgroundResource(DrawableIds.syncIndicatorFull)
                    binding.indicator.show()
                }
                syncStatus?.hasPending == true -> {
                    binding.indicator.setBackgroundResource(DrawableIds.syncIndicatorPending)
                    binding.indicator.show()
                }
                else -> binding.indicator.hide()
            }
        }
        val gift = findItem(ViewIds.menuGift)
        gift.isVisible = giftVisible
        gift.actionView?.apply {
            setOnClickListener { onOptionsItemSelected(gift) }
            TooltipCompat.setTooltipText(this, getString(ResourceIds.giftTooltip))
            val viewBinding = GiftMenuItemBinding.bind(this)
            // The gift icon keeps its own colours, so its tint is cleared. The add-on icon is
            // tinted with the theme's icon tint attribute.
            if (isGiftIcon) {
                viewBinding.icon.setImageResource(DrawableIds.vecta_gift_icon)
                viewBinding.icon.imageTintList = null
            } else {
                viewBinding.icon.setImageResource(DrawableIds.vecta_add_on_unlocked)
                viewBinding.icon.imageTintList =
                    ColorStateList.valueOf(this@PvMainActivity.getThemeAttributeValue(AccentColorIds.iconTint))
            }
            // The remaining time is reduced by the time elapsed since showGiftIcon. Example:
            // 60000ms recorded at elapsed time 10000 and a menu rebuild at 25000 leave 45000ms for
            // the new timer.
            giftTimeRemaining?.let { time ->
                val left = time - (SystemClock.elapsedRealtime() - giftTimeSetAt)
                countdownTimer = CountdownTimer(left, viewBinding, this@PvMainActivity)
                countdownTimer?.start()
            }
            viewBinding.countdown.setVisible(giftTimeRemaining != null)
        }
        // The returned true tells the framework to display the menu.
        DebugMenus.updateDebugMenuVisibility(this)
        true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ViewIds.menuSettings -> {
                showOverflowMenu()
                return true
            }

            ViewIds.menuSync -> {
                presenter.onBackupClicked()
                return true
            }

            ViewIds.menuGift -> {
                presenter.onSpecialOfferClicked()
                return true
            }

            ViewIds.menuPremium -> {
                presenter.onPremiumClicked()
                return true
            }
        }
        // Any item not handled above is passed to the debug menus, and their answer becomes the
        // return value.
        return DebugMenus.handleMenuItem(item.itemId, this)
    }

    override fun onPause() {
        super.onPause()
        // The import tutorial is dismissed whenever the screen is paused. showCompletion shows it
        // again when the presenter asks.
        importer.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The banner container is hidden on each resume. onBannerAdLoaded checks this hidden state
        // to decide whether to animate the bottom bar.
        viewBinding.bannerAdContainer.hide()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's bundle is merged into the activity's saved state, so restoreState in
        // onCreate can read it back.
        outState.putAll(presenter.saveState())
    }

    override fun onStop() {
        super.onStop()
        // Both ads are released and set to null on stop. The next removeType or showTypeDialog
        // call then creates a fresh one.
        bannerAd?.dispose()
        bannerAd = null
        interstitialAd?.dispose()
        interstitialAd = null
    }

    override fun onDestroy() {
        // The timer holds a reference to this activity and its menu binding. It is cancelled
        // before destruction so it stops updating views.
        countdownTimer?.cancel()
        countdownTimer = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The global result router gets the first chance to handle a result. The presenter is
        // asked only if the router declines. The superclass sees the result only when neither
        // handles it.
        if (App.settings.resultRouter.handleResult(requestCode, resultCode) ||
            presenter.onActivityResult(requestCode, resultCode)
        ) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun clearSelection() {
        App.settings.resultRouter.removeListener(this)
    }

    override fun hideKeyboard() {
        showSnackbar(getString(ResourceIds.hideKeyboardMessage), Snackbar.LENGTH_SHORT)
    }

    /**
     * Switching mode rebuilds the toolbar to show or hide its sync action. The bottom bar shows
     * exactly one of the browser and sync buttons.
     */
    override fun setShouldShow(shouldShow: Boolean) {
        browserMode = shouldShow
        invalidateOptionsMenu()
        viewBinding.buttonBrowser.setVisible(shouldShow)
        viewBinding.buttonSync.setVisible(!shouldShow)
    }

    override fun show2(
        hint: PrioritizedItem,
        onAction: (PrioritizedItem) -> Unit,
        onDismiss: (PrioritizedItem) -> Unit
    ) {
        // The reference is kept so hide() can dismiss the hint. It is cleared on dismiss and after
        // the action runs. onDismiss reaches the caller only when the callback's flag is true. The
        // action path runs onAction and then dismisses the snackbar itself.
        snackbar = showSnackbar(hint.description, 5000,
            { dismissed ->
                snackbar = null
                if (dismissed) {
                    onDismiss(hint)
                }
            },
            hint.label,
            {
                onAction(hint)
                snackbar?.dismiss()
                snackbar = null
            })
    }

    fun showSnackbar(
        message: String,
        length: Int,
        onDismiss: ((Boolean) -> Unit)? = null,
        action: String? = null,
        onAction: (() -> Unit)? = null
    ): Snackbar {
        // Anchoring to the bottom bar container places every snackbar above the bottom bar, not
        // behind it.
        val builder = SnackbarBuilder(viewBinding.root)
            .setMessage(message)
            .setDuration(length)
            .setAnchorView(viewBinding.bottomBarContainer)
            .setOnDismiss { dismissed -> onDismiss?.invoke(dismissed) }
        // An action button is added only when a label is given. onAction may still be null, in
        // which case the button only dismisses.
        if (action != null) {
            builder.setAction(action) { onAction?.invoke() }
        }
        val snackbar = builder.build()
        snackbar.show()
        return snackbar
    }

    override fun showLoading() {
        viewBinding.buttonMenu.show()
        // The menu button always shows. Only one of the browser and sync buttons shows, matching
        // the current mode, which mirrors setShouldShow.
        if (browserMode) {
            viewBinding.buttonBrowser.show()
        } else {
            viewBinding.buttonSync.show()
        }
    }

    override fun showInputMethodConfirm(
        inputMethod: LockType,
        onConfirmed: () -> Unit,
        onShowSettings: () -> Unit
    ) {
        val name = getString(inputMethod.nameRes)
        // The confirm action is wired to the negative button and the settings action to the
        // positive button. Swapping them changes which callback each button runs.
        AlertDialogBuilder(this)
            .setTitle(ResourceIds.inputMethodTitle)
            .setMessage(getString(ResourceIds.inputMethodMessage, name))
            .setNegativeButton(ResourceIds.inputMethodConfirm) { _, _ ->
                onConfirmed()
            }
            .setPositiveButton(ResourceIds.inputMethodSettings) { _, _ ->
                onShowSettings()
            }
            .create()
            .show()
    }

    override fun showUpdateFinished(onFinishUpdateClicked: () -> Unit) {
        SnackbarBuilder(viewBinding.root)
            .setDuration(Snackbar.LENGTH_INDEFINITE)
            .setMessageRes(ResourceIds.updateDownloaded)
            .setActionRes(ResourceIds.updateFinish, onFinishUpdateClicked)
            .build()
            .show()
    }

    override fun hideDialog() {
        viewBinding.containerEmpty.show()
        viewBinding.recyclerAlbums.hide()
    }

    override fun showDismissable(onDismissed: () -> Unit) {
        // onDismissed is called exactly once on each path: after the review flow finishes, or
        // straight away if requesting the flow fails.
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewManager.launchReviewFlow(this, request.result).addOnCompleteListener {
                    onDismissed()
                }
            } else {
                onDismissed()
            }
        }
    }

    override fun hide() {
        snackbar?.dismiss()
    }

    override fun showAlbums(albums: List<AlbumItem2>) {
        viewBinding.containerEmpty.hide()
        viewBinding.recyclerAlbums.show()
        albumsAdapter.setAlbums(albums)
    }

    override fun showError() {
        viewBinding.buttonMenu.makeInvisible()
        viewBinding.buttonSync.makeInvisible()
        viewBinding.buttonBrowser.makeInvisible()
    }

    override fun onAccessGranted() {
        super.onAccessGranted()
        // Sets the global FeatureFlags3.testMode flag after the base class has handled access.
        FeatureFlags3.testMode = true
    }

    override fun showStatus(status: SyncQueueStatus) {
        syncStatus = status
        // In browser mode the indicator lives on the toolbar sync action, so the menu is rebuilt
        // to redraw it. Otherwise the bottom bar indicator is updated directly. It shows for
        // pending items or a full quota, and a full quota picks the full drawable.
        if (browserMode) {
            invalidateOptionsMenu()
        } else {
            viewBinding.syncIndicator.setVisible(
                status.hasPending || status.state == QuotaState.FULL_QUOTA
            )
            viewBinding.syncIndicator.setBackgroundResource(
                if (status.state == QuotaState.FULL_QUOTA) {
                    DrawableIds.syncIndicatorFull
                } else {
                    DrawableIds.syncIndicatorPending
                }
            )
        }
    }

    override fun setMenuPopupVisible(isVisible: Boolean) {
        menuPopupEnabled = isVisible
        invalidateOptionsMenu()
    }

    override fun showSettings() {
        // The showcase colour is mixed 40% toward black to darken the overlay.
        val tintColor = ColorUtils.blendARGB(
            ContextCompat.getColor(this, ColorRes2.showcaseColor),
            Color.BLACK,
            0.4f
        )
        val title = getString(ResourceIds.browserShowcaseTitle)
        val description = getString(ResourceIds.browserShowcaseDescription)
        val showcase = ShowcaseBuilder.forView(
            viewBinding.buttonBrowser,
            title,
            description
        )
            .transparentTarget(true)
            .backgroundColor(tintColor)
            .cancelable(true)
        // A tap on the highlighted browser button closes the showcase and acts like a normal click
        // on that button.
        Showcase.showFor(this, showcase, object : Showcase.Listener() {
            override fun onTargetClick(view: Showcase?) {
                view?.dismiss(true)
                presenter.onBrowserClicked()
            }
        })
    }

    override fun showTypeDialog(type: AdType) {
        // Loads only when no interstitial exists yet, so repeated calls reuse the ad already
        // loading or loaded.
        if (interstitialAd == null) {
            interstitialAd = App.accountStore.adsManager.loadFullscreenAd(type, this)
            interstitialAd?.load()
        }
    }

    override fun showEmptyState() {
        showSnackbar(getString(ResourceIds.emptyStateMessage), Snackbar.LENGTH_SHORT)
    }

    override fun showProgress() {
        viewBinding.syncIndicator.setVisible(false)
    }

    fun showOverflowMenu() {
        // The popup is offered only when the presenter enabled it and the user is premium.
        // Otherwise the settings item opens settings directly.
        if (menuPopupEnabled && presenter.isPremiumUser()) {
            val actionView = viewBinding.toolbar.findViewById<View>(ViewIds.menuSettings)
            val anchor = actionView ?: viewBinding.toolbar
            ActionMenuPopup(this, anchor).apply {
                inflateMenu(MenuIds.mainPopup)
                setOnMenuItemClickListener(::onPopupMenuItemSelected)
                // Without a toolbar action view the popup is shifted to the toolbar's far edge
                showAsDropDown(if (actionView == null) anchor.width else 0)
            }
        } else {
            presenter.onSettingsClicked()
        }
    }

    override fun showRetry() {
        viewBinding.menuIndicator.setVisible(false)
    }

    override fun showHint() {
        showSnackbar(getString(ResourceIds.hintMessage), Snackbar.LENGTH_SHORT)
    }

    override fun showPrompt() {
        // Any exception thrown while starting the update is caught and discarded, so the screen
        // carries on unchanged.
        runCatching {
            App.accountStore.inAppUpdateManager.startImmediateUpdate(resultLauncher)
        }
    }

    override fun showSuccess() {
        viewBinding.menuIndicator.show()
    }

    private fun onBannerAdLoaded(ad: ManagedView) {
        // Checked before the container is shown. A GONE container means this is the first banner
        // since the last hide, so the bottom bar slides in.
        val wasHidden = viewBinding.bannerAdContainer.visibility == View.GONE
        viewBinding.bannerAdContainer.apply {
            // Removing old views first means a reload replaces the earlier banner instead of
            // stacking a second one.
            if (childCount != 0) {
                removeAllViews()
            }
            addView(ad.view)
            show()
        }
        if (wasHidden) {
            // The bottom bar starts shifted down by the banner height and animates back to its
            // resting position over DURATION_1ST_STEP ms.
            val distance = resources.getDimensionPixelSize(DimenResources2.bannerAdHeight).toFloat()
            viewBinding.bottomBarContainer.translationY = distance
            viewBinding.bottomBarContainer
                .animate()
                .translationY(0F)
                .setDuration(DURATION_1ST_STEP)
                .start()
        }
    }

    override fun removeType(type: AdType) {
        // No banner is created while the activity is finishing or while one already exists.
        if (!isFinishing && bannerAd == null) {
            bannerAd = App.accountStore.adsManager
                .createBannerAdView(viewBinding.root, ::onBannerAdLoaded)
        }
    }

    override fun showCompletion(
        onCompleted: () -> Unit,
        onDismissed: () -> Unit
    ) {
        importer.show(this, viewBinding.buttonImport, onCompleted, onDismissed)
    }

    override fun showGiftIcon(isGiftIcon: Boolean, timeRemaining: Long) {
        giftVisible = true
        this.isGiftIcon = isGiftIcon
        // Zero or negative times become null, so no timer starts and the countdown text stays
        // hidden.
        giftTimeRemaining = timeRemaining.takeIf { it > 0 }
        giftTimeSetAt = SystemClock.elapsedRealtime()
        invalidateOptionsMenu()
    }

    override fun hideGiftIcon() {
        giftVisible = false
        invalidateOptionsMenu()
    }

    override fun onTypeSelected(type: AdType) {
        // If no interstitial exists, one is requested first. show() is then called on whatever ad
        // is held.
        if (interstitialAd == null) {
            showTypeDialog(type)
        }
        interstitialAd?.show()
    }

    private fun onPopupMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            ViewIds.menuSettings -> {
                presenter.onSettingsClicked()
                true
            }

            ViewIds.menuSecondary -> {
                presenter.onSharedAlbumsClicked()
                true
            }
            else -> false
        }
    }

    /**
     * Counts down once per second and writes the time as whole minutes and seconds. onFinish does
     * nothing, so the last shown text stays.
     */
    private class CountdownTimer(
        millis: Long,
        private val binding: GiftMenuItemBinding,
        private val activity: PvMainActivity
    ) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Example: 90500ms gives 1.508 minutes, so mins is 1 and seconds is (0.508 ×
            // 60).toInt() = 30.
            val minutes = millisUntilFinished / 1000f / 60f
            val mins = minutes.toInt()
            val seconds = ((minutes - mins) * 60).toInt()
            binding.countdown.text = activity.getString(ResourceIds.countdownFormat, mins, seconds)
        }
        override fun onFinish() = Unit
    }

    companion object {

        private const val DURATION_1ST_STEP = 300L
        private const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
        private const val NOTIFICATION_ALBUM_ID = "NOTIFICATION_ALBUM_ID"
        private const val IS_DECOY_VAULT_BROWSER = "IS_DECOY_VAULT_BROWSER"

        /**
         * Opens the screen with no extras, which the readers below turn into null types and a
         * false decoy flag.
         */
        fun createMainIntent(context: Context) =
            Intent(context, PvMainActivity::class.java)

        /** The name the notifications and the upsell screens open the home by. */
        fun createIntent(context: Context) = createMainIntent(context)

        /**
         * albumId may be null. It is then read back as null, just like an intent without the
         * extra.
         */
        fun createNotificationIntent(
            context: Context,
            notificationType: String,
            albumId: String?
        ) = Intent(context, PvMainActivity::class.java).apply {
            putExtra(
                NOTIFICATION_TYPE,
                notificationType
            )
            putExtra(
                NOTIFICATION_ALBUM_ID,
                albumId
            )
        }

        /**
         * NEW_TASK together with CLEAR_TASK replaces the whole task with this activity. The flag
         * decides how back behaves in onCreate.
         */
        fun createDecoyBrowserIntent(context: Context, isDecoyVaultBrowser: Boolean = false): Intent =
            Intent(context, PvMainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(IS_DECOY_VAULT_BROWSER, isDecoyVaultBrowser)

        /**
         * Private factories written as extensions, used by the lazy fields at the top of the
         * class.
         */
        private fun PvMainActivity.createMenuHelper() =
            HintCoordinator(
                this,
                ActivityNavigator(this),
                App.accountStore.accountManifestRepository,
                App.settings.breakinRepository,
                BreakInAlertPreferences(this),
                App.appConfig
            )

        private fun PvMainActivity.createReviewManager() = ReviewManagerFactory.create(this)

        private fun PvMainActivity.createImporter() = ImportTutorial(App.appConfig)

        private fun PvMainActivity.readNotificationTypeExtra(): String? =
            intent?.extras?.getString(NOTIFICATION_TYPE)

        private fun PvMainActivity.readNotificationAlbumIdExtra(): String? =
            intent?.extras?.getString(NOTIFICATION_ALBUM_ID)

        /**
         * If the intent is missing or the extra is absent, the result is false.
         */
        private fun PvMainActivity.readDecoyVaultBrowserExtra(): Boolean =
            intent?.getBooleanExtra(IS_DECOY_VAULT_BROWSER, false) ?: false
    }
}
