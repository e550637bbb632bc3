/*
 * Shows the album grid and acts as the view side of an MVP pair. RewritePresenter drives the
 * screen through RewriteView callbacks, and taps in the toolbar menu, the floating action menu,
 * the per-album menus and the dialogs are passed back to presenter methods. onCreate wires the
 * toolbar, the action menu and a GridLayoutManager; after that the presenter pushes albums, sync
 * state, trash counts, hints, ads, NPS sheets and tutorial steps. Several nullable fields
 * (snackbar, dialogs, ads, tutorial overlay) are created on demand and set back to null when they
 * are dismissed or disposed, so their null checks allow one instance at a time. Taking a photo
 * links request code 2 for the permission request and request code 1 for the camera result.
 */
package com.galtetor.app.rewrite.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.Label
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.review.ReviewManagerFactory
import com.getkeepsafe.morpheus.R
import com.galtetor.app.base.widget.FloatingActionMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.galtetor.app.App
import com.galtetor.app.help.HelpActivity
import com.galtetor.app.hub.AccountHubActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.monetization.valprop.UpsellValpropActivity
import com.galtetor.app.rewrite.albums.AlbumSettingsActivity
import com.galtetor.app.rewrite.gallery.GalleryActivity
import com.galtetor.app.rewrite.help.AndroidChangesActivity
import com.galtetor.app.rewrite.settings.PrivateCloudSettingsActivity
import com.galtetor.app.rewrite.settings.breakinalerts.RewriteBreakinSettingsActivity
import com.galtetor.app.rewrite.trash.TrashActivity
import com.galtetor.app.rewrite.util.CustomSnackbar
import com.galtetor.app.rewrite.util.NpsRating
import com.galtetor.app.settings.main.MainSettingsActivity
import com.galtetor.core.rewrite.import_.ImportFile
import io.reactivex.disposables.CompositeDisposable
import unnamed.AccountStatus
import unnamed.AdPlacement
import unnamed.Album2 as Album
import unnamed.AlbumListHint
import unnamed.AlbumMenuListener
import unnamed.AppBrand
import unnamed.AlertDialogHelper
import unnamed.AlertDialogs
import unnamed.BannerAd
import unnamed.ColorDimenHelper
import unnamed.ContextCompat2
import unnamed.DialogBuilder
import unnamed.DialogUtils
import unnamed.FolderType
import unnamed.Hint
import unnamed.MainScreenState
import unnamed.ItemCountDialog
import com.galtetor.app.debug.DebugMenus
import unnamed.MvpActivity
import unnamed.NativeAd
import unnamed.Onboarding
import unnamed.OnboardingOverlay
import unnamed.OperationStatus
import unnamed.RewritePresenter
import unnamed.RewriteView
import com.galtetor.app.base.view.PrivateActivity
import unnamed.CameraHelper
import unnamed.SyncMode
import unnamed.RewriteSyncStatus as SyncStatus
import unnamed.SyncStatusDrawable
import unnamed.TrashDialogFragment
import unnamed.TrashIconDrawable
import unnamed.TutorialStep
import unnamed.UpsellType
import unnamed.VaultType
import unnamed.ViewExtensions

/**
 * Implements RewriteView so the presenter can call back into it, and AlbumMenuListener to build
 * and handle each album's popup menu.
 */
