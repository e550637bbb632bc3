/*
 * Shows a swipeable pager of media items and hands every user action to a presenter, which calls
 * back through the view interface to update titles, controls, dialogs, bottom sheets and
 * snackbars. The file id and album id arrive as intent extras built by createIntent and are read
 * lazily, so createPresenter receives them. onCreate sets up the toolbar, GIF controls, pager,
 * bottom buttons and slideshow handler before calling presenter.onViewCreated, because later
 * callbacks such as setFiles and startSlideshow use them. The slideshow is a runnable that reposts
 * itself every 3000 ms until stopSlideshow removes it. Presenter state is merged into the
 * activity's saved-state bundle.
 */
package com.galtetor.app.rewrite.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import com.flipboard.bottomsheet.BottomSheetLayout
import com.getkeepsafe.morpheus.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.app.rewrite.media.player.VideoPlayerActivity
import com.galtetor.core.rewrite.media.model.MediaFile
import com.safedk.android.utils.Logger
import io.reactivex.Single
import java.util.Locale
import unnamed.Album2 as Album
import unnamed.getDisplayLabel
import unnamed.AlbumSheetPresenter
import unnamed.AlertDialogHelper
import unnamed.AppInfo
import unnamed.ContextCompat2
import unnamed.DialogUtils
import unnamed.FileViewerItem
import unnamed.GifPage
import unnamed.MediaViewerPagerAdapter
import unnamed.MediaViewerView
import unnamed.MvpActivity
import unnamed.RxUtils
import unnamed.ShareSheetFragment
import unnamed.ShareHelper
import unnamed.ShareSheet
import unnamed.ViewerItem
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.fadeOutAndGone
import unnamed.hide
import unnamed.isVisible
import unnamed.setVisible

class MediaViewerActivity : MvpActivity<MediaViewerView, MediaViewerPresenter>(), MediaViewerView {
    /**
     * Falls back to an empty string when the intent, its extras or the key is missing; evaluated
     * once on first access and then cached.
     */
    private val fileId: String by lazy { intent?.extras?.getString(FILE_ID) ?: "" }
    private val albumId: String by lazy { intent?.extras?.getString(ALBUM_ID) ?: "" }

