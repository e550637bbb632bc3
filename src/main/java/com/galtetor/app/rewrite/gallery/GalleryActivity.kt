/*
 * Shows one album's media in a grid, list or staggered tile layout, and acts as the passive view
 * for GalleryPresenter. Toolbar items, buttons, floating menu entries, dialogs and sheets forward
 * user input to presenter methods. The presenter answers through the GalleryView overrides, which
 * switch between normal mode and selection mode, fill the adapter, show messages and start other
 * screens. The adapter and its spacing decoration are created in onCreate, so any override that
 * touches them must not run before it. Camera capture and import flows return through
 * onRequestPermissionsResult and onActivityResult.
 */
package com.galtetor.app.rewrite.gallery

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.getkeepsafe.morpheus.R
import com.galtetor.app.base.widget.FloatingActionMenu
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.flipboard.bottomsheet.BottomSheetLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.widget.ImageView
import com.google.android.material.appbar.AppBarLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.github.clans.fab.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.app.rewrite.albums.AlbumSettingsActivity
import com.galtetor.app.rewrite.media.MediaViewerActivity
import com.galtetor.app.rewrite.util.CustomSnackbar
import com.galtetor.core.rewrite.media.model.MediaFile

import io.reactivex.Single

import kotlin.math.max
import kotlin.math.min

import unnamed.AdType
import unnamed.Album2 as Album
import unnamed.AlbumCoverLoader
import unnamed.getDisplayLabel
import unnamed.AlbumSheetPresenter
import unnamed.AlertDialogHelper
import unnamed.AppInfo
import unnamed.BannerAd
import unnamed.CameraHelper
import unnamed.ColorDimenHelper
import unnamed.ContextCompat2
import unnamed.DialogUtils
import unnamed.DisplayType
import unnamed.ElevationOutlineProvider
import unnamed.GridSpacingDecoration
import unnamed.ImportSource
import unnamed.MediaGridAdapter
import unnamed.MediaGalleryItem as MediaItem
import unnamed.MvpActivity
import unnamed.NativeAdLoader
import unnamed.OperationStatus
import unnamed.ShareHelper
import unnamed.ShareSheet
import unnamed.ShareSheetFragment
import unnamed.SortOrder
import unnamed.animateHide
import unnamed.animateShow
import unnamed.hide
import unnamed.show
import unnamed.subscribeAndForget
import unnamed.subscribeWithScope

/**
 * MVP view for one album, identified by the ALBUM_ID extra; presenter is the GalleryPresenter
 * built in createPresenter.
 */
class GalleryActivity : MvpActivity<GalleryView, GalleryPresenter>(), GalleryView {

    // The views of activity_gallery.
    private val gallery_fab get() = requireViewById<FloatingActionMenu>(R.id.gallery_fab)
    /**
     * Each getter calls requireViewById on every access instead of caching the view, and throws if
     * the id is absent from the inflated layout.
     */
    private val text_view_album_statistics get() = requireViewById<TextView>(R.id.text_view_album_statistics)
    private val gallery_recycler_view get() = requireViewById<RecyclerView>(R.id.gallery_recycler_view)
    private val gallery_header_image get() = requireViewById<ImageView>(R.id.gallery_header_image)
    private val gallery_container get() = requireViewById<CoordinatorLayout>(R.id.gallery_container)
    private val gallery_bottomsheet get() = requireViewById<BottomSheetLayout>(R.id.gallery_bottomsheet)
    private val gallery_action_buttons get() = requireViewById<View>(R.id.gallery_action_buttons)
    private val collapsing_toolbar get() = requireViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
    private val gallery_empty_container get() = requireViewById<View>(R.id.gallery_empty_container)
    private val toolbar get() = requireViewById<Toolbar>(R.id.toolbar)
    private val button_unhide get() = requireViewById<View>(R.id.button_unhide)
    private val button_trash get() = requireViewById<View>(R.id.button_trash)
    private val button_share get() = requireViewById<View>(R.id.button_share)
    private val button_move_to_album get() = requireViewById<View>(R.id.button_move_to_album)
    private val app_bar_layout get() = requireViewById<AppBarLayout>(R.id.app_bar_layout)

