/*
 * Runs the main album screen: a tabbed pager of album-list fragments under a toolbar, with a
 * floating action menu, and serves as the view that the presenter drives. The presenter calls back
 * into this activity to add the tabs, to show or hide toolbar icons and badges, the rating and
 * feedback bottom sheets, update prompts and ads, and user actions on those widgets are passed
 * back to the presenter. Tab selection goes from the TabLayout to the ViewPager and then to the
 * adapter's fragments, which bind the floating menu. The selected tab is saved on pause and on
 * state save so that newIntent and onCreate can reopen it. The rating sheet's state is written to
 * the bundle and handed back to the presenter when the activity is recreated.
 */
package com.galtetor.app.main

import android.annotation.SuppressLint
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.debug.DebugMenus
import com.galtetor.app.help.LegacyAndroidChangesActivity
import com.galtetor.app.hub.AccountHubActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.service.ImportExportService
import com.galtetor.app.settings.fakepin.FakePinSettingsActivity
import com.galtetor.app.sync.privatecloud.PrivateCloudActivity
import com.safedk.android.utils.Logger

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import unnamed.AdType
import unnamed.AlbumListFragment
import unnamed.MainAlbumsPresenter
import unnamed.AlbumsView2
import unnamed.AlertDialogs
import unnamed.AnalyticsEvents
import unnamed.AppBrand
import unnamed.AutoImportState
import unnamed.MainScreenState
import unnamed.BadgeView
import unnamed.BasePrivateFragment
import unnamed.DrawableIds
import unnamed.ExecutableBase
import unnamed.FabTutorialPresenter
import unnamed.FolderType
import unnamed.ImportTutorialPresenter
import unnamed.LayoutIds
import unnamed.Loadable
import unnamed.ManagedView
import unnamed.ManifestId
import unnamed.MenuIds
import unnamed.AppPreferences2
import unnamed.ResourceIds
import unnamed.SchedulerProvider
import unnamed.SharingPrefs
import unnamed.Showcase
import unnamed.ShowcaseBuilder
import unnamed.StatusIconView
import unnamed.TabPagerAdapter
import unnamed.TransferProgressTracker
import unnamed.ViewIds
import unnamed.coordinatorLayout
import unnamed.dismissSafely
import unnamed.dpToPx
import unnamed.fab
import unnamed.feedbackEditText
import unnamed.feedbackSendButton
import unnamed.feedbackSubmitButton
import unnamed.findCachedImageView
import unnamed.getIntOrNull
import unnamed.getTintedDrawable
import unnamed.npsCloseButton
import unnamed.npsRatingView
import unnamed.npsSendButton
import unnamed.tabLayout
import unnamed.toolbar
import unnamed.viewPager

/**
 * Acts as the view, the tab listener and the pager's page-selected listener at once. The same
 * instance is registered with the TabLayout in onCreate and is passed as the second argument to
 * TabPagerAdapter.
 */
