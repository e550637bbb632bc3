/*
 * Shows an album as a three-column grid that opens files into a paged viewer, and hosts the
 * album's options and share bottom sheets. onCreate builds the binding, the grid adapter, the
 * viewer adapter and a GalleryViewerTransition that links the two; button clicks are forwarded to
 * the presenter, which calls back through the MediaGalleryView methods to change visibility, show
 * dialogs, snackbars and sheets, or move the pager. At most one bottom sheet is held at a time,
 * and the banner and fullscreen ads are created on demand and released on every stop. Back presses
 * are resolved in a fixed order: slideshow, viewer, selection, then finish. A small global-layout
 * listener at the end scrolls a recycler view by the vertical distance it moved on screen during
 * one layout pass.
 */
package com.galtetor.app.rewrite.redesign.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.core.rewrite.media.model.MediaFile
import com.google.android.material.snackbar.Snackbar
import java.text.DateFormat
import java.util.Date
import unnamed.AdPlacement
import unnamed.Album2
import unnamed.AlbumGalleryPresenter
import unnamed.AlertDialogBuilder
import unnamed.AppInfo
import unnamed.BottomMenu
import unnamed.BottomSheetMenuItem
import unnamed.DownloadRequirement
import unnamed.GalleryAdapter2
import unnamed.GalleryBinding
import unnamed.GalleryThumbnailListener
import unnamed.GalleryViewerTransition
import unnamed.ImportSortOrder
import unnamed.ListItem
import unnamed.Loadable
import unnamed.LockStyle2
import unnamed.ManagedView
import unnamed.MediaGalleryItem
import unnamed.MediaGalleryView
import unnamed.MediaThumbnailView
import unnamed.MediaType3
import unnamed.MediaViewerAdapter
import unnamed.MediaViewerCallbacks
import unnamed.MenuActionListener
import unnamed.MenuBottomSheet
import com.getkeepsafe.morpheus.R
import unnamed.ResourceIds
import unnamed.ShareManager
import unnamed.SnackbarBuilder
import unnamed.SystemLockComponent
import unnamed.createAndShowSafely
import unnamed.dismissSafely
import unnamed.extrasToMap
import unnamed.getDisplayLabel
import unnamed.hide
import unnamed.isShowing
import unnamed.locationOnScreen
import unnamed.setVisible
import unnamed.show

/**
 * An album of the redesign: its files as a grid that opens into a paged viewer, the selection bar,
 * and the album's options and share sheets. AlbumGalleryPresenter drives it through
 * MediaGalleryView.
 */