    /**
     * Read once from the same extra key that createIntent writes, and passed into the presenter on
     * first access in createPresenter.
     */
    val albumId: String by lazy {
        intent?.extras?.getString("ALBUM_ID") ?: ""
    }

    /**
     * Assigned in onCreate; any override that reaches it earlier throws an uninitialized-property
     * error.
     */
    private lateinit var adapter: MediaGridAdapter
    /**
     * Its spanCount is kept equal to the layout manager's span by setDisplayType.
     */
    private lateinit var decoration: GridSpacingDecoration
    /**
     * Non-null only while selection mode is active; cleared both by restoreNormalMode and by the
     * callback's onDestroyActionMode.
     */
    private var actionMode: ActionMode? = null
    /**
     * Built lazily by updateDownloadProgress and nulled by hideProgressDialog, so each download
     * gets a fresh dialog with its own maximum.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Held so that repeated non-idle operation statuses update one indefinite snackbar instead of
     * stacking new ones.
     */
    private var snackbar: CustomSnackbar? = null
    /**
     * Ad handles are disposed and nulled in onStop; the null checks in showBanner and showNativeAd
     * keep each to a single instance.
     */
    private var bannerAd: BannerAd? = null
    private var loader: NativeAdLoader? = null
    /**
     * Last applied layout; null until the first setDisplayType call, so that call always runs in
     * full.
     */
    private var displayType: DisplayType? = null

    companion object {
        /**
         * Stores album.id under ALBUM_ID, the key that albumId and onCreate read back.
         */
        fun createIntent(context: Context, album: Album): Intent {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra("ALBUM_ID", album.id)
            return intent
        }
    }