    private lateinit var adapter: MediaViewerPagerAdapter
    private lateinit var gifControls: View
    private lateinit var slideshowHandler: Handler
    private lateinit var slideshowRunnable: Runnable
    /**
     * Item under the pager, set by onPageSelected and setFiles and read by getCurrentMediaFile;
     * stays null until one of those runs.
     */
    private var currentFile: ViewerItem? = null
    /**
     * Gate that lets onPageScrolling fire once per swipe; re-armed whenever the pager rests
     * exactly on a page.
     */
    private var pageSettled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.media_viewer_toolbar)
        toolbar.inflateMenu(R.menu.media_viewer_menu)
        setupToolbar(toolbar)
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemClick)

        // The toolbar is passed only to supply layout params; attachToRoot is false and the view
        // is then added to the container, starting hidden until setGifControlsVisible(true).
        gifControls = layoutInflater
                .inflate(R.layout.view_gif_controls, toolbar, false)
        findViewById<FrameLayout>(R.id.gif_controls_container)
                .addView(gifControls)
        gifControls.hide()

        gifControls.findViewById<ImageButton>(R.id.previous).setOnClickListener { onGifPreviousClick(it) }
        gifControls.findViewById<ImageButton>(R.id.next).setOnClickListener { onGifNextClick(it) }

        adapter = MediaViewerPagerAdapter(this, presenter, App.analytics())

        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The adapter may have no item at this position; the presenter is told only about
                // a non-null item, but currentFile is overwritten either way, so it can become
                // null.
                val item = (pager.adapter as MediaViewerPagerAdapter).getViewerItem(position)
                if (item != null) {
                    presenter.onPageSelected(position, item)
                }
                currentFile = item
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // An offset of exactly 0 means the pager is at rest on a page, which allows the
                // next swipe to be reported.
                if (positionOffset == 0F) {
                    pageSettled = true
                }

                // Reports a swipe to the presenter only once until the pager settles again
                if (positionOffset > 0.1F && positionOffset < 0.9F && pageSettled) {
                    pageSettled = false

                    // The first value passed is the page showing more than half the screen. For
                    // position 2 and offset 0.7, left is 3 and right is 2; for offset 0.3, left is
                    // 2 and right is 3. Only offsets strictly between 0.1 and 0.9 reach here.
                    val left = if (positionOffset > 0.5F) position + 1 else position
                    val right = if (positionOffset > 0.5F) position else position + 1

                    val leftIsVideo = adapter.isVideo(left)
                    val rightIsVideo = adapter.isVideo(right)
                    presenter.onPageScrolling(leftIsVideo, rightIsVideo)
                }
            }
        })

        findViewById<ImageButton>(R.id.share).setOnClickListener { onShareClick(it) }
        findViewById<ImageButton>(R.id.share).setOnLongClickListener { onShareLongClick(it) }

        findViewById<ImageButton>(R.id.unhide).setOnClickListener { onUnhideClick(it) }
        findViewById<ImageButton>(R.id.unhide).setOnLongClickListener { onUnhideLongClick(it) }

        findViewById<ImageButton>(R.id.albums).setOnClickListener { onMoveToAlbumClick(it) }
        findViewById<ImageButton>(R.id.albums).setOnLongClickListener { onMoveToAlbumLongClick(it) }

        findViewById<ImageButton>(R.id.media_viewer_rotate).setOnClickListener { onRotateClick(it) }
        findViewById<ImageButton>(R.id.media_viewer_rotate).setOnLongClickListener { onRotateLongClick(it) }

        findViewById<ImageButton>(R.id.delete).setOnClickListener { onDeleteClick(it) }
        findViewById<ImageButton>(R.id.delete).setOnLongClickListener { onDeleteLongClick(it) }

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so showNextPage runs there.
        slideshowHandler = Handler()
        slideshowRunnable = Runnable { showNextPage() }

        presenter.onViewCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val importExportController = App.settings.importExportController

        // Only request codes the import/export controller claims are passed to it; super still
        // receives every result.
        if (importExportController.isTreePickerRequest(requestCode)) {
            importExportController
                    .onActivityResult(this,
                            requestCode,
                            resultCode,
                            data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter whether the activity is being torn down only to be recreated for a
        // configuration change.
        presenter.onDestroy(isChangingConfigurations)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's bundle is merged after super has written its own state; a key present in
        // both keeps the presenter's value.
        outState.putAll(presenter.saveState())
    }

    override fun setGifSpeed(speed: Float) {
        val speedText = gifControls.findViewById<TextView>(R.id.speed)
        // Locale.US keeps a dot as decimal separator regardless of device locale, e.g. 1.5 becomes
        // "1.500x".
        speedText.text = String.format(Locale.US, "%.3fx", speed)
    }

    override fun setGifPageOffset(position: Int, offset: Float) {
        // Only a GifPage accepts an offset; any other page type or a null page is ignored.
        val item = adapter.getPage(position)
        when (item) {
            is GifPage -> item.setOffset(offset)
        }
    }

    override fun setGifControlsVisible(visible: Boolean) {
        if (visible) {
            // Fading in only when hidden avoids restarting the animation on repeated calls; the
            // fade-out path runs on every call.
            if (!gifControls.isVisible) {
                gifControls.fadeIn(100)
            }
        } else {
            gifControls.fadeOutAndGone(100)
        }
    }

    //region Presenter Callbacks
    override fun openVideoPlayer(mediaFile: MediaFile) {
        startActivitySafely(VideoPlayerActivity.createIntent(this, mediaFile))
    }

    override fun close() {
        finish()
    }

    override fun showSponsoredTitle() {
        findViewById<Toolbar>(R.id.media_viewer_toolbar).title = getString(R.string.sponsored)
    }

    override fun updateTitle(currentItem: Int, total: Int) {
        // The presenter's index is zero-based, so item 0 of 12 is shown as 1 of 12.
        findViewById<Toolbar>(R.id.media_viewer_toolbar).title =
                getString(R.string.image_view_img_count, currentItem + 1, total)
    }

    /**
     * The first advance happens 3000 ms after this call; showNextPage then reschedules itself.
     */
    override fun startSlideshow() {
        Toast.makeText(this,
                R.string.slideshow_start,
                Toast.LENGTH_SHORT).show()
        slideshowHandler.postDelayed(
                slideshowRunnable,
                3000
        )
    }

    override fun getCurrentMediaFile(): MediaFile? {
        val fileViewerItem = currentFile
        // Only a FileViewerItem carries a media file; any other item kind, or no current item,
        // yields null.
        return when (fileViewerItem) {
            is FileViewerItem -> fileViewerItem.item?.mediaFile
            else -> null
        }
    }

    override fun setFiles(files: List<ViewerItem>, position: Int) {
        // position must be a valid index into files, or this lookup throws before the adapter is
        // updated.
        currentFile = files[position]
        adapter.setItems(files)
        val pager = findViewById<ViewPager2>(R.id.pager)
        // Jumps without animation, and only when the pager is not already on the requested
        // position.
        if (pager.currentItem != position) {
            pager.setCurrentItem(position, false)
        }
    }

    override fun reloadAllPages() {
        adapter.reloadPages()
    }

    override fun refreshPages() {
        adapter.refreshPages()
    }

    override fun setRotateVisible(visible: Boolean) {
        findViewById<ImageButton>(R.id.media_viewer_rotate).setVisible(visible)
    }

    override fun setSpaceSaverVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.media_viewer_space_saver_icon).setVisible(visible)
    }

    override fun setLivePhotoBadgeVisible(visible: Boolean) {
        val livePhotoBadge = findViewById<LinearLayout>(R.id.media_viewer_live_photo_badge)
        if (visible) {
            livePhotoBadge.fadeIn(100)
        } else {
            livePhotoBadge.fadeOut(100)
        }
    }

    override fun setBottomControlsVisible(visible: Boolean) {
        val bottomControls = findViewById<LinearLayout>(R.id.bottom_controls)
        if (visible) {
            // Showing slides the bar back to its resting place in 250 ms; hiding slides it down by
            // its own height in 150 ms, which is 0 if it has not been laid out yet.
            bottomControls.animate()
                    .setDuration(250)
                    .translationY(0f)
        } else {
            bottomControls.animate()
                    .setDuration(150)
                    .translationY(bottomControls.height.toFloat())
        }
    }

    override fun requestDecrypt(mediaFile: MediaFile) {
        // DECRYPT_ID is registered before the export is started.
        expectActivityResult(DECRYPT_ID)
        App.settings.importExportController
                .exportMedia(this,
                        albumId,
                        listOf(mediaFile))
    }

    override fun showMoveToTrashConfirmation() {
        // Quantity 1 selects the singular wording and also fills its single format argument with
        // 1.
        val message = resources.getQuantityString(R.plurals.move_to_trash_confirmation, 1, 1)
        val dialog = AlertDialogHelper.createConfirmDialog(this, message)

        // The helper may return null, in which case no dialog is shown and nothing is confirmed.
        if (dialog != null) {
            // The positive button is routed to onTrashConfirmClick, which notifies the presenter
            // and then dismisses the dialog itself.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { v ->
                onTrashConfirmClick(dialog, v)
            }

            DialogUtils.showSafely(dialog)
        }
    }

    override fun showItemsTrashed(numItems: Int) {
        val message = ContextCompat2.getQuantityString(this,
                R.plurals.items_moved_to_trash,
                numItems,
                numItems)
        showSnackbar(message)
    }

    override fun showUnhideConfirmation() {
        // Singular wording with no format arguments, unlike the trash message above.
        val message = resources.getQuantityString(R.plurals.unhide_item_content, 1)
        val dialog = AlertDialogHelper.createConfirmDialog(this, message)

        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { v ->
                onUnhideConfirmClick(dialog, v)
            }

            DialogUtils.showSafely(dialog)
        }
    }

    override fun showMoveToAlbumSheet(albums: List<Album>) {
        AlbumSheetPresenter.show(findViewById<BottomSheetLayout>(R.id.media_viewer_bottomsheet), albums, presenter)
    }

    override fun showMovedNotification(count: Int, album: Album) {
        val albumName = album.getDisplayLabel(this)
        val message = ContextCompat2.getQuantityString(this, R.plurals.moved_notification, count, count, albumName)
        showSnackbar(message)
    }

    override fun showAlbumExistsError() {
        showSnackbar(getString(R.string.album_exists))
    }

    override fun shareWithApp(appInfo: AppInfo, mediaFile: MediaFile) {
        ShareHelper.shareToApp(this,
                appInfo,
                albumId,
                listOf(mediaFile))
    }

    override fun showShareSheet(mediaFile: MediaFile) {
        // fromCallable defers querying the share targets until subscription, and bindToLifecycle
        // ties that subscription to this activity's lifecycle before the sheet is shown with the
        // result.
        val buildSheet = Single.fromCallable<List<AppInfo>> { buildShareItems(mediaFile) }
        RxUtils.subscribeSafely(buildSheet.compose(bindToLifecycle<List<AppInfo>>())) {
            ShareSheet.show(it, findViewById<BottomSheetLayout>(R.id.media_viewer_bottomsheet), presenter)
        }
    }

    override fun dismissBottomSheet() {
        findViewById<BottomSheetLayout>(R.id.media_viewer_bottomsheet).dismissSheet()
    }

    override fun showSafeSendDialog(mediaFile: MediaFile) {
        ShareSheetFragment.newInstance(listOf(mediaFile))
                .show(supportFragmentManager, "SafeSendDialogFragment")
    }

    override fun showFileUnavailableError() {
        // With sync turned off the file is reported as not found; with sync on the user is told it
        // must be downloaded first.
        val errorMessage = getString(if (!App.services().accountManager().manifestV2.settingsRecord.isSyncEnabled) {
            R.string.file_cannot_be_found_description_short
        } else {
            R.string.file_must_be_downloaded_description_short
        })
        showSnackbar(errorMessage)
    }

    override fun stopSlideshow() {
        Toast.makeText(this, R.string.slideshow_stop, Toast.LENGTH_SHORT).show()
        // Removing pending posts of the runnable breaks the self-rescheduling chain started in
        // startSlideshow.
        slideshowHandler.removeCallbacks(slideshowRunnable)
    }

    override fun showControls() {
        findViewById<AppBarLayout>(R.id.app_bar_layout).animate()
                .setDuration(250)
                .translationY(0f)
        findViewById<LinearLayout>(R.id.bottom_controls).animate()
                .setDuration(250)
                .translationY(0f)
    }

    /**
     * Slides the app bar up and the bottom controls down by their own heights over 500 ms;
     * showControls returns both to zero translation over 250 ms.
     */
    override fun hideControls() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        appBarLayout.animate()
                .setDuration(500)
                .translationY(-appBarLayout.height.toFloat())
        val bottomControls = findViewById<LinearLayout>(R.id.bottom_controls)
        bottomControls.animate()
                .setDuration(500)
                .translationY(bottomControls.height.toFloat())
    }

    override fun createPresenter(): MediaViewerPresenter {
        // Reading albumId and fileId here is what triggers their lazy lookup from the intent.
        return MediaViewerPresenter(
                albumId,
                fileId,
                App.settings.albumRepository,
                App.accountStore.mediaStorage,
                App.analytics()
        )
    }