class PvGalleryActivity : PvBasePresenterPrivateActivity<MediaGalleryView, AlbumGalleryPresenter>(),
    MediaGalleryView,
    GalleryThumbnailListener,
    MediaViewerCallbacks,
    SystemLockComponent {

    companion object {
        /**
         * Intent extra keys, written by the createIntent overloads and read back in
         * createPresenter and presenterAlbumId, so a key must match on both sides.
         */
        private const val ALBUM_ID = "ALBUM_ID"
        private const val FILE_ID = "FILE_ID"
        private const val IS_ALBUM_LOCKED = "IS_ALBUM_LOCKED"
        private const val IS_ALBUM_SHARED = "IS_ALBUM_SHARED"
        private const val IS_MEDIA_VIEWER_ONLY = "IS_MEDIA_VIEWER_ONLY"
        private const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"

        /**
         * Item ids for the bottom sheets, matched in the showSheet callbacks, so each id must be
         * unique within one sheet.
         */
        private const val OPTION_RENAME = 1
        private const val OPTION_COVER = 2
        private const val OPTION_LOCK = 3
        private const val OPTION_ORDER = 4
        private const val OPTION_SHARE = 5
        private const val OPTION_OFFLINE = 6
        private const val OPTION_DELETE = 7
        private const val OPTION_FOLDER_ICON = 8
        private const val OPTION_SLIDESHOW = 9
        private const val OPTION_STOP_SLIDESHOW = 10
        private const val OPTION_SAFE_SEND = 11
        private const val OPTION_EXPORT = 12
        /**
         * Base id for share-app rows: the app at index 2 gets id 102, and the share sheet's
         * callback subtracts 100 to find it again; every fixed id is below 100, so the two ranges
         * never meet.
         */
        private const val OPTION_SHARE_APP = 100

        /**
         * Delegates to the id-based overload, so FILE_ID and NOTIFICATION_TYPE stay null, then
         * adds the lock and viewer-only flags.
         */
        fun createIntent(context: Context, album: Album2, isAlbumLocked: Boolean, isAlbumShared: Boolean,
                         isMediaViewerOnly: Boolean = false): Intent =
            createIntent(context, album.id, isSharedAlbum = isAlbumShared)
                .putExtra(IS_ALBUM_LOCKED, isAlbumLocked)
                .putExtra(IS_MEDIA_VIEWER_ONLY, isMediaViewerOnly)

        /**
         * A notification opens the album with the file it is about (fileId) and its type (source).
         */
        fun createIntent(context: Context, albumId: String, fileId: String? = null, isSharedAlbum: Boolean = false,
                         source: String? = null): Intent =
            Intent(context, PvGalleryActivity::class.java)
                .putExtra(ALBUM_ID, albumId)
                .putExtra(FILE_ID, fileId)
                .putExtra(IS_ALBUM_SHARED, isSharedAlbum)
                .putExtra(NOTIFICATION_TYPE, source)
    }

    /**
     * Set in onCreate; reading any of these earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: GalleryBinding
    private lateinit var galleryAdapter: GalleryAdapter2
    private lateinit var mediaViewerAdapter: MediaViewerAdapter
    private lateinit var galleryTransition: GalleryViewerTransition
    /**
     * Built on demand by setViewMode and setViewType, then disposed and nulled in onStop, so the
     * next request after a restart builds new ones.
     */
    private var bannerAd: ManagedView? = null
    private var interstitialAd: Loadable? = null
    /**
     * The one open bottom sheet; showSheet dismisses the previous one first, and the dismiss
     * listener clears this field.
     */
    private var sheet: MenuBottomSheet? = null
    /**
     * Mirrors the last value passed to setFavoriteChecked.
     */
    private var favoriteChecked = false

    /**
     * Builds the presenter from the launch intent and the App singletons; a missing album id
     * becomes an empty string, while FILE_ID and NOTIFICATION_TYPE stay null unless the caller
     * supplied them.
     */
    override fun createPresenter(): AlbumGalleryPresenter = with(App) {
        AlbumGalleryPresenter(
            intent.getStringExtra(ALBUM_ID) ?: "",
            intent.getBooleanExtra(IS_ALBUM_LOCKED, false),
            intent.getBooleanExtra(IS_ALBUM_SHARED, false),
            intent.getStringExtra(FILE_ID),
            requestConfig,
            accountStore.accountManifests.manifest(),
            settings.albumRepository,
            appConfig,
            settings.albumLockManager,
            accountStore.adsManager,
            settings.importExportController,
            settings.quotaReconciler,
            settings.cleanupManager,
            ShareManager(this@PvGalleryActivity, appConfig),
            accountStore.mediaStorage,
            settings.connectivityObserver,
            settings.spaceSaverManager,
            accountStore.backupNetworkMonitor(),
            settings.tooltipManager,
            rewrite.hasRewriteFlag(),
            rewrite.shouldUseRewrite("gallery"),
            settings.sharingRepository,
            getPermissionHelper(),
            settings.debugSettings,
            settings.notificationHelper,
            intent.getStringExtra(NOTIFICATION_TYPE)
        )
    }

    /**
     * Order matters: the binding exists before either adapter, and galleryTransition takes both
     * adapters, so it is built last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = GalleryBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        galleryAdapter = GalleryAdapter2(this, presenter, viewBinding.recyclerView)
        // Three thumbnails per row.
        viewBinding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        viewBinding.recyclerView.adapter = galleryAdapter

        // The activity itself is passed in several listener roles, together with the pager and two
        // frame layouts the adapter works with.
        mediaViewerAdapter = MediaViewerAdapter(
            this,
            App.accountStore.adsManager,
            this, viewBinding.viewPager, viewBinding.frameLayout6, viewBinding.frameLayout7,
            App.settings.mediaDownloadManager,
            App.settings.spaceSaverStore,
            App.accountStore.mediaStorage,
            App.settings.connectivityObserver,
            this
        )
        viewBinding.viewPager.adapter = mediaViewerAdapter
        // Receives both adapters, the grid, the pager and their containers plus
        // galleryTransitionView; the activity later calls it on thumbnail clicks, back presses and
        // deletions.
        galleryTransition = GalleryViewerTransition(
            this, galleryAdapter, mediaViewerAdapter, null,
            viewBinding.root, viewBinding.recyclerView, viewBinding.frameLayout1,
            viewBinding.viewPager, viewBinding.frameLayout2,
            viewBinding.frameLayout3, viewBinding.galleryTransitionView
        )

        // The import buttons (header and empty state), the header actions and the selection bar.
        viewBinding.button.setOnClickListener { presenter.onAlbumResumed() }
        viewBinding.button2.setOnClickListener { presenter.onAlbumResumed() }
        viewBinding.imageView3.setOnClickListener { presenter.checkFeatureAccess() }
        viewBinding.imageView4.setOnClickListener { presenter.onShareButtonClick() }
        viewBinding.imageView12.setOnClickListener { presenter.openMediaFilter() }
        // imageView5 and imageView8 pass the grid items themselves, while move and copy below pass
        // only each item's MediaFile.
        viewBinding.imageView5.setOnClickListener { presenter.trackMediaBrowsed(galleryAdapter.selectedItems()) }
        viewBinding.imageView6.setOnClickListener { presenter.requestMediaMove(selectedFiles()) }
        viewBinding.imageView7.setOnClickListener { presenter.copyMediaFiles(selectedFiles()) }
        viewBinding.imageView8.setOnClickListener { presenter.trackMediaAction(galleryAdapter.selectedItems(), "gallery") }
        // The label that shows the selected count also acts as the select-all toggle.
        viewBinding.textView2.setOnClickListener { galleryAdapter.toggleAll() }
        // The viewer's own actions work on the page shown.
        // A video's details open the video editor.
        viewBinding.imageView9.setOnClickListener {
            // currentItem returns null when the pager has no item at its position, so these viewer
            // buttons then do nothing.
            currentItem()?.let {
                if (it.mediaFile.type == MediaType3.VIDEO) presenter.openMediaFileDetails(it.mediaFile) else presenter.showMediaFileDetails(it.mediaFile)
            }
        }
        viewBinding.imageView10.setOnClickListener { currentItem()?.let { presenter.trackMediaAction(listOf(it), "viewer") } }
        viewBinding.imageView13.setOnClickListener { currentItem()?.let { presenter.openFileComment(it.mediaFile) } }
        viewBinding.imageView14.setOnClickListener { currentItem()?.let { presenter.trackMediaViewerItems(listOf(it)) } }
        // On each page change the presenter updates the action bar for the new item and records
        // the swipe; the item from getItemAt goes to both calls as it is.
        viewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val item = mediaViewerAdapter.getItemAt(position)
                presenter.updateActionBar(item)
                presenter.trackItemSwiped(item)
            }
        })

        // Registered with the activity as lifecycle owner, so AndroidX enables the callback only
        // while the activity is at least started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The slideshow stops first, then the viewer closes, then the selection clears.
                when {
                    // A true result means a running slideshow was stopped, which consumes this
                    // back press.
                    presenter.stopSharingTimerIfRunning() -> Unit
                    // While frameLayout2 is showing, the back press goes to
                    // galleryTransition.openViewer, and then the presenter sends gallery stats.
                    viewBinding.frameLayout2.isShowing() -> {
                        galleryTransition.openViewer()
                        presenter.sendGalleryStats()
                    }
                    // Only when none of the earlier cases apply and no selection is active does
                    // back finish the activity.
                    galleryAdapter.isSelectionMode() -> galleryAdapter.clearSelection()
                    else -> finish()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the same dispatcher, so it follows the same order as
        // the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The viewer adapter follows the activity's resume and pause, each after the superclass
        // call.
        mediaViewerAdapter.onResume()
    }

    override fun onPause() {
        super.onPause()
        mediaViewerAdapter.onPause()
    }

    /**
     * Ads are released on every stop, not only on destroy; the null checks in setViewMode and
     * setViewType then let them be created again.
     */
    override fun onStop() {
        super.onStop()
        bannerAd?.dispose()
        bannerAd = null
        interstitialAd?.dispose()
        interstitialAd = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter gets the result's extras as a map and reports whether it handled the
        // request; only unhandled results reach the superclass.
        if (!presenter.handleActivityResult(requestCode, resultCode, data?.extrasToMap())) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun selectedFiles(): List<MediaFile> = galleryAdapter.selectedItems().map { it.mediaFile }

    /**
     * The pager's current position may hold no item, so this is null then.
     */
    private fun currentItem(): MediaGalleryItem? = mediaViewerAdapter.getItemAt(viewBinding.viewPager.currentItem)

    /**
     * Snackbars attach to the viewer's coordinator while frameLayout2 is shown, otherwise to the
     * grid's, so they appear on the visible layer.
     */
    private fun snackbarHost(): View =
        if (viewBinding.frameLayout2.isShowing()) viewBinding.coordinatorLayout2 else viewBinding.coordinatorLayout

    /**
     * Two-button dialog: OK runs onConfirmed and Cancel runs onDeclined, which does nothing by
     * default.
     */
    private fun confirm(message: String, onConfirmed: () -> Unit, onDeclined: () -> Unit = {}) {
        AlertDialogBuilder(this)
            .setMessage(message)
            .setNegativeButton(ResourceIds.cancel) { _, _ -> onDeclined() }
            .setPositiveButton(ResourceIds.ok) { _, _ -> onConfirmed() }
            .createAndShowSafely()
    }

    /** Shows a bottom sheet of the given items (id to title); a tap on an item runs onItem with its id. */
    private fun showSheet(items: List<Pair<Int, String>>, onItem: (Int) -> Unit) {
        // Keeps at most one sheet on screen.
        sheet?.dismissSafely()
        sheet = MenuBottomSheet.create(this, object : MenuActionListener {
            override fun onMenuCreated(menu: BottomMenu) {
                // Items are added in list order, so the sheet shows them in the same order the
                // caller built them.
                items.forEachIndexed { order, (id, title) -> menu.add(0, id, order, title) }
            }

            // Items react to a long click: the sheet is dismissed before the action runs, and
            // returning true consumes the click.
            override fun onMenuItemLongClick(menuItem: BottomSheetMenuItem): Boolean {
                sheet?.dismissSafely()
                onItem(menuItem.itemId)
                return true
            }
        })
        // Clearing the field on dismiss lets the hide methods and the next showSheet skip a sheet
        // that is already gone.
        sheet?.setOnDismissListener { sheet = null }
    }

    /**
     * An album that can't be edited hides the import button and disables move and copy in the
     * selection bar.
     */
    override fun setEditable(isEditable: Boolean) {
        viewBinding.button.setVisible(isEditable)
        viewBinding.imageView6.isEnabled = isEditable
        viewBinding.imageView7.isEnabled = isEditable
    }

    override fun close(result: Int) {
        setResult(result)
        finish()
    }

    /**
     * The label goes to both the title view and the collapsing toolbar, so the title matches
     * whether the toolbar is expanded or collapsed.
     */
    override fun showAlbumAdded(album: Album2) {
        val title = album.getDisplayLabel(this)
        viewBinding.titleView.text = title
        viewBinding.collapsingToolbar.title = title
    }

    override fun showEmptyState() {
        viewBinding.imageView2.hide()
    }

    override fun showAlbumDetails(album: Album2) {
        viewBinding.imageView4.isActivated = album.isShared
    }

    override fun setOverQuota(isOverQuota: Boolean) {
        viewBinding.textView4.setVisible(isOverQuota)
    }

    override fun hideLoading() {
        // frameLayout8 is shown by showDownloadStarted and setInProgress(true), and hidden here,
        // by showError and by setInProgress(false).
        viewBinding.frameLayout8.hide()
    }

    override fun showShareList(mediaFiles: List<MediaFile>) {
        // Shows frameLayout5; showLoading hides it again.
        viewBinding.frameLayout5.show()
    }

    override fun showLoading() {
        viewBinding.frameLayout5.hide()
    }

    /**
     * The plural form is chosen by the number of files, and that count is also the format
     * argument; the presenter receives the user's choice.
     */
    override fun showSelectedFiles(mediaFiles: List<MediaFile>) {
        // The exported originals stay in the album unless the user lets them go.
        AlertDialogBuilder(this)
            .setMessage(resources.getQuantityString(R.plurals.gallery_exported_delete, mediaFiles.size, mediaFiles.size))
            .setNegativeButton(ResourceIds.cancel) { _, _ -> presenter.handleDeleteChoice(false) }
            .setPositiveButton(ResourceIds.delete) { _, _ -> presenter.handleDeleteChoice(true) }
            .createAndShowSafely()
    }

    override fun setViewMode(type: AdPlacement) {
        // Builds the banner at most once between stops, and never while finishing; the ready
        // callback replaces any earlier child of frameLayout4 with the ad view, then shows the
        // container.
        if (!isFinishing && bannerAd == null) {
            bannerAd = App.accountStore.adsManager.createBannerAdView(viewBinding.frameLayout4, { ad ->
                viewBinding.frameLayout4.removeAllViews()
                viewBinding.frameLayout4.addView(ad.view)
                viewBinding.frameLayout4.show()
            })
        }
    }

    override fun setViewType(type: AdPlacement) {
        // Creates and loads the fullscreen ad on the first call after each stop, and calls show on
        // every call, including the one that has just started loading.
        if (interstitialAd == null) {
            interstitialAd = App.accountStore.adsManager.loadFullscreenAd(type, this)
            interstitialAd?.load()
        }
        interstitialAd?.show()
    }

    override fun setSearchFiltered(isFiltered: Boolean) {
        viewBinding.imageView12.isActivated = isFiltered
    }

    override fun setFiltered(isFiltered: Boolean) {
        viewBinding.textView5.setVisible(isFiltered)
    }

    override fun setVisible(isVisible: Boolean) {
        viewBinding.imageView4.setVisible(isVisible)
    }

    override fun hideSpaceSaver() {
        sheet?.dismissSafely()
    }

    override fun hideShareList() {
        // A slideshow tick: the viewer moves on to the next page, round to the first.
        val count = mediaViewerAdapter.itemCount
        // With 5 pages and page 4 showing, (4 + 1) % 5 gives 0, back to the first page; an empty
        // pager is skipped, which also avoids a modulo by zero.
        if (count > 0) {
            viewBinding.viewPager.setCurrentItem((viewBinding.viewPager.currentItem + 1) % count, true)
        }
    }

    override fun hideMenu() {
        sheet?.dismissSafely()
    }

    override fun hideShareSheet() {
        sheet?.dismissSafely()
    }

    override fun hideAlbumOptions() {
        // Clears the grid's selection; showEmptyAlbum and hideSelectionMode below leave selection
        // mode entirely.
        galleryAdapter.clearSelection()
    }

    override fun showEmptyAlbum() {
        galleryAdapter.exitSelectionMode()
    }

    override fun hideSelectionMode() {
        galleryAdapter.exitSelectionMode()
    }

    override fun setFocusMode(isFocusMode: Boolean) {
        // Focus mode hides frameLayout3 and leaving it shows it again.
        viewBinding.frameLayout3.setVisible(!isFocusMode)
    }

    override fun refresh() {
        // Rebinds every grid cell, not just the ones that changed.
        galleryAdapter.notifyDataSetChanged()
    }

    override fun showDownloadStarted(downloadRequirement: DownloadRequirement) {
        viewBinding.frameLayout8.show()
    }

    override fun showError() {
        viewBinding.frameLayout8.hide()
    }

    override fun addMediaFiles(mediaFiles: List<MediaFile>) {
        // Reports how many files did not finish downloading, with the plural chosen by that count.
        showMessage(resources.getQuantityString(R.plurals.gallery_download_incomplete, mediaFiles.size, mediaFiles.size))
    }

    override fun showDownloadRequirementDialog(downloadRequirement: DownloadRequirement) {
        // Asks for 20% more than required, truncated to whole bytes: 1,000,000 bytes required
        // shows 1,200,000 bytes in the platform's short size format.
        showMessage(getString(R.string.gallery_space_required,
            Formatter.formatShortFileSize(this, (downloadRequirement.requiredStorage * 1.2).toLong())))
    }

    override fun setSelectedCount(selectedCount: Int) {
        viewBinding.textView2.text = getString(ResourceIds.selected_count, selectedCount)
    }

    override fun setSelectionAllFavorite(isSelectionAllFavorite: Boolean) {
        viewBinding.imageView8.isActivated = isSelectionAllFavorite
    }

    /**
     * Selection mode shows the selection bar and count and hides the import button; setEditable
     * also sets that button, so whichever call comes last decides.
     */
    override fun setSelectionMode(isInSelectionMode: Boolean) {
        viewBinding.linearLayout.setVisible(isInSelectionMode)
        viewBinding.textView2.setVisible(isInSelectionMode)
        viewBinding.button.setVisible(!isInSelectionMode)
    }

    /**
     * The title is the original file name, and the message is the on-device creation time, read as
     * milliseconds and formatted as a date-time in the default locale.
     */
    override fun showMediaFileDetails(mediaFile: MediaFile) {
        AlertDialogBuilder(this)
            .setTitle(mediaFile.originalFilename)
            .setMessage(DateFormat.getDateTimeInstance().format(Date(mediaFile.createdAtOnDevice)))
            .setPositiveButton(ResourceIds.ok, null)
            .createAndShowSafely()
    }

    override fun hideDialog() {
        // These two calls load and destroy the viewer's medium rectangle ad.
        mediaViewerAdapter.loadMrecAd()
    }

    override fun hideEmptyState() {
        mediaViewerAdapter.destroyMrecAd()
    }

    /**
     * Long snackbar on the visible layer; an undo action is added only when a callback is given.
     */
    override fun showMessage(message: String, undo: (() -> Unit)?) {
        val builder = SnackbarBuilder(snackbarHost()).setMessage(message).setDuration(Snackbar.LENGTH_LONG)
        if (undo != null) {
            builder.setActionRes(ResourceIds.undo, undo)
        }
        builder.build().show()
    }

    /**
     * Gives the grid its items, shows the grid and hides group.
     */
    override fun showFiles(files: List<MediaGalleryItem>) {
        galleryAdapter.setItems(files)
        viewBinding.recyclerView.show()
        viewBinding.group.hide()
    }

    override fun showNoSelection() {
        viewBinding.group.hide()
    }

    override fun showItems(items: List<ListItem>) {
        // The pager's list is separate from the grid's; the two are filled by different presenter
        // calls.
        mediaViewerAdapter.submitList(items)
    }

    override fun hideItems() {
        // The album's files are loaded (or its launch file is open): its grid has no loading item to hide, and a viewer
        // the user opened stays open on its page.
    }

    override fun clearMedia() {
        viewBinding.imageView1.setImageDrawable(null)
    }

    override fun showFolders() {
        // Reattaches the same grid adapter to the recycler view.
        viewBinding.recyclerView.adapter = galleryAdapter
    }

    /**
     * Builds the options in a fixed order: rename, order and delete always appear, while
     * allowIcon, allowPermissions, allowSharing and isUnhidable each add one item, and
     * canChangePermissions and canOffline decide what two items do.
     */
    override fun showAlbumSettings(album: Album2, allowIcon: Boolean, allowPermissions: Boolean, canLock: Boolean,
                                   isUnhidable: Boolean, canOffline: Boolean, allowSharing: Boolean,
                                   canChangePermissions: Boolean, showFeature: LockStyle2?) {
        val options = mutableListOf(OPTION_RENAME to getString(R.string.gallery_option_rename))
        if (allowIcon) options += OPTION_COVER to getString(R.string.gallery_option_cover)
        if (allowPermissions) options += OPTION_LOCK to getString(R.string.gallery_option_lock)
        options += OPTION_ORDER to getString(R.string.gallery_option_order)
        if (allowSharing) options += OPTION_SHARE to getString(R.string.gallery_option_share)
        if (isUnhidable) options += OPTION_OFFLINE to getString(R.string.gallery_option_offline)
        options += OPTION_DELETE to getString(R.string.gallery_option_delete)
        showSheet(options) {
            when (it) {
                OPTION_RENAME -> presenter.openSharingDetails()
                OPTION_COVER -> presenter.openAlbumSettings()
                OPTION_LOCK -> presenter.confirmAlbumLock()
                // An album in its custom order edits it; any other takes it on, which first opens the order screen.
                OPTION_ORDER -> if (canChangePermissions) presenter.openPermissionDialog() else presenter.setSortOrder(ImportSortOrder.BY_CUSTOM_FILE_ORDER)
                OPTION_SHARE -> presenter.onShareButtonClick()
                OPTION_OFFLINE -> presenter.toggleSpaceSaver(canOffline)
                // Delete asks first, with the album's label in the message; only OK calls the
                // presenter.
                OPTION_DELETE -> confirm(getString(R.string.gallery_delete_album, album.getDisplayLabel(this)), presenter::deleteAlbumPrompt)
            }
        }
    }

    override fun showAlbumRemoved(album: Album2) {
        // Does the same as a tap on imageView3.
        presenter.checkFeatureAccess()
    }

    /**
     * App rows come first in shareApps order, then the fixed actions as listed; the timer row
     * needs both allowTimer and showTimerPicker.
     */
    override fun showShareSheet(mediaList: List<MediaFile>, shareApps: List<AppInfo>, folderIconFeatureEnabled: Boolean,
                                allowTimer: Boolean, showTimerPicker: Boolean, showStopSharingButton: Boolean) {
        val options = shareApps.mapIndexed { i, app -> OPTION_SHARE_APP + i to app.name }.toMutableList()
        options += OPTION_SAFE_SEND to getString(R.string.gallery_share_export)
        options += OPTION_EXPORT to getString(R.string.exportTitle)
        if (folderIconFeatureEnabled) options += OPTION_FOLDER_ICON to getString(R.string.gallery_option_cover)
        if (allowTimer && showTimerPicker) options += OPTION_SLIDESHOW to getString(R.string.gallery_share_timer)
        if (showStopSharingButton) options += OPTION_STOP_SLIDESHOW to getString(R.string.gallery_share_stop)
        showSheet(options) {
            // Fixed ids are matched first; any other id is treated as an app row, and getOrNull
            // ignores an id whose index falls outside shareApps.
            when (it) {
                OPTION_SAFE_SEND -> presenter.exportMediaFiles(mediaList)
                OPTION_EXPORT -> presenter.addFilesToAlbum(mediaList)
                OPTION_FOLDER_ICON -> presenter.requestFolderIconFeature(mediaList)
                OPTION_SLIDESHOW -> presenter.shareMediaFiles(mediaList)
                OPTION_STOP_SLIDESHOW -> presenter.onStopSharing()
                else -> shareApps.getOrNull(it - OPTION_SHARE_APP)?.let { app -> presenter.shareMediaToApp(mediaList, app) }
            }
        }
    }

    /**
     * Each flag drives one viewer icon; the comments icon is also activated when there are
     * existing or new comments.
     */
    override fun setMenuVisibility(showMoveOutIcon: Boolean, showMoveInIcon: Boolean, showCopyIcon: Boolean,
                                   hideIcons: Boolean, hasExistingComments: Boolean, hasNewComments: Boolean) {
        viewBinding.imageView9.setVisible(showMoveInIcon)
        viewBinding.imageView10.setVisible(showMoveOutIcon)
        viewBinding.imageView14.setVisible(showCopyIcon)
        viewBinding.imageView13.setVisible(hideIcons)
        viewBinding.imageView13.isActivated = hasExistingComments || hasNewComments
    }

    override fun showMediaFiles(mediaFiles: List<MediaFile>) {
        // The presenter has moved the files to the trash, which keeps them for a while.
        showMessage(resources.getQuantityString(R.plurals.gallery_move_to_trash, mediaFiles.size, mediaFiles.size))
        // Each deleted file is also passed to galleryTransition.
        mediaFiles.forEach { galleryTransition.onMediaFileDeleted(it) }
    }

    override fun showAddedMedia(mediaFiles: List<MediaFile>) {
        showMessage(resources.getQuantityString(R.plurals.gallery_files_added, mediaFiles.size, mediaFiles.size))
    }

    override fun showPendingMedia(mediaFiles: List<MediaFile>) {
        // The files leave the vault for the device's gallery; their originals stay until the
        // export ends and the user decides about them.
        confirm(resources.getQuantityString(R.plurals.gallery_export_files, mediaFiles.size, mediaFiles.size), {
            // Only OK starts the export, with the album id taken from the intent in the same way
            // as in createPresenter.
            App.settings.importExportController.exportMedia(this, presenterAlbumId(), mediaFiles, false)
        })
    }

    /**
     * A missing album id gives an empty string, the same fallback as createPresenter.
     */
    private fun presenterAlbumId(): String = intent.getStringExtra(ALBUM_ID) ?: ""

    override fun showSpaceSaverDialog(isSpaceSaverEnabled: Boolean, isSyncEnabled: Boolean, block: () -> Unit) {
        // The message depends on whether sync is on; block runs only if the user confirms.
        val message = if (isSyncEnabled) R.string.gallery_offline_message else R.string.gallery_offline_no_sync
        confirm(getString(message), block)
    }

    override fun setFavoriteChecked(isChecked: Boolean) {
        favoriteChecked = isChecked
        viewBinding.imageView10.isActivated = isChecked
    }

    override fun setInProgress(inProgress: Boolean) {
        viewBinding.frameLayout8.setVisible(inProgress)
    }

    override fun checkSpaceThen(spaceRequired: Long, block: () -> Unit) {
        // Usable bytes on the volume that holds the app's files directory; an exact match counts
        // as enough.
        val free = filesDir.usableSpace
        // Example: 500 bytes free with 500 required runs block; 499 free shows the required size
        // instead.
        if (free >= spaceRequired) {
            block()
        } else {
            showMessage(getString(R.string.gallery_space_required, Formatter.formatShortFileSize(this, spaceRequired)))
        }
    }

    override fun confirmAction(onConfirm: () -> Unit) {
        confirm(getString(R.string.gallery_private_warning), onConfirm)
    }

    override fun selectMediaFile(mediaFileId: String) {
        // Waits until the viewer holds the file, then opens it from its grid thumbnail once that
        // thumbnail is bound.
        mediaViewerAdapter.whenMediaAvailable(mediaFileId) { index ->
            mediaViewerAdapter.getItemAt(index)?.let { item ->
                galleryAdapter.whenBound(item) { thumbnail -> onThumbnailClicked(item, thumbnail) }
                // A file missing from the grid gives index -1, which coerceAtLeast turns into 0,
                // so the grid scrolls to the top.
                viewBinding.recyclerView.scrollToPosition(galleryAdapter.indexOfMediaFile(item.mediaFile).coerceAtLeast(0))
            }
        }
    }

    override fun showLoadError(onRetry: () -> Unit) {
        // Indefinite snackbars stay until the user retries or dismisses them; showRetryError works
        // the same way with the Wi-Fi-only message.
        SnackbarBuilder(snackbarHost())
            .setMessageRes(R.string.gallery_load_error)
            .setDuration(Snackbar.LENGTH_INDEFINITE)
            .setActionRes(R.string.gallery_retry, onRetry)
            .build()
            .show()
    }

    override fun showRetryError(onRetry: () -> Unit) {
        SnackbarBuilder(snackbarHost())
            .setMessageRes(R.string.gallery_wifi_only)
            .setDuration(Snackbar.LENGTH_INDEFINITE)
            .setActionRes(R.string.gallery_retry, onRetry)
            .build()
            .show()
    }

    override fun onThumbnailClicked(item: MediaGalleryItem, galleryThumbnail: MediaThumbnailView) {
        // The transition starts from the tapped thumbnail before the presenter is told which file
        // opened.
        galleryTransition.openFromThumbnail(item, galleryThumbnail)
        presenter.onMediaFileOpened(item.mediaFile.id)
    }

    override fun onMediaShared(mediaFile: MediaFile) {
        // A shared file goes through the same transition call as a deleted one.
        galleryTransition.onMediaFileDeleted(mediaFile)
    }

    override fun keepScreenOn() {
        // The screen stays on from this call until onComplete clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onComplete() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * After the next layout of [view], scrolls the recycler view by how far it has moved vertically on screen
 * from the given screen location.
 */
class ScrollOffsetListener(
    private val view: View,
    private val recyclerView: RecyclerView,
    private val offsets: IntArray
) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removes itself first, so it runs on one layout pass only.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val newOffsets = recyclerView.locationOnScreen()
        // offsets is the earlier screen location, and index 1 is y: if the list moved down 40 px,
        // delta is 40 and the list scrolls by 40 px.
        val delta = newOffsets[1] - offsets[1]
        recyclerView.scrollBy(0, delta)
    }
}