@Suppress("NAME_SHADOWING", "unused", "CheckResult")
class MainActivity : BasePresenterPrivateActivity<AlbumsView2, MainAlbumsPresenter>(), AlbumsView2,
        TabLayout.OnTabSelectedListener, TabPagerAdapter.PageSelectedListener {
    /**
     * Created lazily, so the fragment manager is read only on first use, which onCreate triggers
     * when it assigns the adapter to the ViewPager.
     */
    val pagerAdapter: TabPagerAdapter<BasePrivateFragment> by lazy { createPagerAdapter(this) }
    /**
     * Tab index to open. onCreate reads it from the launch extra, addFirstTab and addSecondTab use
     * it to pick the starting page, and onPause overwrites it with the current selection.
     */
    private var defaultTab: Int = 0
    /**
     * Import tutorial that is running; while it is non-null, onResumeUnlocked does not start
     * another one.
     */
    private var tutorial: ExecutableBase? = null
    /**
     * Created the first time the import tutorial starts and reused after that; while it is
     * non-null, showBannerAd creates no banner.
     */
    private var tutorialMenuHelper: FabTutorialPresenter? = null
    /**
     * Toolbar badge created once by showBadge; until then it is null and updateBadge does nothing.
     */
    private var badgeView: BadgeView? = null
    /**
     * Status icon; setStatusIconVisible(true) sets it together with its clickable wrapper below,
     * and setStatusIconVisible(false) clears both.
     */
    private var updateBanner: StatusIconView? = null
    private var updateBannerContainer: FrameLayout? = null
    /**
     * True from onResumeUnlocked until onPause; onPageSelected calls onEnter on the new page only
     * while this is set.
     */
    private var resumed = false
    /**
     * Wraps the coordinator layout. It is shared with the presenter through createPresenter and
     * disabled while an import tutorial exists.
     */
    val navigationHelper: TransferProgressTracker by lazy { createNavigationHelper(this) }
    /**
     * Cleared in onPause; a cleared CompositeDisposable still accepts new additions.
     */
    private var disposables = CompositeDisposable()
    /**
     * Rating sheet now showing, kept so dismissNpsSheet can close it; each showNpsSheet call
     * creates a new dialog and replaces this reference.
     */
    private var npsSheet: BottomSheetDialog? = null
    private var feedbackSheet: BottomSheetDialog? = null
    /**
     * Banner ad handle. While it is non-null, showBannerAd creates no other banner; onStop
     * disposes it and sets it to null.
     */
    private var sheetSubscription: ManagedView? = null
    /**
     * Fullscreen ad that is loading or shown. loadAd requests one only when this is null, and
     * onStop disposes it so the next visit loads a new one.
     */
    private var loaderDisposable: Loadable? = null
    /**
     * Assigned in onCreate and used by startUpdate; the update flow's result goes to onSyncResult.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * Evaluated once, when the instance is constructed. It is true only when the brand has a hub
     * and the default manifest is not FAKE, and it decides the toolbar navigation icon and whether
     * showHubOnboarding does anything.
     */
    private val hubEnabled = AppBrand.get().hasHub() &&
            App.session.mediaManifests().defaultType != ManifestId.FAKE

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        // A null name with the inclusive flag pops every back-stack entry, so the screen starts
        // with no stacked fragments.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        window.setBackgroundDrawable(null)
        // Links the tabs to the pager, so tab titles come from the adapter and swiping moves the
        // selection; this activity is then added as another tab listener.
        tabLayout().setupWithViewPager(viewPager())
        tabLayout().addOnTabSelectedListener(this)
        fab().setClosedOnTouchOutside(true)

        toolbar().apply {
            setSupportActionBar(this)
            overflowIcon = getTintedDrawable(DrawableIds.overflowIcon)
            // With the hub available, the toolbar's navigation icon becomes the way into the
            // account hub.
            if (hubEnabled) {
                setNavigationIcon(DrawableIds.hubIcon)
                setNavigationOnClickListener {
                    startActivityLogged(this@MainActivity, AccountHubActivity.newIntent(this@MainActivity))
                }

            }
        }

        // Turns off the action bar's up behavior; the hub icon, when present, works only through
        // its own click listener.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)

        viewPager().adapter = pagerAdapter

        // Falls back to 0 when the extra is absent; the not-null assertion throws if the helper
        // returns null.
        defaultTab = getArgumentOrDefault(ARG_DEFAULT_TAB, 0)!!
        // Fires once, ten seconds after creation on a background scheduler, and onTimeout then
        // lifts the auto-import pause.
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(SchedulerProvider.background())
                .subscribeBy(onNext = { onTimeout(it) })

        // Runs only on recreation. The second argument to restoreNps is true only when both the
        // feedback flag and a saved rating exist: with the flag true and no rating key, it passes
        // false and a null rating.
        if (savedInstance != null) {
            presenter.setFirstEntry(savedInstance.getBoolean(STATE_FIRST_ENTRY))
            if (savedInstance.getBoolean(STATE_NPS_SHOW)) {
                val isFeedback = savedInstance.getBoolean(STATE_NPS_FEEDBACK)
                val rating = savedInstance.getIntOrNull(STATE_NPS_RATING)
                presenter.restoreNps(this, isFeedback && rating != null, rating, savedInstance.getString(STATE_NPS_FEEDBACK_DATA))
            }
        }

        // Registered inside onCreate because the Activity Result API requires registration before
        // the activity reaches the started state.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            onSyncResult(it)
        }
    }

    /**
     * The timer emits a single tick whose value is ignored.
     */
    private fun onTimeout(@Suppress("UNUSED_PARAMETER") tick: Long) {
        AutoImportState.setPaused(false)
    }

    /**
     * Passes only the result code of the immediate update flow to the update manager.
     */
    private fun onSyncResult(result: ActivityResult) {
        App.managers().updateManager().onImmediateUpdateResult(result.resultCode)
    }

    private fun createNavigationHelper(activity: MainActivity): TransferProgressTracker {
        return TransferProgressTracker(activity.coordinatorLayout())
    }

    /**
     * Reading navigationHelper here creates the tracker if it does not exist yet.
     */
    override fun createPresenter(): MainAlbumsPresenter {
        return MainAlbumsPresenter(
                navigationHelper,
                context = this,
                adsManager = App.managers().adsManager(),
                updateManager = App.managers().updateManager()
        )
    }

    /**
     * Builds a new non-cancelable feedback sheet on each call and passes text edits, keyboard
     * actions, buttons and back to the presenter. The field is prefilled only when the given text
     * is non-blank, for example a draft restored after recreation.
     */
    override fun showFeedbackSheet(feedback: String?) {
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(LayoutIds.feedbackSheet)

        feedback?.let {
            if (!it.isBlank()) {
                sheet.feedbackEditText.setText(it)
            }
        }

        // onFeedbackDismissed has an empty body, so a cancel does nothing beyond closing the
        // dialog.
        sheet.setOnCancelListener { onFeedbackDismissed(it) }
        // The send button reports the current text through onFeedbackClosed, the same call the
        // back key makes; the submit button and the keyboard action go through submitFeedback
        // instead.
        sheet.feedbackSendButton.setOnClickListener { onFeedbackSendClicked(sheet, it) }
        sheet.feedbackEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each change passes the whole current text to the presenter, not just the changed
            // range.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onFeedbackTextChanged(s.toString())
            }
        })
        sheet.feedbackEditText.requestFocus()


        // Any editor action submits, whatever its action id or event; returning true consumes it.
        sheet.feedbackEditText.setOnEditorActionListener { _, _, _ ->
            presenter.onNpsInteraction()
            presenter.submitFeedback(sheet.feedbackEditText.text?.toString())
            true
        }

        sheet.feedbackSubmitButton.setOnClickListener { view ->
            presenter.onNpsInteraction()
            presenter.submitFeedback(sheet.feedbackEditText.text?.toString())
        }
        sheet.npsCloseButton.setOnClickListener { view ->
            presenter.onNpsInteraction()
            presenter.dismissNps()

        }


        // Back counts only on key release. The press returns false, and the release reports the
        // current text and is consumed.
        sheet.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                presenter.onFeedbackClosed(sheet.feedbackEditText.text?.toString())
                true
            } else {
                false
            }
        }
        // The reference is stored after show, and cancel is then turned off for both back and
        // outside touches, so only the handlers above close the sheet.
        sheet.show()
        feedbackSheet = sheet
        sheet.setCancelable(false)
        feedbackSheet?.setCanceledOnTouchOutside(false)
    }

    /**
     * Tolerates a missing sheet; the reference is dropped after dismissing, so a second call does
     * nothing.
     */
    override fun dismissFeedbackSheet() {
        feedbackSheet?.let { it.dismissSafely() }
        feedbackSheet = null
    }

    private fun createPagerAdapter(activity: MainActivity): TabPagerAdapter<BasePrivateFragment> {
        return TabPagerAdapter<BasePrivateFragment>(activity.supportFragmentManager, activity)
    }

    /**
     * Back first closes an open floating menu, unless an unlock is in progress; in any other case
     * the default back handling runs and then setPendingUnlockIfIdle is called.
     */
    override fun onBackPressed() {
        if (fab().isOpened() && !PrivateActivity.isUnlockInProgress()) {
            fab().close(true)
        } else {
            super.onBackPressed()
            PrivateActivity.setPendingUnlockIfIdle()
        }
    }


    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Stores the selected tab under the key that onCreate reads through getArgumentOrDefault,
     * before super saves state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        putIntArgument(ARG_DEFAULT_TAB, tabLayout().selectedTabPosition)
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_NPS_SHOW, presenter.shouldShowNps())
        outState.putBoolean(STATE_NPS_FEEDBACK, presenter.isOnFeedback())
        outState.putString(STATE_NPS_FEEDBACK_DATA, presenter.feedbackText())
        // The rating key is written only when a rating exists; onCreate reads it with
        // getIntOrNull, so a missing key yields null rather than 0.
        presenter.npsRating()?.let { outState.putInt(STATE_NPS_RATING, it) }
        outState.putBoolean(STATE_FIRST_ENTRY, presenter.isFirstEntry())
    }

    /**
     * Runs when the screen shows unlocked. It marks resumed, starts the import tutorial if the
     * preference asks for it and none is held, disables the tracker while a tutorial exists,
     * closes the floating menu and refreshes the selected page.
     */
    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        resumed = true
        presenter.onViewUnlocked()
        if (tutorial == null && AppPreferences2.getBoolean2(this, IMPORT_TUTORIAL_NEEDED)) {
            // Reuses the helper if an earlier tutorial created it.
            tutorialMenuHelper = tutorialMenuHelper ?: FabTutorialPresenter(this, fab())
            tutorial = ImportTutorialPresenter(tutorialMenuHelper!!, ViewIds.importTutorialItem).apply { execute() }
        }
        (tutorial)?.let { navigationHelper.enabled = false; it.onError() }
        fab().close(false)
        showSelected()
        MainScreenState.setShown(true)
    }


    /**
     * After this runs, page changes no longer call onEnter. The selected tab is kept both in
     * defaultTab and in preferences, where newIntent later reads it, clamped to 0..1.
     */
    override fun onPause() {
        super.onPause()
        disposables.clear()
        resumed = false
        tutorial?.onSuccess()
        fab().close(false)


        presenter.onPause()
        defaultTab = tabLayout().selectedTabPosition
        AppPreferences2.setLastAlbumListTab(this, tabLayout().selectedTabPosition)
    }

    /**
     * Looks up the fragment of the selected tab; if the adapter has none at that position, nothing
     * is called.
     */
    private fun showSelected() {
        pagerAdapter.getFragment(tabLayout().selectedTabPosition)?.let {
            it.onEnter()
            it.onExit()
        }
    }

    /**
     * A call with true while the icon already exists returns early, so the toolbar never holds two
     * icons. The icon sits in a wrapper 48dp wide, as tall as the toolbar's minimum height and
     * aligned to the end, and clicks on it go to onPinButtonClicked. A call with false removes the
     * wrapper and clears both references.
     */
    override fun setStatusIconVisible(status: Boolean) {
        if (status) {
            if (updateBanner != null) {
                return
            }
            val height = toolbar().minimumHeight
            val layoutParams = Toolbar.LayoutParams(dpToPx(48f).toInt(), height)
            layoutParams.gravity = Gravity.END
            val container = FrameLayout(this)
            updateBanner = StatusIconView(this, 0).apply {
                container.addView(this)
            }
            updateBannerContainer = container
            updateBannerContainer?.setOnClickListener { onPinButtonClicked() }
            // center the status icon
            val p = updateBanner!!.layoutParams as FrameLayout.LayoutParams
            p.gravity = Gravity.CENTER
            updateBanner?.layoutParams = p

            toolbar().addView(container, layoutParams)
        } else {
            updateBannerContainer?.let { toolbar().removeView(it) }
            updateBannerContainer = null
            updateBanner = null
        }
    }

    /**
     * Does nothing while the icon is hidden.
     */
    override fun setStatusIconState(state: StatusIconView.IconState) {
        updateBanner?.setState(state)
    }

    /**
     * The indefinite snackbar stays until it is dismissed; its action runs the callback the
     * presenter supplied.
     */
    override fun showUpdateReady(onFinishUpdateClicked: () -> Unit) {
        Snackbar.make(coordinatorLayout(), ResourceIds.finishUpdateMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction(ResourceIds.finishUpdateAction) { onFinishUpdateClicked() }
                .show()
    }

    /**
     * In both branches the toolbar's scroll flags become 0, so the toolbar does not scroll away
     * with content.
     */
    override fun setTabsVisible(status: Boolean) {
        tabLayout().visibility = if (status) View.VISIBLE else View.GONE
        val lp = toolbar().layoutParams as AppBarLayout.LayoutParams
        lp.scrollFlags = 0
        toolbar().layoutParams = lp
    }

    /**
     * Adds the first tab only when the adapter has no titles, so repeated calls add nothing. The
     * fragment factory gets defaultTab == 0 as its second argument. The pager jumps only if
     * defaultTab exists: with defaultTab 1 and one title nothing happens here, and addSecondTab
     * makes the jump once a second tab exists.
     */
    override fun addFirstTab() {
        pagerAdapter.apply {
            val hasAlbums = titles.isEmpty()
            if (hasAlbums) {
                addFragments(resolveString(ResourceIds.firstTabTitle) to { AlbumListFragment.newInstance(false, defaultTab == 0) })
            }

            if (defaultTab > 0 && titles.size > defaultTab) {
                viewPager().currentItem = defaultTab
            }
        }
    }

    /**
     * Runs only when the brand has shared albums and sharing is available. It badges each of the
     * first two tabs that has not been seen and adds tabListener, which onStop removes again.
     */
    override fun showSharingBadges() {
        if (AppBrand.get().hasSharedAlbums() && SharingPrefs.isSharingAvailable()) {
            if (!SharingPrefs.wasFirstTabSeen()) showTabBadge(0)
            if (!SharingPrefs.wasSecondTabSeen()) showSecondTabBadge()
            tabLayout().addOnTabSelectedListener(tabListener)
        }
    }

    /**
     * Makes sure the first tab exists, then adds the second only when exactly one title is
     * present. With defaultTab 1 and two titles, the pager moves to the second page.
     */
    override fun addSecondTab() {
        pagerAdapter.apply {
            if (titles.isEmpty())
                addFirstTab()

            if (titles.size == 1)
                addFragments(resolveString(ResourceIds.secondTabTitle) to { AlbumListFragment.newInstance(true, defaultTab == 1) })

            if (defaultTab > 0 && titles.size > defaultTab) {
                viewPager().currentItem = defaultTab
            }
        }
    }

    override fun showLegacyAndroidChanges() {
        startActivityLogged(this, LegacyAndroidChangesActivity.createIntent(this))
    }

    /**
     * Skipped when the tab is already the current page. It reuses the badge image in the tab's
     * custom view, or on first use installs the badge layout and looks the image up again;
     * onTabSelected hides it.
     */
    fun showTabBadge(index: Int) {
        if (viewPager().currentItem != index) {
            val img = tabLayout().getTabAt(index)?.customView?.findCachedImageView() ?: run {
                tabLayout().getTabAt(index)?.setCustomView(LayoutIds.tabWithBadge)
                tabLayout().getTabAt(index)?.customView?.findCachedImageView()
            }
            img?.visibility = View.VISIBLE
        }
    }

    override fun showSecondTabBadge() {
        showTabBadge(1)
    }

    /**
     * Records which of the first two tabs has been seen, only while sharing is available; other
     * positions are ignored.
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (SharingPrefs.isSharingAvailable()) {
                when (tab?.position) {
                    1 -> {
                        SharingPrefs.setSecondTabSeen(true)
                    }

                    0 -> {
                        SharingPrefs.setFirstTabSeen(true)
                    }
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }
    }


    /**
     * Disposes the banner and fullscreen ad handles and sets them to null, so showBannerAd and
     * loadAd can create new ones on the next visit.
     */
    override fun onStop() {
        super.onStop()
        tabLayout().removeOnTabSelectedListener(tabListener)
        sheetSubscription?.dispose()
        sheetSubscription = null
        loaderDisposable?.dispose()
        loaderDisposable = null
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activityMain
    }

    override fun setToolbarTitle(title: Int) {
        toolbar().setTitle(title)
    }

    /**
     * The primary-only item is visible only when the default manifest is PRIMARY; DebugMenus
     * decides whether the debug items are visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.main, menu)
        val isPrimary = App.session.mediaManifests().defaultType == ManifestId.PRIMARY
        menu.findItem(ViewIds.primaryOnlyItem).isVisible = isPrimary
        DebugMenus.updateDebugMenuVisibility(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Debug items are consumed first; every other item goes to the presenter and then to default
     * handling, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (DebugMenus.handleMenuItem(item.itemId, this)) return true
        presenter.onMenuItemClick(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs the block at once with this activity and returns its result.
     */
    override fun <R> runWithActivity(block: (PrivateActivity) -> R): R {
        return block(this)
    }

    override fun bindImportExportService(): ImportExportService.DeleteResult {
        return ImportExportService.requestDeletion(this, 1)
    }

    override fun showDialogFragment(fragment: DialogFragment, tag: String) {
        AlertDialogs.showFragmentDialog(this, fragment, tag)
    }

    override fun showToastMessage() {
        Toast.makeText(this, ResourceIds.toastMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * Any id that is not FAKE's, including an unknown one, opens the regular trash folder.
     */
    override fun openTrash(manifestId: String) {
        // the fake (secondary) manifest has its own trash folder
        val trashFolderType = if (manifestId == ManifestId.FAKE.id) {
            FolderType.SECONDARY_TRASH.id
        } else {
            FolderType.TRASH.id
        }
        startActivityLogged(this, GalleryActivity.createIntent(this, manifestId, trashFolderType))
    }

    override fun showAdsScreen() {
        App.managers().adsManager().showConsentScreen(this)
    }

    /**
     * Created once; later calls do nothing while badgeView is set. Like the status icon, it goes
     * into a wrapper 48dp wide, as tall as the toolbar's minimum height and aligned to the end.
     * Clicks reach the presenter only when the count is above zero.
     */
    override fun showBadge() {
        if (badgeView == null) {
            val height = toolbar().minimumHeight
            val layoutParams = Toolbar.LayoutParams(dpToPx(48f).toInt(), height)
            layoutParams.gravity = Gravity.END

            val bv = BadgeView(this)
            badgeView = bv
            val fl = FrameLayout(this)
            val flLayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // center the badge
            flLayoutParams.gravity = Gravity.CENTER
            fl.addView(bv, flLayoutParams)

            val toolbar = toolbar()
            toolbar.addView(fl, layoutParams)
            bv.setOnClickListener {
                if ((badgeView?.count ?: 0) > 0) {
                    presenter.onBadgeClicked()
                }
            }
        }
    }

    /**
     * Ignored until showBadge has created the view.
     */
    override fun updateBadge(count: Int, isUnread: Boolean) {
        badgeView?.updateCount(count, isUnread)
    }

    /**
     * Binds the new page's menu on every change but calls onEnter only while resumed, so a
     * selection before onResumeUnlocked does not enter the page.
     */
    override fun onPageSelected(position: Int) {
        tabLayout().getTabAt(position)?.let {
            applyTabFragment(it)
            if (resumed) {
                pagerAdapter.getFragment(position)?.onEnter()
            }
        }
    }

    /**
     * Does nothing when the adapter has no fragment at the tab's position.
     */
    fun applyTabFragment(tab: TabLayout.Tab) {
        val fragment = pagerAdapter.getFragment(tab.position)
        fragment?.onBindMenu(fab())
    }

    companion object {
        private const val ARG_DEFAULT_TAB = "ARG_DEFAULT_TAB"
        internal const val STATE_NPS_SHOW = "nps-should-show"
        internal const val STATE_NPS_FEEDBACK = "nps-is-on-feedback"
        internal const val STATE_NPS_FEEDBACK_DATA = "nps-feedback"
        internal const val STATE_NPS_RATING = "nps-rating"
        private const val STATE_FIRST_ENTRY = "first-entry"
        private const val IMPORT_TUTORIAL_NEEDED = "import-tutorial-needed"

        /**
         * The default is the last saved tab clamped to 0..1. An explicit argument is only floored
         * at 0, so 5 stays 5 and -2 becomes 0; the tab methods ignore an index past the existing
         * tabs.
         */
        fun newIntent(context: Context, defaultTab: Int = AppPreferences2.getLastAlbumListTab(context).coerceIn(0, 1)) =
                Intent(context, MainActivity::class.java).apply {
                    putExtra(ARG_DEFAULT_TAB, Math.max(0, defaultTab))
                }

        /**
         * Uses the same extra, and NEW_TASK with CLEAR_TASK starts the activity as the root of a
         * fresh task that replaces the current one.
         */
        fun newTaskIntent(context: Context, defaultTab: Int = AppPreferences2.getLastAlbumListTab(context).coerceIn(0, 1)) =
                newIntent(context, defaultTab).apply {
                    flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }

        // Logs the launch and starts the activity when an intent is given
        @JvmStatic
        fun startActivityLogged(activity: PrivateActivity, intent: Intent?) {
            // Written before the null check, so the log line appears even when no activity is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Does nothing without the hub. It tracks a view event and then points a showcase at the
     * toolbar. Tapping the target tracks a click and opens the hub; dismissing it runs only the
     * default handling.
     */
    override fun showHubOnboarding() {
        if (!hubEnabled) return
        App.analytics().track(AnalyticsEvents.hubOnboardPopupView)
        Showcase.showFor(this, ShowcaseBuilder.forToolbar(toolbar(), resolveString(ResourceIds.hubShowcaseTitle), resolveString(ResourceIds.hubShowcaseDescription)), object : Showcase.Listener() {
            override fun onTargetClick(showcase: Showcase?) {
                super.onTargetClick(showcase)
                App.analytics().track(AnalyticsEvents.hubOnboardPopupClick)
                startActivityLogged(this@MainActivity, AccountHubActivity.newIntent(this@MainActivity))
            }

            override fun onTargetDismissed(showcase: Showcase?, userConfirmed: Boolean) {
                super.onTargetDismissed(showcase, userConfirmed)
            }

        })
    }

    /**
     * Holds at most one fullscreen ad: a new one is requested only while none is held. If the
     * manager returns null, the field stays null and a later call tries again.
     */
    override fun loadAd(type: AdType) {
        if (loaderDisposable == null) {
            val ad = App.managers().adsManager().loadFullscreenAd(type, this)
            loaderDisposable = ad
            ad?.load()
        }
    }

    /**
     * Loads first if nothing is held, then shows whatever is held; if loading returned null,
     * nothing is shown.
     */
    override fun showAd(type: AdType) {
        if (loaderDisposable == null) {
            loadAd(type)
        }
        loaderDisposable?.show()
    }

    /**
     * Creates at most one banner until onStop clears the handle, and none while the activity is
     * finishing.
     */
    override fun showBannerAd(type: AdType) {
        if (!isFinishing && sheetSubscription == null) {
            // don't show unless tutorial is gone.
            if (tutorialMenuHelper == null) {
                sheetSubscription = App.managers().adsManager().createBannerAd(coordinatorLayout(), null)
            }
        }
    }

    /**
     * Builds a new rating sheet on each call. The send button is enabled when the rating view
     * reports activation. A preselected rating, such as one restored after recreation, is written
     * to the view before the sheet shows.
     */
    override fun showNpsSheet(selectedRating: Int?) {
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(LayoutIds.npsSheet)

        sheet.npsRatingView.setRatingActivatedListener {
            sheet.npsSendButton.isEnabled = true
        }

        sheet.npsRatingView.setRatingSelectedListener { rating ->
            presenter.onRatingSelected(rating)
        }

        selectedRating?.let { sheet.npsRatingView.npsRating = it }

        sheet.npsSendButton.setOnClickListener {
            presenter.submitRating(sheet.npsRatingView.npsRating)
        }

        sheet.npsCloseButton.setOnClickListener {
            presenter.onNpsInteraction()
            presenter.dismissNps()
        }

        sheet.setOnKeyListener { dialog, keyCode, event ->
            // releasing the back key closes the sheet
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                presenter.onNpsInteraction()
                presenter.dismissNps()
                true
            } else {
                false
            }
        }



        // Stored after show and then made non-cancelable, so back and outside touches act only
        // through the handlers above.
        sheet.show()
        npsSheet = sheet
        sheet.setCancelable(false)
        npsSheet?.setCanceledOnTouchOutside(false)
    }

    /**
     * Tolerates a missing sheet; clearing the reference makes a second call do nothing.
     */
    override fun dismissNpsSheet() {
        npsSheet?.let { it.dismissSafely() }
        npsSheet = null
    }

    /**
     * Ignores the clicked view and reads the field's text at click time.
     */
    private fun onFeedbackSendClicked(sheet: BottomSheetDialog, @Suppress("UNUSED_PARAMETER") view: View) {
        presenter.onFeedbackClosed(sheet.feedbackEditText.text?.toString())
    }

    private fun onFeedbackDismissed(@Suppress("UNUSED_PARAMETER") di: DialogInterface) {
    }

    /**
     * With FAKE as the default manifest, the icon opens the fake-PIN settings with true passed;
     * any other manifest opens the private cloud screen.
     */
    private fun onPinButtonClicked() {
        if (App.session.mediaManifests().defaultType == ManifestId.FAKE) {
            startActivityLogged(this, FakePinSettingsActivity.createIntent(this, true))
        } else {
            startActivityLogged(this, PrivateCloudActivity.createIntent(this))
        }
    }

    /**
     * Call only after onCreate, because resultLauncher is lateinit and is assigned there.
     */
    override fun startUpdate() {
        exiting = true
        try {
            App.managers().updateManager().startImmediateUpdate(resultLauncher)
        } catch (t: Throwable) {

        }
    }

    /**
     * Moves the pager to the tab, rebinds the floating menu for it, calls onExit on the fragment
     * at the selected position and hides the tab's badge image if it has one.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager().currentItem = tab.position
        applyTabFragment(tab)
        pagerAdapter.getFragment(tabLayout().selectedTabPosition)?.onExit()
        tab.customView?.findCachedImageView()?.visibility = View.GONE
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    /**
     * Ignores out-of-range indexes, including negative ones.
     */
    fun selectTab(index: Int) {
        if (index >= 0 && index < pagerAdapter.count) {
            viewPager().currentItem = index
        }
    }
}