    override fun close() = finish()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishes the activity when the launching intent carries no ALBUM_ID extra.
        if (intent?.extras?.getString("ALBUM_ID") == null) {
            finish()
        }
        // Lets the collapsing header image extend under a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Normal-mode colors; restoreNormalMode re-applies the same attributes. When an attribute
        // does not resolve, the ?: 0 fallback uses color 0.
        gallery_header_image.apply {
            setColorFilter(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryNormalScrimOverlay) ?: 0, PorterDuff.Mode.SRC_ATOP)
        }
        collapsing_toolbar.apply {
            setExpandedTitleColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryNormalExpandedTitleTextColor) ?: 0)
        }
        text_view_album_statistics.apply {
            setTextColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryNormalSubtitleTextColor) ?: 0)
        }

        toolbar.apply {
            setupToolbar(this)
            inflateMenu(R.menu.album_rewrite_toolbar_menu)

            // Forwards each known item to the presenter and returns true for every click,
            // including ids it does not match.
            setOnMenuItemClickListener {
                when(it.itemId) {
                    R.id.select_items -> presenter.onSelectItemsClicked()
                    R.id.album_sort -> presenter.onSortClicked()
                    R.id.album_display_type -> presenter.onDisplayTypeClicked()
                    R.id.album_settings -> presenter.onAlbumSettingsClicked()
                }
                true
            }
        }

        // Fades the statistics line as the app bar moves. Example: bottom 300, stats top 100,
        // totalScrollRange 400 gives shift 200 and range 300, so the ratio is 0.67, clamped to
        // 0..1, and alpha is 0.33.
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            val shift = appBarLayout.bottom - text_view_album_statistics.top
            val range = appBarLayout.totalScrollRange - text_view_album_statistics.top
            val alpha = 1 - min(1f, max(0f, shift.toFloat() / range.toFloat()))
            text_view_album_statistics.alpha = alpha
            text_view_album_statistics.postInvalidate()
        })

        // Starts in GRID with the presenter passed in both listener positions; setDisplayType
        // later swaps the layout and the adapter's type.
        adapter = MediaGridAdapter(presenter, false, DisplayType.GRID, presenter)
        gallery_recycler_view.apply {
            setHasFixedSize(true)
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // qualifier selects the activity field.
            adapter = this@GalleryActivity.adapter
        }
        // Span count is not fixed here; setDisplayType overwrites decoration.spanCount whenever
        // the layout changes.
        decoration = GridSpacingDecoration(20, 0)
        gallery_recycler_view.addItemDecoration(decoration)

        // Each bottom action button sends a click to the presenter. A long press shows a toast
        // naming the action and returns true, which consumes the press.
        button_share.apply {
            setOnClickListener { presenter.onShareClicked() }
            setOnLongClickListener {
                Toast.makeText(this@GalleryActivity, R.string.share_to_app, Toast.LENGTH_SHORT).show()
                true
            }
        }

        button_unhide.apply {
            setOnClickListener { presenter.onUnhideClicked() }
            setOnLongClickListener {
                Toast.makeText(this@GalleryActivity, R.string.unhide, Toast.LENGTH_SHORT).show()
                true
            }
        }

        button_move_to_album.apply {
            setOnClickListener { presenter.onMoveClicked() }
            setOnLongClickListener {
                Toast.makeText(this@GalleryActivity, R.string.move_to_album_title, Toast.LENGTH_SHORT).show()
                true
            }
        }

        button_trash.apply {
            setOnClickListener { presenter.onTrashClicked() }
            setOnLongClickListener {
                Toast.makeText(this@GalleryActivity, R.string.delete, Toast.LENGTH_SHORT).show()
                true
            }
        }

        // Must run before hideCameraFab, which looks up the camera button by the id assigned in
        // setupFab.
        setupFab()

        // Stays hidden until showEmptyState reveals it.
        gallery_empty_container.hide()
        gallery_action_buttons.elevation = resources.getDimension(R.dimen.bottom_action_bar_elevation)
        // Elevation plus a custom outline provider give the bottom action bar its shadow offset.
        gallery_action_buttons.outlineProvider = ElevationOutlineProvider(resources.getDimensionPixelSize(R.dimen.bottom_action_bar_shadow_translation))
    }

    /**
     * Dependencies come from the App singletons. Reading albumId here resolves the lazy value for
     * the first time.
     */
    override fun createPresenter(): GalleryPresenter =
        GalleryPresenter(
            albumId,
            App.settings.albumRepository,
            App.settings.importExportController,
            App.settings.mediaObserver,
            App.accountStore.adsManager,
            App.analytics())

    /**
     * Code 2 is the one requestStoragePermission passes to CameraHelper.checkPermissions. Only
     * when every permission is granted does the camera start, with request code 1, which
     * onActivityResult handles. An empty result array counts as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            2 -> {
                if (grantResults.isNotEmpty() && grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED }) {
                    CameraHelper.launchCamera(this, 1)
                } else {
                    CameraHelper.showPermissionDenied(gallery_container)
                }
            }
        }
    }

    /**
     * The media observer sees each result first and, if it claims it, returns before super is
     * called. Otherwise a tree-picker result goes to the import controller, and code 1 imports the
     * captured photo into this album.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val vaultType = App.settings.albumRepository.vaultType2
        val importManager = App.settings.importExportController

        val handledByShareModel = App.settings.mediaObserver.handleActivityResult(requestCode, resultCode)
        if (handledByShareModel) return

        when {
            importManager.isTreePickerRequest(requestCode) -> {
                importManager.onActivityResult(this, requestCode, resultCode, data)
            }
            requestCode == 1 -> {
                val file = CameraHelper.getCapturedFile(this, resultCode)
                file?.let {
                    // Space is checked against the captured file's size. A null file from
                    // getCapturedFile skips both the import and the dialog.
                    if (CameraHelper.hasEnoughSpace(this, it.size)) {
                        // The import Single is subscribed and not observed further, so its outcome
                        // is not reported on this screen.
                        importManager.importItem(ImportSource.CAMERA, it, albumId, vaultType).subscribeAndForget()
                    } else {
                        showNotEnoughSpaceDialog()
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setSelectionEnabled(selected: Boolean) {
        adapter.setSelectionEnabled(selected)
    }

    override fun refreshAdapter() {
        adapter.refresh()
    }

    override fun clearAdapterItems() {
        adapter.clearItems()
    }

    override fun clearAdapterSelection() {
        adapter.clearSelection()
    }

    /**
     * Swaps the empty state for the list and brings the floating menu button back.
     */
    override fun showFiles(files: List<MediaItem>) {
        gallery_empty_container.hide()
        gallery_recycler_view.show()

        adapter.setItems(files)

        gallery_fab.showMenuButton(true)
    }

    override fun showEmptyState() {
        gallery_empty_container.show()
        gallery_recycler_view.hide()

        // Clears the adapter so it holds no stale items behind the empty view.
        adapter.setItems(listOf())
    }

    override fun showAlbumHeader(album: Album) {
        collapsing_toolbar.title = album.getDisplayLabel(this)
        AlbumCoverLoader.load(this, album, gallery_header_image, true)
    }

    /**
     * Each count picks its plural form and is also its own format argument. With photos=1,
     * videos=0 and docs=2, three plural strings are inserted into the statistics template.
     */
    override fun showStatistics(photos: Int, videos: Int, docs: Int) {
        val photosText = ContextCompat2.quantityString(this, R.plurals.photo_statistic, photos, photos)
        val videosText = ContextCompat2.quantityString(this, R.plurals.video_statistic, videos, videos)
        val docsText = ContextCompat2.quantityString(this, R.plurals.doc_statistic, docs, docs)
        text_view_album_statistics.text = ContextCompat2.formatString(this, R.string.gallery_statistics_template_3, photosText, videosText, docsText)
    }

    override fun observeMediaChanges() {
        // Registers this activity for this album's media changes; stopObservingMediaChanges
        // removes the same registration.
        App.settings.mediaObserver.register(this, albumId)
    }

    override fun stopObservingMediaChanges() {
        App.settings.mediaObserver.unregister(this)
    }

    override fun hasStoragePermission(): Boolean = CameraHelper.hasPermissions(this)

    /**
     * Registers request code 1 before launching anything. When checkPermissions returns true the
     * camera opens at once; otherwise the permission answer arrives in onRequestPermissionsResult
     * under code 2.
     */
    override fun requestStoragePermission() {
        expectActivityResult(1)
        if (CameraHelper.checkPermissions(this, 2)) {
            CameraHelper.launchCamera(this, 1)
        }
    }

    override fun hideCameraFab() {
        // Finds the camera menu entry by the id set in setupFab.
        gallery_fab.findViewById<View>(R.id.import_fab_camera).hide()
    }

    override fun showFileUnavailableMessage() {
        // The text depends on whether sync is enabled in the account settings record.
        val res = if (!App.appModule().accounts().manifestV2.settingsRecord.isSyncEnabled) {
            R.string.file_cannot_be_found_description_short
        } else {
            R.string.file_must_be_downloaded_description_short
        }
        showSnackbar(getString(res))
    }

    override fun showUnhideDialog(selectionCount: Int) {
        val message = resources.getQuantityString(R.plurals.unhide_item_content, selectionCount)
        // createConfirmation may return null, and then no dialog appears. The positive button
        // calls the presenter before dismissing.
        AlertDialogHelper.createConfirmation(this, message)?.apply {
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                presenter.onUnhideConfirmed()
                DialogUtils.dismissSafely(this)
            }
            DialogUtils.showSafely(this)
        }
    }

    override fun showTrashDialog(itemCount: Int) {
        // itemCount serves both as the plural selector and as the format argument.
        val message = resources.getQuantityString(R.plurals.move_to_trash_confirmation, itemCount, itemCount)
        AlertDialogHelper.createConfirmation(this, message)?.apply {
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                presenter.onTrashConfirmed()
                DialogUtils.dismissSafely(this)
            }
            DialogUtils.showSafely(this)
        }
    }

    /**
     * Not cancelable, so only the OK button, which has no listener, closes it.
     */
    fun showNotEnoughSpaceDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.import_not_enough_space_title)
                .setMessage(R.string.import_not_enough_space_message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .create()
                .apply { DialogUtils.showSafely(this) }
    }

    override fun shareToApp(appInfo: AppInfo, selectedItems: Collection<MediaFile>) {
        ShareHelper.shareToApp(this, appInfo, albumId, selectedItems)
    }

    override fun shareItems(selectedItems: Collection<MediaFile>) {
        // The share list is built inside a Single bound to lifecycleEvents(), and the sheet is
        // shown with the result. The presenter receives the sheet's choices.
        Single.fromCallable { ShareHelper.buildShareItems(this, selectedItems) }
                .subscribeWithScope(lifecycleEvents(), { shareIntents ->
                    ShareSheet.show(shareIntents, gallery_bottomsheet, presenter)
                })
    }

    override fun showSortDialog(currentSortOrder: SortOrder) {
        val view = layoutInflater.inflate(R.layout.dialog_album_sort_by, null)
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.album_sort_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create()

        // The current order is pre-checked before the listeners are attached, so this check does
        // not trigger a selection. Any other sort order leaves both radios unchecked.
        when (currentSortOrder) {
            SortOrder.BY_IMPORTED_AT -> view.findViewById<RadioButton>(R.id.radio_default_import_sort_order).isChecked = true
            SortOrder.BY_CREATED_ON_DEVICE -> view.findViewById<RadioButton>(R.id.radio_default_capture_sort_order).isChecked = true
            else -> Unit
        }

        // Ignores uncheck events. A checked radio closes the dialog and reports its sort order to
        // the presenter.
        val uncheck = { sortOrder: SortOrder, checked: Boolean ->
            if (checked) {
                DialogUtils.dismissSafely(dialog)
                presenter.onSortOrderSelected(sortOrder)
            }
        }

        view.findViewById<RadioButton>(R.id.radio_default_capture_sort_order).setOnCheckedChangeListener { _, checked ->
            uncheck(SortOrder.BY_CREATED_ON_DEVICE, checked)
        }
        view.findViewById<RadioButton>(R.id.radio_default_import_sort_order).setOnCheckedChangeListener { _, checked ->
            uncheck(SortOrder.BY_IMPORTED_AT, checked)
        }

        DialogUtils.showSafely(dialog)
    }

    override fun showSendDialog(items: Collection<MediaFile>) {
        ShareSheetFragment.newInstance(items.toList()).show(supportFragmentManager, "SafeSendDialogFragment")
    }

    /**
     * Finishing the action mode runs the callback's onDestroyActionMode, which also notifies
     * presenter.onSelectionModeFinished. The block then restores the button bar, floating menu and
     * normal-mode colors, and dismisses any open sheet.
     */
    override fun restoreNormalMode() {
        actionMode?.finish()
        actionMode = null

        gallery_action_buttons.animateHide()

        // The menu is marked as not removed before it is shown again, reversing
        // enterSelectionMode.
        gallery_fab.setRemoved(false)
        gallery_fab.show()
        gallery_fab.showMenuButton(true)

        gallery_header_image.apply {
            setColorFilter(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryNormalScrimOverlay) ?: 0, PorterDuff.Mode.SRC_ATOP)
        }
        collapsing_toolbar.apply {
            setExpandedTitleColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryNormalExpandedTitleTextColor) ?: 0)
            setContentScrimColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.colorPrimary) ?: 0)
        }
        text_view_album_statistics.apply {
            setTextColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryNormalSubtitleTextColor) ?: 0)
        }

        gallery_bottomsheet.dismissSheet()
    }

    override fun enterSelectionMode() {
        // The callback's onDestroyActionMode fires however the mode ends, so the presenter always
        // hears that selection finished.
        actionMode = startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.gallery_action_mode, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = true

            // Only select_all is handled, yet every item click is reported as consumed.
            override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.select_all -> presenter.onSelectAllClicked()
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                actionMode = null
                presenter.onSelectionModeFinished()
            }
        })

        // Swaps the floating menu for the bottom action bar and applies the active-mode scrim and
        // text colors.
        gallery_action_buttons.animateShow()

        gallery_fab.hideMenuButton(true)
        gallery_fab.setRemoved(true)

        gallery_header_image.setColorFilter(ContextCompat2.resolveColor(this, R.attr.ksGalleryActiveScrimOverlay) ?: 0, PorterDuff.Mode.SRC_ATOP)
        collapsing_toolbar.apply {
            setExpandedTitleColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryActiveExpandedTitleTextColor) ?: 0)
            setContentScrimColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryActiveScrimOverlay) ?: 0)
        }
        text_view_album_statistics.apply {
            setTextColor(ContextCompat2.resolveColor(this@GalleryActivity, R.attr.ksGalleryActiveSubtitleTextColor) ?: 0)
        }
    }

    override fun setSelectionCount(count: Int) {
        // Has no effect when no action mode is active.
        actionMode?.title = ContextCompat2.formatString(this, R.string.dcim_images_selected, count)
    }

    override fun showItemsTrashedMessage(count: Int) {
        showSnackbar(ContextCompat2.quantityString(this, R.plurals.items_moved_to_trash, count, count))
    }

    override fun showMovedMessage(count: Int, album: Album) {
        val name = album.getDisplayLabel(this)
        // The count appears twice, as plural selector and as format argument, followed by the
        // album's display label.
        showSnackbar(ContextCompat2.quantityString(this, R.plurals.moved_notification, count, count, name))
    }

    override fun showAlbumPicker(albums: List<Album>) {
        AlbumSheetPresenter.show(gallery_bottomsheet, albums, presenter)
    }

    override fun showAlbumExistsError() {
        showSnackbar(getString(R.string.album_exists))
    }

    override fun hideBottomSheet() {
        gallery_bottomsheet.dismissSheet()
    }

    @SuppressLint("ShowToast")
    fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(gallery_container, message, Snackbar.LENGTH_LONG)

        snackbar.show()
    }

    override fun updateDownloadProgress(max: Int, progress: Int) {
        // The first call fixes the maximum. Example: a call with max 10 and progress 0, then a
        // call with max 10 and progress 3, shows 3 of 10. Later max values are ignored until
        // hideProgressDialog resets the field.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                isIndeterminate = false
                setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(R.string.downloading_full_res)
                setMax(max)
                DialogUtils.showSafely(this)
            }
        }
        progressDialog?.progress = progress
    }

    override fun hideProgressDialog() {
        progressDialog?.let { DialogUtils.dismissSafely(it) }
        progressDialog = null
    }

    override fun onOperationStatusChanged(status: OperationStatus) {
        // IDLE dismisses the status bar. Any other status reuses a visible snackbar or inflates a
        // new indefinite, non-dismissible one.
        if (status == OperationStatus.IDLE) {
            snackbar?.dismiss()
            snackbar = null
        } else {
            if (snackbar?.isShown != true) {
                val view = View.inflate(this, R.layout.view_operations_status, null)
                snackbar = CustomSnackbar.makeSnackbar(gallery_container, view, Snackbar.LENGTH_INDEFINITE).apply {
                    setDismissible(false)
                    this.show()
                }
            }
            // Only IMPORTING and EXPORTING set text; other busy statuses keep whatever text the
            // view already shows.
            snackbar?.let { snackbar ->
                val status = when(status) {
                    OperationStatus.IMPORTING -> R.string.operations_status_importing
                    OperationStatus.EXPORTING -> R.string.operations_status_exporting
                    else -> null
                }
                status?.let {
                    snackbar.content.findViewById<TextView>(R.id.text_operations_status).setText(status)
                }
            }
        }
    }

    /**
     * Adds two menu entries with fixed ids. Each forwards its click to the presenter and then
     * closes the menu with animation.
     */
    fun setupFab() {
        gallery_fab.apply {
            setClosedOnTouchOutside(true)

            addMenuButton(FloatingActionButton(this@GalleryActivity).apply {
                setImageResource(R.drawable.ic_camera_alt_white_24dp)
                setLabelText(getString(R.string.take_photo))
                id = R.id.import_fab_camera
                setOnClickListener {
                    presenter.onTakePhotoClicked()
                    gallery_fab.close(true)
                }
            })

            addMenuButton(FloatingActionButton(this@GalleryActivity).apply {
                setImageResource(R.drawable.ic_photo_white_24dp)
                setLabelText(getString(R.string.add_items_from_gallery))
                id = R.id.import_fab_from_gallery
                setOnClickListener {
                    presenter.onImportFromGalleryClicked()
                    gallery_fab.close(true)
                }
            })
        }
    }

    override fun openMediaViewer(mediaFile: MediaFile) {
        startActivity(MediaViewerActivity.createIntent(this, mediaFile))
    }

    override fun showBanner(type: AdType) {
        // Skipped while finishing or when a banner already exists; onStop clears the field so a
        // later call can create a new one.
        if (!isFinishing && bannerAd == null) {
            bannerAd = App.accountStore.adsManager.createBannerAd(gallery_container, gallery_recycler_view)
        }
    }

    override fun showNativeAd(type: AdType) {
        // Creates, loads and shows one fullscreen ad per loader; onStop disposes it so a later
        // call can load a new one.
        if (loader == null) {
            loader = App.accountStore.adsManager.loadFullscreenAd(type, this)
            loader?.load()
            loader?.show()
        }
    }

    override fun openAlbumSettings(album: Album) {
        startActivity(AlbumSettingsActivity.createIntent(this, album))
    }

    override fun importItems(mediaFiles: List<MediaFile>) {
        // The request code is registered before handing off to the controller, which uses this
        // activity for the result.
        expectActivityResult(3001)
        App.settings.importExportController.exportMedia(this, albumId, mediaFiles)
    }

    /**
     * Ads are released on every stop and the fields are reset, letting showBanner and showNativeAd
     * recreate them.
     */
    override fun onStop() {
        super.onStop()
        bannerAd?.dispose()
        bannerAd = null

        loader?.dispose()
        loader = null
    }

    override fun onPause() {
        // Passes true only when the pause is not a configuration change, not a wait for an
        // activity result, and not internal navigation. The flag is computed before super.onPause.
        presenter.onViewPaused(!isChangingConfigurations && !isAwaitingResult() && !isNavigatingInternally())
        super.onPause()
    }

    override fun getSelectedItems(): Collection<MediaFile> =
        adapter.selectedItems().map { it.mediaFile }

    override fun setDisplayType(displayType: DisplayType) {
        // A repeated type returns early and leaves the layout manager and its scroll state alone.
        if (this.displayType == displayType) return

        this.displayType = displayType

        // The menu icon shows the type that DisplayType.next would switch to.
        toolbar.menu.findItem(R.id.album_display_type)?.let { menuItem ->
            menuItem.setIcon(DisplayType.next(displayType).icon)
        }

        // If columnCount returns 3, GRID uses 3 spans and TILES 2. If it returns 1, TILES computes
        // 0, which coerceAtLeast raises to 1.
        val max = when (displayType) {
            DisplayType.GRID -> ColorDimenHelper.columnCount(this, 115)
            DisplayType.LIST -> 1
            DisplayType.TILES -> ColorDimenHelper.columnCount(this, 115) - 1
        }
        val span = max.coerceAtLeast(1)

        gallery_recycler_view.layoutManager = when (displayType) {
            DisplayType.GRID -> GridLayoutManager(this, span)
            DisplayType.LIST -> LinearLayoutManager(this)
            DisplayType.TILES -> StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL)
        }

        // The decoration and the adapter are updated to the same span and type as the new layout
        // manager.
        decoration.spanCount = span
        adapter.setDisplayType(displayType)
    }

    override fun setSortOrder(sortOrder: SortOrder) {
        adapter.setSortOrder(sortOrder)
    }

    /**
     * Layout resource containing every view id the getters above look up.
     */
    override fun getLayoutId(): Int = R.layout.activity_gallery

}