class RewriteActivity : MvpActivity<RewriteView, RewritePresenter>(), RewriteView, AlbumMenuListener {
    // The views of activity_rewrite.
    private val main_coordinator_layout get() = requireViewById<CoordinatorLayout>(R.id.main_coordinator_layout)
    /**
     * Each getter runs requireViewById on every access instead of caching the view, and it throws
     * if the id is missing from the current content view.
     */
    private val toolbar get() = requireViewById<Toolbar>(R.id.toolbar)
    private val recycler_view get() = requireViewById<RecyclerView>(R.id.recycler_view)
    private val album_list_empty_state_container get() = requireViewById<View>(R.id.album_list_empty_state_container)
    private val fab get() = requireViewById<FloatingActionMenu>(R.id.fab)

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RewriteActivity::class.java)
        }

        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so this
        // screen becomes the root and back does not lead to earlier screens.
        fun createClearTaskIntent(context: Context): Intent {
            return Intent(context, RewriteActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    /**
     * Indefinite status bar for running operations; it is non-null while a status is shown and
     * reset to null when the status turns IDLE.
     */
    private var snackbar: CustomSnackbar? = null
    private lateinit var adapter: AlbumsAdapter
    /**
     * Both sheets are kept so the presenter-driven dismiss methods can close them; each dismiss
     * method also sets its field back to null.
     */
    private var npsRatingDialog: BottomSheetDialog? = null
    private var npsFeedbackDialog: BottomSheetDialog? = null
    /**
     * Both ads are disposed and nulled in onStop, so the next loadAd or showBanner after a restart
     * builds new ones.
     */
    private var bannerAd: BannerAd? = null
    private var loader: NativeAd? = null
    /**
     * clear(), unlike dispose(), leaves the CompositeDisposable usable, so it can collect
     * subscriptions again after onPause.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Created on the first import tutorial step and kept afterwards; while it is non-null,
     * showBanner creates no banner.
     */
    private var importTutorial: OnboardingOverlay? = null

    /** Whether the account hub button is shown: the hub is enabled and the current vault is not a decoy. **/
    val showAccountHub = AppBrand.brand().hasHub() && App.settings.albumRepository.vaultType2 != VaultType.DECOY

    /**
     * Created on first use with this activity as context. The same instances are set as menu
     * icons, so changing their state changes what the toolbar shows.
     */
    private val statusIcon by lazy { SyncStatusDrawable(this) }
    private val trashBadge by lazy { TrashIconDrawable(this) }
    private val reviewManager by lazy { ReviewManagerFactory.create(this) }

    override fun getLayoutId() = R.layout.activity_rewrite

    /**
     * Every dependency comes from app-wide objects on App; the presenter receives the application
     * context, not the activity.
     */
    override fun createPresenter() = RewritePresenter(applicationContext, App.settings.albumRepository, App.settings.albumLockManager,
            App.settings.importExportController, App.settings.mediaObserver, App.core().accountManifests.manifestV2Single(),
            App.accountStore.adsManager, App.accountStore.npsManager, App.analytics(), App.instance.sharedPreferences())

    override fun onCreate(savedInstanceState: Bundle?) {
        super<MvpActivity>.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)

        toolbar.setOverflowIcon(ContextCompat2.getThemedDrawable(this, R.drawable.ic_more_vert_white_24dp))

        if (showAccountHub) {
            toolbar.setNavigationIcon(R.drawable.ic_account_circle_white_24dp)
            toolbar.setNavigationOnClickListener { startActivity(AccountHubActivity.newIntent(this)) }
        }
        // The navigation slot shows only the account icon when showAccountHub holds; disabling
        // home-as-up keeps the toolbar from adding a back arrow.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)

        setupFabMenu(fab)

        adapter = AlbumsAdapter(this, presenter, presenter)
        recycler_view.adapter = adapter
        // The adapter's lookup gets the same column count as the grid, so its per-position span
        // sizes agree with the number of columns.
        val columns = ColorDimenHelper.columnCount(this, 175)
        recycler_view.layoutManager = GridLayoutManager(this, columns).apply {
            spanSizeLookup = adapter.getSpanSizeLookup(columns)
        }
        adapter.attachToRecyclerView(recycler_view)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        // Settings is hidden in a decoy vault, and so is sync in onPrepareOptionsMenu; the trash
        // item stays visible in every vault.
        menu.findItem(R.id.settings).isVisible = App.settings.albumRepository.vaultType2 != VaultType.DECOY

        DebugMenus.updateDebugMenuVisibility(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        MainScreenState.setShown(true)
    }

    override fun observeMediaChanges() {
        App.settings.mediaObserver.register(this, null)
    }

    override fun stopObservingMediaChanges() {
        // Observed in [observeMediaChanges]
        App.settings.mediaObserver.unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so any subscription in the set ends when the screen leaves the
        // foreground.
        disposables.clear()
    }

    override fun onStop() {
        super.onStop()
        bannerAd?.dispose()
        bannerAd = null
        loader?.dispose()
        loader = null
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs again after invalidateOptionsMenu, which updateTrashBadge calls, so visibility,
        // icons and the trash enabled state follow the latest values. A count of 0 disables trash;
        // a count of 4 enables it.
        menu.findItem(R.id.sync)?.apply {
            isVisible = App.settings.albumRepository.vaultType2 != VaultType.DECOY
            icon = statusIcon
        }

        menu.findItem(R.id.trash)?.apply {
            isVisible = true
            icon = trashBadge
            isEnabled = trashBadge.itemCount() > 0
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids not listed go to DebugMenus, and true is returned for all of them, so every item
        // counts as handled here.
        when (item.itemId) {
            R.id.settings -> startActivityFrom { MainSettingsActivity.createIntent(this) }
            R.id.trash -> presenter.onTrashClicked()
            R.id.help -> startActivityFrom { HelpActivity.createIntent(this) }
            R.id.sync -> presenter.onSyncClicked()
            else -> DebugMenus.handleMenuItem(item.itemId, this)
        }

        return true
    }

    override fun onBackPressed() {
        // A first back press only closes an open action menu. While an unlock is in progress, or
        // when the menu is closed, the normal back runs and then a pending unlock is marked if
        // idle.
        if (fab.isOpened() && !PrivateActivity.isUnlockInProgress()) {
            fab.close(true)
        } else {
            super<MvpActivity>.onBackPressed()

            PrivateActivity.setPendingUnlockIfIdle()
        }
    }

    /**
     * The FAB is shown in both the empty and the filled state, so albums can still be added when
     * none exist.
     */
    override fun showEmptyState() {
        ViewExtensions.hide(recycler_view)
        ViewExtensions.show(album_list_empty_state_container)
        fab.showMenuButton(true)
    }

    override fun showAlbums(albums: MutableList<Album>) {
        ViewExtensions.show(recycler_view)
        ViewExtensions.hide(album_list_empty_state_container)

        adapter.setAlbums(albums)

        fab.showMenuButton(true)
    }

    override fun clearAlbums() {
        // Empties only the adapter; list and empty-state visibility stay as they were until
        // showAlbums or showEmptyState runs.
        adapter.clear()
    }

    override fun showFreePremiumStartedDialog() {
        AlertDialogs.showFragmentDialog(this, ItemCountDialog(), "FreePremiumStartedDialogFragment")
    }

    override fun updateSyncStatus(status: SyncStatus) {
        // The order of the branches decides the state: mode checks come before counts, and uploads
        // before downloads. For example, a mode that is neither FULL_QUOTA nor OFF, with 3 pending
        // uploads and 5 pending downloads, gives UPLOADING.
        statusIcon.setState(when {
            status.syncMode() == SyncMode.FULL_QUOTA -> SyncStatusDrawable.State.ERROR
            status.syncMode() == SyncMode.OFF -> SyncStatusDrawable.State.OFF
            status.pendingUploads() > 0 -> SyncStatusDrawable.State.UPLOADING
            status.pendingDownloads() > 0 -> SyncStatusDrawable.State.DOWNLOADING
            else -> SyncStatusDrawable.State.SYNCED
        })
    }

    override fun updateTrashBadge(count: Int, hasError: Boolean) {
        trashBadge.updateCount(count)
        trashBadge.showError(hasError)

        // Forces onPrepareOptionsMenu to run again so the trash item's enabled state picks up the
        // new count.
        invalidateOptionsMenu()
    }

    override fun hasStoragePermission(): Boolean {
        return CameraHelper.hasPermissions(this)
    }

    override fun loadAd(type: AdPlacement) {
        // Creates a loader only if none exists, so repeated calls reuse one instance until onStop
        // disposes it.
        if (loader == null) {
            loader = App.accountStore.adsManager.loadFullscreenAd(type, this)
            loader?.load()
        }
    }

    override fun showNativeAd(type: AdPlacement) {
        // With no loader yet, one is created and load() is called just before show().
        if (loader == null) {
            loadAd(type)
        }
        loader?.show()
    }

    override fun showBanner(type: AdPlacement) {
        // No banner is created while finishing, while one already exists, or while the import
        // tutorial overlay exists.
        if (isFinishing || bannerAd != null || importTutorial != null) return
        bannerAd = App.accountStore.adsManager.createBannerAd(main_coordinator_layout, recycler_view)
    }

    override fun dismissAlbumDialog() {
        // Closes the NPS feedback sheet and drops the reference, so the next showNpsFeedbackDialog
        // builds a new sheet.
        npsFeedbackDialog?.let { DialogUtils.dismissSafely(it) }
        npsFeedbackDialog = null
    }

    override fun dismissNpsRatingDialog() {
        npsRatingDialog?.let { DialogUtils.dismissSafely(it) }
        npsRatingDialog = null
    }

    override fun requestStoragePermission() {
        // Request code 1 marks the camera result and 2 the permission request. If checkPermissions
        // returns true the camera starts at once; otherwise the answer arrives in
        // onRequestPermissionsResult under code 2.
        expectActivityResult(1)
        if (CameraHelper.checkPermissions(this, 2)) {
            CameraHelper.launchCamera(this, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The media observer gets the result first; when it reports the result as handled, this
        // method returns without reaching super.
        if (App.settings.mediaObserver.handleActivityResult(requestCode, resultCode)) {
            return
        }

        when (requestCode) {
            1 -> {
                // A null captured file, which getCapturedFile may return for the given resultCode,
                // skips the import.
                val importFile: ImportFile? = CameraHelper.getCapturedFile(this, resultCode)
                if (importFile != null) {
                    presenter.importFile(importFile)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code 2 is the one passed to checkPermissions in requestStoragePermission; on
        // success the camera starts with result code 1, the same path as the direct launch.
        when (requestCode) {
            // An empty grantResults array, as from an interrupted request, does not count as granted.
            2 -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                CameraHelper.launchCamera(this, 1)
            } else {
                CameraHelper.showPermissionDenied(main_coordinator_layout)
            }
        }
    }

    /**
     * Hints of any type other than AlbumListHint are ignored.
     */
    override fun showHint(hint: Hint) {
        (hint as? AlbumListHint)?.apply {
            adapter.showHint(this)
        }
    }

    override fun showNpsFeedbackDialog(text: String?) {
        npsFeedbackDialog = BottomSheetDialog(this).apply {
            setContentView(R.layout.nps_feedback_request)
            // A null or blank text leaves the field empty; any other text is put back in, so a
            // draft passed by the presenter reappears.
            if (!text.isNullOrBlank()) {
                requireViewById<TextInputEditText>(R.id.nps_feedback).setText(text)
            }
            // An empty listener, so cancelling the sheet has no effect on the presenter.
            setOnCancelListener { }
            requireViewById<ImageButton>(R.id.nps_feedback_back)
                    .setOnClickListener { presenter.onFeedbackBack(requireViewById<TextInputEditText>(R.id.nps_feedback).text?.toString()) }
            requireViewById<TextInputEditText>(R.id.nps_feedback).apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Each edit passes the whole current text to the presenter, not just the
                        // changed part.
                        presenter.onFeedbackTextChanged(s.toString())
                    }
                })
                requestFocus()
                // The keyboard action submits exactly like the submit button and returns true to
                // consume the event.
                setOnEditorActionListener { _, _, _ ->
                    presenter.onNpsClosing()
                    presenter.submitFeedback(requireViewById<TextInputEditText>(R.id.nps_feedback).text?.toString())

                    true
                }
            }
            requireViewById<AppCompatButton>(R.id.nps_feedback_submit).setOnClickListener {
                presenter.onNpsClosing()
                presenter.submitFeedback(requireViewById<TextInputEditText>(R.id.nps_feedback).text?.toString())
            }
            requireViewById<ImageButton>(R.id.nps_feedback_dismiss).setOnClickListener {
                presenter.onNpsClosing()
                presenter.onNpsDismissed()
            }
            // Back is acted on only for ACTION_UP, so one press triggers one call; ACTION_DOWN
            // returns false. Here back passes the current text to onFeedbackBack instead of
            // dismissing.
            setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            presenter.onFeedbackBack(requireViewById<TextInputEditText>(R.id.nps_feedback).text?.toString())
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
            show()
            // Set after show(). With outside taps disabled and back taken by the key listener,
            // closing the sheet depends on the presenter callbacks and the dismiss methods.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun showNpsRatingDialog(selectedRating: Int?) {
        npsRatingDialog = BottomSheetDialog(this).apply {
            setContentView(R.layout.nps_rating_request)
            requireViewById<NpsRating>(R.id.nps_rating).run {
                // Submit is enabled once the rating view reports activation; nothing here disables
                // it again.
                setRatingActivatedListener { this@apply.requireViewById<AppCompatButton>(R.id.nps_rating_submit).isEnabled = true }
                setRatingSelectedListener { presenter.onRatingSelected(it) }
                // A null selectedRating leaves the rating view at its own initial value.
                if (selectedRating != null) {
                    npsRating = selectedRating
                }
            }

            requireViewById<AppCompatButton>(R.id.nps_rating_submit).setOnClickListener {
                // The rating is read when submit is tapped, not when the sheet is built.
                presenter.submitRating(requireViewById<NpsRating>(R.id.nps_rating).npsRating)
            }
            requireViewById<ImageButton>(R.id.nps_feedback_dismiss).setOnClickListener {
                presenter.onNpsClosing()
                presenter.onNpsDismissed()
            }
            // Unlike the feedback sheet, back here closes and dismisses the rating flow, on
            // ACTION_UP only.
            setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            presenter.onNpsClosing()
                            presenter.onNpsDismissed()
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
            show()
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun showAlbumExistsError() {
        Snackbar.make(main_coordinator_layout, getString(R.string.album_exists), Snackbar.LENGTH_LONG).show()
    }

    override fun showCreateAlbumDialog() {
        // The text entered in the field goes straight to createAlbum; any checks on it are left to
        // the presenter.
        DialogUtils.buildAndShow(DialogBuilder(this@RewriteActivity)
                .withTextInput()
                .withPositiveButton(R.string.ok) { text, _, _ -> presenter.createAlbum(text) }
                .withNegativeButton(R.string.cancel)
                .setTitle(R.string.create_album))
    }

    override fun showAlbumPasswordPrompt(album: Album) {
        // The album is captured by the positive-button lambda, so the password entered is checked
        // against this album only.
        DialogUtils.buildAndShow(DialogBuilder(this@RewriteActivity)
                .setTitle(R.string.dialog_lock_album_pass_prompt_title)
                .setMessage(R.string.dialog_lock_album_pass_prompt_blurb)
                .withTextInput()
                .withNegativeButton(R.string.cancel)
                .withPositiveButton(R.string.open) { password, _, _ -> presenter.openLockedAlbum(album, password) })
    }

    override fun showNpsSuccessMessage() {
        Toast.makeText(this, R.string.nps_success_message, Toast.LENGTH_LONG).show()
    }

    override fun showNotEnoughSpaceDialog() {
        DialogUtils.showSafely(AlertDialog.Builder(this@RewriteActivity)
                .setTitle(R.string.import_not_enough_space_title)
                .setMessage(R.string.import_not_enough_space_message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .create())
    }

    override fun showAdPreferences() {
        App.accountStore.adsManager.showConsentScreen(this)
    }

    override fun showIncorrectPassword() {
        Snackbar.make(main_coordinator_layout, R.string.incorrect_password, Snackbar.LENGTH_SHORT).show()
    }

    override fun showUpsell(type: UpsellType, source: String, accountStatus: AccountStatus) {
        // Used as an expression, the when must cover every UpsellType, so a new type will not
        // compile until it gets a branch here.
        val intent = when (type) {
            UpsellType.FEATURE -> UpsellValpropActivity.createIntent(this, source, accountStatus)
            UpsellType.HARD -> UpsellActivity.createIntent(this, source, accountStatus, true)
        }
        startActivity(intent)
    }

    override fun openAlbum(album: Album) {
        startActivity(GalleryActivity.createIntent(this, album))
    }

    override fun hideCameraFab() {
        // Finds the camera item by the id assigned in setupFabMenu and hides it; the other two
        // items stay.
        ViewExtensions.hide(fab.findViewById<Button>(R.id.import_fab_camera))
    }

    override fun showTrashDialog(decoyVaultsCreated: Int) {
        AlertDialogs.showFragmentDialog(this, TrashDialogFragment.newInstance(decoyVaultsCreated), "TrashDialog")
    }

    override fun showTrashConfirm(onConfirm: () -> Unit) {
        // showConfirmDialog may return null, and then nothing happens. Replacing the positive
        // button's click listener means the dialog no longer closes by itself, so it is dismissed
        // explicitly before onConfirm and the confirmation snackbar.
        AlertDialogHelper.showConfirmDialog(this, getString(R.string.move_album_to_trash))?.apply {
            getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.yes)
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                DialogUtils.dismissSafely(this)

                onConfirm()

                Snackbar.make(main_coordinator_layout, R.string.album_moved_to_trash, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateAlbumMenu(album: Album, menuInflater: MenuInflater, menu: Menu) {
        menuInflater.inflate(R.menu.album_menu, menu)
        // Delete is hidden for MAIN, SECONDARY_MAIN and TRASH albums, and for any album the
        // repository reports as not deletable; settings is hidden only for TRASH.
        menu.findItem(R.id.delete_album).isVisible = album.specialType != FolderType.MAIN &&
                album.specialType != FolderType.SECONDARY_MAIN &&
                album.specialType != FolderType.TRASH &&
                App.settings.albumRepository.isAlbumDeletable(album)
        menu.findItem(R.id.album_settings).isVisible = album.specialType != FolderType.TRASH
    }

    override fun onAlbumMenuItemSelected(album: Album, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.album_settings -> presenter.onAlbumSettingsClicked(album)
            R.id.delete_album -> presenter.onDeleteAlbumClicked(album)
        }
        // Returns true for every item, including ids not handled above.
        return true
    }

    @SuppressLint("Range")
    override fun onOperationStatusChanged(status: OperationStatus) {
        // IDLE removes the status bar and clears the field, so the next non-idle status builds a
        // new one.
        if (status == OperationStatus.IDLE) {
            snackbar?.dismiss()
            snackbar = null

            return
        }
        // The comparison with != true covers both a null field and a bar that is no longer shown,
        // so a bar is never stacked on top of one already visible.
        if (snackbar?.isShown != true) {
            snackbar = CustomSnackbar.makeSnackbar(main_coordinator_layout, View.inflate(this, R.layout.view_operations_status, null), Snackbar.LENGTH_INDEFINITE)
            snackbar?.setDismissible(false)
            snackbar?.let { it.show() }
        }

        snackbar?.run {
            // Only IMPORTING and EXPORTING have text; any other non-idle status keeps whatever
            // text the bar already shows.
            val text = when (status) {
                OperationStatus.IMPORTING -> R.string.operations_status_importing
                OperationStatus.EXPORTING -> R.string.operations_status_exporting
                else -> null
            }

            if (text != null) {
                content.findViewById<TextView>(R.id.text).setText(text)
            }
        }
    }

    override fun openTrash() {
        startActivity(TrashActivity.createIntent(this))
    }

    override fun openBreakinSettings() {
        startActivity(RewriteBreakinSettingsActivity.newIntent(this))
    }

    override fun openAlbumSettings(album: Album) {
        startActivity(AlbumSettingsActivity.createIntent(this, album))
    }

    override fun openAndroidChanges() {
        startActivity(AndroidChangesActivity.createIntent(this))
    }

    override fun openPrivateCloudSettings() {
        startActivity(PrivateCloudSettingsActivity.createIntent(this, "main"))
    }

    override fun requestReview() {
        val reviewInfoRequest = reviewManager.requestReviewFlow()
        // Both steps are asynchronous. The review flow starts only after the request succeeds; a
        // failed request is silently ignored.
        reviewInfoRequest.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewManager.launchReviewFlow(this, reviewInfoRequest.result)
            }
        }
    }

    override fun showTutorialStep(step: TutorialStep) {
        when (step) {
            TutorialStep.IMPORT_TUTORIAL -> {
                // The overlay is anchored to the FAB and reused across later calls, so it is built
                // only once.
                if (importTutorial == null) {
                    importTutorial = OnboardingOverlay(this, fab)
                }

                // The step targets the FAB, and both its action and its dismissal report the same
                // step back to the presenter.
                importTutorial?.show(Onboarding.Step("start", listOf(R.id.fab),
                        Onboarding.Text(R.string.private_albums_onboarding_fab_hint_title, R.string.private_albums_onboarding_fab_hint_description),
                        { presenter.onTutorialStepAction(step) },
                        { presenter.onTutorialStepDismissed(step) }))
            }
            else -> {
                // NOOP
            }
        }
    }

    private fun setupFabMenu(menu: FloatingActionMenu) {
        // Closes the action menu on a touch outside it; the three items follow in the order they
        // are added.
        menu.setClosedOnTouchOutside(true)

        menu.addFabMenuItem(
                id = R.id.import_fab_add_album,
                drawableId = R.drawable.ic_library_add_white_24dp,
                labelId = R.string.add_album,
                onClick = { presenter.onAddAlbumClicked() })

        menu.addFabMenuItem(
                id = R.id.import_fab_from_gallery,
                drawableId = R.drawable.ic_photo_white_24dp,
                labelId = R.string.add_items_from_gallery,
                onClick = { presenter.onImportFromGalleryClicked() }
        )

        menu.addFabMenuItem(
                id = R.id.import_fab_camera,
                drawableId = R.drawable.ic_camera_alt_white_24dp,
                labelId = R.string.take_photo,
                onClick = { presenter.onTakePhotoClicked() })
    }

    private fun FloatingActionMenu.addFabMenuItem(
        id: Int,
        drawableId: Int,
        labelId: Int,
        onClick: () -> Unit
    ) {
        // Built with the menu's context; the id given here is what hideCameraFab later looks up.
        val item = FloatingActionButton(context).apply {
            this.id = id
            setImageResource(drawableId)
            setColorFilter(Color.WHITE)
            labelText = context.getString(labelId)
        }
        // Added before bindFabButton, because binding reads the fab_label tag at that moment; if
        // the tag is missing then, only the button gets the listener.
        addMenuButton(item)

        // Run the action, then collapse the menu
        item.bindFabButton {
            // The action runs first, so the presenter sees the tap before the menu animates
            // closed.
            onClick()
            close(true)
        }
    }

    /**
     * One listener serves both the button and its Label, found through the fab_label tag, so
     * tapping the label acts like tapping the button.
     */
    private fun FloatingActionButton.bindFabButton(listener: (View) -> Unit) {
        // Wraps the lambda in one listener instance so the button and its label share exactly the
        // same handler.
        val clickListener = View.OnClickListener(listener)
        setOnClickListener(clickListener)
        (getTag(R.id.fab_label) as Label?)?.setOnClickListener(clickListener)
    }
}