//endregion

    //region UI Callbacks
    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        // Returns true for every item, so menu clicks other than slideshow are consumed without
        // any action.
        if (item.itemId == R.id.slideshow) presenter.onSlideshowClicked()
        return true
    }

    private fun onShareClick(view: View) {
        presenter.onShareClicked()
    }

    /**
     * Each long-click handler shows a toast naming its button's action and returns true so the
     * long press is consumed.
     */
    private fun onShareLongClick(view: View): Boolean {
        Toast.makeText(this, R.string.share_to_app, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun onUnhideClick(view: View) {
        presenter.onUnhideClicked()
    }

    private fun onUnhideLongClick(view: View): Boolean {
        Toast.makeText(this, R.string.unhide, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun onMoveToAlbumClick(view: View) {
        presenter.onMoveToAlbumClicked()
    }

    private fun onMoveToAlbumLongClick(view: View): Boolean {
        Toast.makeText(this, R.string.move_to_album_title, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun onRotateClick(view: View) {
        presenter.onRotateClicked()
    }

    private fun onRotateLongClick(view: View): Boolean {
        Toast.makeText(this, R.string.document_crop_page_toolbar_rotate, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun onDeleteClick(view: View) {
        presenter.onDeleteClicked()
    }

    private fun onDeleteLongClick(view: View): Boolean {
        Toast.makeText(this, com.radaee.viewlib.R.string.delete, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * The presenter is notified before the dialog is dismissed.
     */
    private fun onTrashConfirmClick(dialog: AlertDialog, view: View) {
        presenter.onTrashConfirmed()
        DialogUtils.dismissSafely(dialog)
    }

    private fun onUnhideConfirmClick(dialog: AlertDialog, view: View) {
        presenter.onUnhideConfirmed()
        DialogUtils.dismissSafely(dialog)
    }

    private fun onGifPreviousClick(view: View) {
        presenter.onGifPreviousClicked()
    }

    private fun onGifNextClick(view: View) {
        presenter.onGifNextClicked()
    }
//endregion

    @SuppressLint("ShowToast")
    private fun showSnackbar(text: String) {
        // The coordinator layout is the anchor view, so the snackbar is placed inside it.
        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.media_viewer_coordinator), text, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    private fun startActivitySafely(intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lrw3;->startActivity(Landroid/content/Intent;)V")
        // A null intent is ignored rather than started.
        if (intent == null) return
        startActivity(intent)
    }

    private fun showNextPage() {
        val pager = findViewById<ViewPager2>(R.id.pager)
        val currentPosition = pager.currentItem
        val nextPosition = currentPosition + 1
        // Wraps to the first page after the last: with 5 items and the pager on 4, next is 5,
        // which exceeds 4, so the pager animates back to 0.
        if (nextPosition <= adapter.itemCount - 1) {
            pager.setCurrentItem(nextPosition, true)
        } else {
            pager.setCurrentItem(0, true)
        }

        // Reposting here keeps the slideshow advancing every 3000 ms until stopSlideshow removes
        // the callback.
        slideshowHandler.postDelayed(
                slideshowRunnable,
                3000
        )
    }

    private fun buildShareItems(mediaFile: MediaFile): List<AppInfo> {
        return ShareHelper.buildShareItems(this, listOf(mediaFile))
    }

    override fun getLayoutId(): Int = R.layout.activity_media_viewer

    companion object {
        /**
         * Only the file id and album id are passed; the presenter receives them and loads the
         * items from its repositories.
         */
        fun createIntent(context: Context, file: MediaFile): Intent {
            return Intent(context, MediaViewerActivity::class.java)
                    .putExtra(FILE_ID, file.id)
                    .putExtra(ALBUM_ID, file.albumId)
        }

        /**
         * Request code passed to expectActivityResult before exporting a file.
         */
        private const val DECRYPT_ID = 3001
        private const val FILE_ID = "FILE_ID"
        private const val ALBUM_ID = "ALBUM_ID"
    }
}
