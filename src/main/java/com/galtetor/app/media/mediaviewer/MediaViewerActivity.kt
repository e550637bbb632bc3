/*
 * Shows a list of media groups in a swipeable pager, one group of DownloadTask per page, and uses
 * the first task of the current group as the "current media". MediaViewerPresenter pushes data in
 * through setData and the other MediaScreenView callbacks, and this activity sends button, menu
 * and sheet actions back to it. Each page change goes through pageChangeListener, which updates
 * the toolbar header, the action buttons and the comment badge fed by commentsPresenter. The
 * presenter view and the page listener are attached in onResume and detached in onPause. A vault
 * chosen in CreateVaultActivity is held in pendingVaultSelection and applied on the next non-null
 * setData.
 */
package com.galtetor.app.media.mediaviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager

import com.galtetor.app.App
import com.galtetor.app.base.view.ViewerActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.sharing.createvault.CreateVaultActivity

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.text.DateFormat
import java.util.Date

import unnamed.isAdMedia
import unnamed.AlbumPickerSheet
import unnamed.AlbumSelectionListener
import unnamed.AlertDialogs
import unnamed.Album
import unnamed.AnalyticsEvents
import unnamed.AppBrand
import unnamed.AppInfo3
import unnamed.CommentsSheet
import unnamed.DensityUtils
import unnamed.DownloadTask
import unnamed.DrawableIds
import unnamed.FolderType
import unnamed.IdenticonDrawable
import unnamed.ImportExportQueue
import unnamed.Logger2
import unnamed.ManifestId
import unnamed.MediaComments
import unnamed.MediaPagerAdapter2
import unnamed.MediaScreenView
import unnamed.MediaViewerPresenter
import unnamed.MenuIds
import unnamed.MigrationState
import unnamed.ResourceIds
import unnamed.SchedulerProvider
import unnamed.SharedAlbum
import unnamed.SharingPrefs
import unnamed.ThemeResources
import unnamed.TransferProgressTracker
import unnamed.UnreadBadgeDrawable
import unnamed.ViewIds
import unnamed.activityArgument
import unnamed.setMargins

class MediaViewerActivity : ViewerActivity(), MediaScreenView, AlbumSelectionListener {
    /**
     * Read from the ARG_MANIFEST_ID extra; isVaultAlbum compares it with ManifestId.FAKE.
     */
    private val manifestId by activityArgument<String>(ARG_MANIFEST_ID)

    private lateinit var adapter: MediaPagerAdapter2
    /**
     * Null when the pager position has no group or an empty group; reading it before onCreate
     * assigns the lateinit adapter throws.
     */
    val currentMedia: DownloadTask?
        get() = getMediaAt(adapter.currentPosition)
    private lateinit var spaceSaverIcon: ImageView
    /**
     * Computed once in onCreate; when false, every page takes the plain-title branch of
     * onPageSelected2.
     */
    private var commentsEnabled: Boolean = false
    /**
     * Auto-open request for comments; it only takes effect when commentsEnabled, and it is cleared
     * after the first automatic opening.
     */
    private var openCommentsPending: Boolean = false
    private var markCommentsSeen: Boolean = false
    private var commentsMenuItem: MenuItem? = null
    private var commentsIcon: UnreadBadgeDrawable? = null
    /**
     * Holds at most one comment-count subscription; it is disposed before each new page subscribes
     * and when an ad page is shown.
     */
    private var commentCountDisposable: Disposable? = null
    /**
     * Vault id and media ids returned by CreateVaultActivity; the next setData with a non-null
     * list consumes it and sets it back to null.
     */
    private var pendingVaultSelection: Pair<String, Array<String>>? = null
    /**
     * Lets only one countNotReady call happen per drag; it is reset when the offset reaches 0 or
     * the scroll state goes idle.
     */
    private var pageSettled = true
    /**
     * Filled in onCreate from the "request_code" extra.
     */
    private var requestCode = NO_REQUEST_CODE

    /**
     * Short date in the default locale, used for the "created on" toolbar text.
     */
    private val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

    // Guards adapter updates in setData.
    private val mediaLock = Object()

    companion object {
        // Matched in onActivityResult to pick out the CreateVaultActivity result.
        private const val REQUEST_ADD_VAULT = 0x40
        private const val NO_REQUEST_CODE = -1

        private const val ARG_MANIFEST_ID = "MANIFEST_ID"
        private const val ARG_ALBUM = "album"
        private const val ARG_MEDIA = "media-id"
        private const val ARG_COMMENTS_OPEN = "open-comments"
        private const val ARG_COMMENTS_SEEN = "mark-comments-seen"

        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the task stack and drops the
        // activities above it; the comment flags are not set here, so their defaults apply.
        fun createIntent(
            context: Context,
            manifestId: String,
            albumId: String,
            mediaId: String
        ): Intent =
            Intent(context, MediaViewerActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(ARG_MANIFEST_ID, manifestId)
                putExtra(ARG_ALBUM, albumId)
                putExtra(ARG_MEDIA, mediaId)
            }
    }

    /**
     * The first access is in onCreate through restoreSwipeCounts, so the manifest id, album and
     * media arguments must already be in the intent.
     */
    val presenter: MediaViewerPresenter by lazy { createPresenter() }
    val commentsPresenter: MediaComments by lazy { createCommentsPresenter() }
    /**
     * Built only when showStatus first runs.
     */
    private val statusBar: TransferProgressTracker by lazy { createStatusBar() }

    /**
     * Index passed to setInitialIndex; comments open automatically once that page is shown.
     */
    private var pendingCommentPosition = -1

    /**
     * Registered only between onResume and onPause, so swipes made while paused send no callbacks.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            i: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // An offset of 0 means the pager rests exactly on page i.
            if (positionOffset == 0f) {
                // complete swipe so reset to true
                pageSettled = true
            }
            // Acts only on the first callback of a drag that falls between 0.1 and 0.9, and only
            // after the previous swipe has settled.
            if (positionOffset > 0.1f && positionOffset < 0.9f && pageSettled) {
                // intermediate swiping on page in progress
                pageSettled = false
                // With i = 3: at offset 0.7, idx = 3 and other = 4; at offset 0.3, idx = 4 and
                // other = 3.
                val idx = if (positionOffset > 0.5f) i else i + 1
                val other = if (positionOffset > 0.5f) i + 1 else i
                presenter.countNotReady(adapter.isVideoPlaying(other), adapter.isVideoPlaying(idx))
            }
        }

        // Updates the toolbar first, then hides the bottom bar and the comment container on ad
        // pages.
        override fun onPageSelected(position: Int) {
            val group = adapter.getGroup(position)
            onPageSelected2(position)
            if (group != null && !group.isEmpty() &&
                    isAdMedia(group[0])) {
                bottomBar.visibility = View.GONE
                bottomContainer.visibility = View.GONE
            } else {
                // For non-ad pages only the bar is shown here; updateIdenticon decides whether
                // bottomContainer is visible.
                bottomBar.visibility = View.VISIBLE
            }
            // Hidden only when the group holds more than one task and its first task is cancelled;
            // a single cancelled task stays visible.
            val itemVisibility = if (group == null || group.size <= 1 || !group[0].isCancelled) View.VISIBLE else View.GONE
            shareButton.visibility = itemVisibility
            exportButton.visibility = itemVisibility
            rotateButton.visibility = itemVisibility
        }

        // An idle state also resets the gate, for swipes that settle without an offset-0 callback.
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                pageSettled = true
            }
        }
    }

    /**
     * Uses the same manifest and album arguments as the presenter.
     */
    private fun createCommentsPresenter() =
            MediaComments(getArgument(ARG_MANIFEST_ID), getArgument(ARG_ALBUM))

    private fun createStatusBar(): TransferProgressTracker = TransferProgressTracker(coordinator)

    /**
     * True for the ManifestId.FAKE manifest; showShareOptions then offers no album list.
     */
    private val isVaultAlbum: Boolean
        get() = ManifestId.FAKE.id == manifestId

    /**
     * While status is true, swiping is turned off.
     */
    override fun setLoading(status: Boolean) {
        viewPager.setInteractionEnabled(status.not())
    }

    private fun onViewableOptionClick(v: View) {
        val view = adapter.currentMediaView ?: return
        presenter.increaseGifSpeed(view)
    }

    override fun onCreate(savedInstance: Bundle?) {
        // Called before super.onCreate so the window is edge-to-edge before the content is set up.
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        presenter.restoreSwipeCounts(savedInstance)
        requestCode = intent.getIntExtra("request_code", NO_REQUEST_CODE)

        shareButton.setOnClickListener { onShareClick(it) }
        moveButton.setOnClickListener { onMoveClick(it) }
        deleteButton.setOnClickListener { onDeleteClick(it) }
        exportButton.setOnClickListener { onExportClick(it) }
        rotateButton.setOnClickListener { onRotateClick(it) }

        // Must come before anything that reads currentMedia or getMediaAt.
        adapter = MediaPagerAdapter2(this)
        viewPager.setAdapter(adapter)

        // Comments need shared-album support in the brand and a manifest id that is not a key in
        // ManifestId.all.
        commentsEnabled = AppBrand.brand.hasSharedAlbums() && !ManifestId.all.containsKey(getArgument<String>(ARG_MANIFEST_ID))
        presenter.bindActionButtons(shareButton, exportButton, moveButton, deleteButton)
        adapter.setListener(presenter)
        openCommentsPending = commentsEnabled && getArgumentOrDefault(ARG_COMMENTS_OPEN, false)!!
        markCommentsSeen = getArgumentOrDefault(ARG_COMMENTS_SEEN, true)!!

        toolbar.inflateMenu(MenuIds.media_viewer)
        toolbar.setOnMenuItemClickListener { onMenuItemClick(it) }
        // The comments menu item is only shown when enabled; its icon becomes the badge drawable
        // that updateIdenticon later binds to media.
        if (commentsEnabled) {
            commentsMenuItem = toolbar.menu.findItem(ViewIds.action_comments)
            commentsMenuItem!!.isVisible = true
            commentsIcon = UnreadBadgeDrawable(this)
            commentsMenuItem!!.icon = commentsIcon
        }
        // Added to the end of the toolbar and kept hidden until setRefreshing(true).
        spaceSaverIcon = ImageView(this)
        spaceSaverIcon.setImageResource(DrawableIds.ic_space_saver)
        spaceSaverIcon.visibility = View.GONE
        spaceSaverIcon.alpha = 0.7f
        spaceSaverIcon.setPadding(DensityUtils.dpToPx(this, 8), 0, 0, 0)
        toolbar.addView(spaceSaverIcon)

        customFirstButton.setOnClickListener(this::onInfoViewClick)
        customSecondButton.setOnClickListener { v -> onViewableOptionClick(v) }
        bottomContainer.setOnClickListener { v -> onCommentsClick(v) }
        // Routes bottom-sheet insets through onApplyInsets.
        ViewCompat.setOnApplyWindowInsetsListener(bottomSheet) { _, insets -> onApplyInsets(insets) }
    }

    private fun onCommentsClick(v: View) {
        showComments(adapter.currentPosition, commentsPresenter)
    }

    /**
     * Turns system-bar and display-cutout insets into top and bottom sheet margins; returning
     * CONSUMED stops child views from receiving the insets again.
     */
    private fun onApplyInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        val type = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        val padding = insets.getInsets(type)
        bottomSheet.setMargins(top = padding.top, bottom = padding.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    private fun onShareClick(v: View) {
        val currentMedia = currentMedia ?: return
        presenter.toggleFavorite(currentMedia)
    }

    private fun onMoveClick(v: View) {
        presenter.restoreMedia(currentMedia ?: return)
    }

    private fun onDeleteClick(v: View) {
        val currentMedia = currentMedia ?: return
        presenter.deleteMedia(currentMedia)
    }

    private fun onExportClick(v: View) {
        val currentMedia = currentMedia ?: return
        presenter.saveMediaToDevice(currentMedia)
    }

    /**
     * Does nothing unless both the current task and its view exist.
     */
    private fun onRotateClick(v: View) {
        val currentMedia = currentMedia
        val mediaView = adapter.currentMediaView
        if (currentMedia != null && mediaView != null) {
            presenter.rotateMediaView(currentMedia, mediaView)
        }
    }

    /**
     * Returns true only for the two handled ids, so other menu items go on to default handling.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean =
            when (item.itemId) {
                ViewIds.action_auto_play -> {
                    presenter.toggleAutoPlay()
                    true
                }
                ViewIds.action_comments -> {
                    showComments(adapter.currentPosition, commentsPresenter)
                    true
                }
                else -> false
            }

    /**
     * Picks which media to reopen after recreation, skipping ad pages. With count 5 and an ad at
     * pos 4, it uses group 3; an ad at pos 2 uses group 3.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val pos = viewPager.currentItem
        var group = adapter.getGroup(pos)
        if (group != null && group.isNotEmpty() && isAdMedia(group[0]) && adapter.count > 1) {
            group = if (pos == adapter.count - 1) adapter.getGroup(pos - 1) else adapter.getGroup(pos + 1)
        }
        // Falls back to the original ARG_MEDIA extra when no group is available.
        val latest = if (group != null && group.size > 0) group[0].tag
                else getArgumentOrDefault(ARG_MEDIA, null)
        // Written into the activity's intent extras, not into outState.
        latest?.let { intent.putExtra(ARG_MEDIA, it) }
        outState.putAll(presenter.saveSwipeCounts())
        super.onSaveInstanceState(outState)
    }

    private fun onInfoViewClick(v: View) {
        val view = adapter.currentMediaView ?: return
        presenter.decreaseGifSpeed(view)
    }

    override fun onResume() {
        super.onResume()
        viewPager.addOnPageChangeListener(pageChangeListener)
        // The presenter gets its view only while the activity is resumed.
        presenter.attachView(this)
    }

    override fun onPause() {
        // The presenter is released before super.onPause, with flags saying whether this is a
        // configuration change or a finish.
        presenter.releaseView(isChangingConfigurations, isFinishing)
        super.onPause()
        viewPager.removeOnPageChangeListener(pageChangeListener)
    }

    override fun onDestroy() {
        // Reported before super.onDestroy; the flag separates configuration changes from real
        // exits.
        presenter.reportSessionAnalytics(isChangingConfigurations)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes an open bottom sheet first and leaves the activity only when none is
        // showing.
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet()
        } else {
            super.onBackPressed()
        }
    }

    private fun createPresenter(): MediaViewerPresenter = MediaViewerPresenter(this,
        manifestId,
                getArgument(ARG_ALBUM),
                getArgument(ARG_MEDIA))

    override fun setData(media: List<List<DownloadTask>>?) {
        // The lock keeps setting groups, refreshing the page and applying the pending selection
        // together as one step.
        synchronized(mediaLock) {
            // A null list empties the pager.
            adapter.setGroups(media ?: emptyList())
            showPage(viewPager.currentItem)
            restorePendingSelection(media)
        }
    }

    /**
     * Only the first task of each group is checked against the stored ids. Ids [a, c] with groups
     * [[a], [b], [c, d]] give {a, c}, which are moved into the vault's MAIN folder.
     */
    private fun restorePendingSelection(media: List<List<DownloadTask>>?) {
        if (media == null) {
            return
        }
        pendingVaultSelection?.let {
            val (vaultId, mediaIds) = it
            // Cleared before the move, so a selection is applied only once.
            pendingVaultSelection = null
            val downloadTasks = HashSet<DownloadTask>().apply {
                media.forEach {
                    it.firstOrNull()
                            ?.takeIf { mediaIds.contains(it.tag) }
                            ?.apply { add(this) }
                }
            }
            presenter.moveMediaSetToAlbum(downloadTasks, vaultId, FolderType.MAIN.id)
        }
    }

    /**
     * setData keeps the same index, so no page-selected callback fires on its own; calling it
     * directly refreshes the header and buttons.
     */
    override fun showPage(index: Int) {
        super.showPage(index)
        // Refresh the header and buttons when the page is already the current one.
        if (viewPager.currentItem == index) {
            pageChangeListener.onPageSelected(index)
        }
    }

    override fun setSelectionEnabled(enabled: Boolean) {
        setButtonEnabled(enabled, shareButton)
        setButtonEnabled(enabled, moveButton)
        setButtonEnabled(enabled, deleteButton)
        setButtonEnabled(enabled, exportButton)
        setButtonEnabled(enabled, rotateButton)
    }

    private fun setButtonEnabled(enabled: Boolean, button: ImageButton) {
        button.isEnabled = enabled
        // Disabled buttons stay visible but are dimmed to 0.26 alpha.
        button.alpha = if (enabled) 1.0f else 0.26f
    }

    /**
     * Removes and returns the group that matches itemId, or returns null if there is none;
     * removing the last group finishes the activity.
     */
    override fun getItemsFor(itemId: String): List<DownloadTask>? {
        val index = adapter.findGroupPosition(itemId)
        if (index < 0) {
            return null
        }
        val removeGroup = adapter.removeGroup(index)
        if (adapter.count <= 0) {
            finish()
        }
        return removeGroup
    }

    override fun setRefreshing(status: Boolean) {
        // Shows the space-saver toolbar icon while status is true.
        spaceSaverIcon.visibility = if (status) View.VISIBLE else View.GONE
    }

    /**
     * Empty or missing groups clear the toolbar. Non-ad pages with comments enabled get member and
     * date details, and every other case gets the adapter's page title.
     */
    override fun onPageSelected2(position: Int) {
        val group = adapter.getGroup(position)
        if (group == null || group.isEmpty()) {
            toolbar.title = ""
            toolbar.subtitle = ""
            toolbar.logo = null
        } else {
            val downloadTask = group[0]
            val isAdmedia = isAdMedia(downloadTask)
            if (commentsEnabled && !isAdmedia) {
                commentsMenuItem?.run { if (!isVisible) isVisible = true }
                val comment = downloadTask.errorMessage
                // size is read as seconds and turned into milliseconds; 90 becomes 90000.
                val timeStamp = dateFormat.format(Date(1000L * downloadTask.size))
                val creationDate = getString(ResourceIds.created_on_date, timeStamp)
                // An empty errorMessage shows only the date; otherwise errorMessage is the member
                // key used for the name lookup and the identicon, with "?" when no name is stored.
                if (TextUtils.isEmpty(comment)) {
                    toolbar.logo = null
                    toolbar.title = creationDate
                    toolbar.subtitle = null
                } else {
                    val name = SharingPrefs.getVaultMemberName(comment!!)
                    val displayName = if (TextUtils.isEmpty(name)) "?" else name
                    val identicon = IdenticonDrawable.create(this, comment)
                    identicon.setBorderColor(Color.DKGRAY)
                    identicon.setBorderWidth(DensityUtils.dpToPx(this, 2))
                    toolbar.setContentInsetStartWithNavigation(DensityUtils.dpToPx(this, 10))
                    toolbar.logo = identicon
                    toolbar.title = displayName
                    toolbar.setTitleTextAppearance(this, ThemeResources.ViewerTitle)
                    toolbar.subtitle = creationDate
                    toolbar.setSubtitleTextAppearance(this, ThemeResources.ViewerSubtitle)
                }
                // Disposes the old subscription, binds the badge at once, then subscribes on a
                // background scheduler and delivers on the main thread, tied to the lifecycle.
                // Completion rebinds the badge, and errors are only logged.
                commentCountDisposable?.dispose()
                updateIdenticon(downloadTask)
                commentCountDisposable = commentsPresenter.observeComments(downloadTask)
                        .compose(bindToLifecycle())
                        .subscribeOn(SchedulerProvider.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            Logger2.ErrorLogger.error(it, "Error updating comment count")
                        }, onComplete = {
                            updateIdenticon(downloadTask)
                        })

                // Opens comments once, for the page index given to setInitialIndex.
                if (pendingCommentPosition == position && commentsEnabled && openCommentsPending) {
                    showComments(position, commentsPresenter)
                    openCommentsPending = false
                }
            } else {
                // Ad pages show the adapter's title without comment details.
                toolbar.title = adapter.getPageTitle(position)
                // Ad pages with comments enabled also lose the logo, the subtitle and the menu
                // item, and stop counting comments.
                if (commentsEnabled && isAdmedia) {
                    toolbar.logo = null
                    toolbar.subtitle = null
                    commentsMenuItem?.isVisible = false
                    commentCountDisposable?.dispose()
                }
            }
        }
    }

    override fun showError() {
        val intent = MainActivity.newIntent(this)
        // Assigning flags replaces any existing flags with CLEAR_TOP alone.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Binds the comments badge to the media and shows its last segment in the header,
     * or hides the header when there is nothing to show.
     */
    fun updateIdenticon(media: DownloadTask) {
        // commentsIcon is only created when comments are enabled, so otherwise this does nothing.
        val commentsIcon = this.commentsIcon ?: return
        commentsIcon.bindMedia(media)
        val segments = media.segments
        // The container is hidden when there are no segments or the badge is not highlighted.
        if (segments.isEmpty() || !commentsIcon.highlighted) {
            bottomContainer.visibility = View.GONE
            return
        }

        // last segment
        val recentSegment = segments[segments.size - 1]

        // fill the header
        bottomContainer.visibility = View.VISIBLE
        // The header is created once over bottomContainer and reused after that.
        val viewerHeader = header ?: ViewerActivity.ViewerHeader(bottomContainer).also { header = it }
        recentSegment.bindTo(viewerHeader.identicon, viewerHeader.subtitleView, viewerHeader.nameView, viewerHeader.detailView)
    }

    override fun showStatus(status: ImportExportQueue.QueueStatus) {
        statusBar.onStatus(status)
    }

    override fun dismissDialog() {
        // Stops auto-scroll and hides the controls; clearSelection does the reverse.
        viewPager.stopAutoScroll()
        hideControls()
        Toast.makeText(this, ResourceIds.dialog_dismissed, Toast.LENGTH_SHORT).show()
    }

    override fun clearSelection() {
        showControls()
        viewPager.startAutoScroll()
        Toast.makeText(this, ResourceIds.selection_cleared, Toast.LENGTH_SHORT).show()
    }

    override fun showImageDialog() {
        AlertDialogs.showImageDialog(this)
    }

    /**
     * Stores the index so onPageSelected2 can auto-open comments, then calls MediaScreenView's own
     * implementation directly.
     */
    override fun setInitialIndex(pendingComment: Int) {
        pendingCommentPosition = pendingComment
        super<MediaScreenView>.setInitialIndex(pendingCommentPosition)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful REQUEST_ADD_VAULT result with data is handled here; other results go
        // to super.
        if (requestCode == REQUEST_ADD_VAULT && resultCode == Activity.RESULT_OK && data != null) {
            data.let {
                val vaultId = it.getStringExtra("RESULT_VAULT_ID")
                val mediaIds = it.getStringArrayExtra("RESULT_MEDIA_IDS")

                // The selection waits until the next setData, and nothing happens if either extra
                // is missing.
                if (vaultId != null && mediaIds != null) {
                    pendingVaultSelection = Pair(vaultId, mediaIds)
                    App.appConfig.trackWithProperties(AnalyticsEvents.shareToAlbum, "created" to true)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Captures currentMedia when the sheet opens, so the callbacks act on that task even after a
     * later swipe.
     */
    override fun showShareOptions(
        selectedMedia: Collection<DownloadTask>,
        sharedAlbums: List<SharedAlbum>,
        safeSendAvailable: Boolean,
        isBasicUser: Boolean
    ) {
        val currentMedia = currentMedia ?: return
        val accountRecord = App.accountStore.accountManifests.manifestV2
        val migrationState = App.settings.cleanupManager.currentClientStatus()
        val profileCap = accountRecord.profileRecord.rewriteStatus2
        val profileRecordCap = accountRecord.profileRecord.actualRewriteStatus2
        val isPrepared = migrationState.isAtLeast(MigrationState.PREPARED)

        val shouldRewrite = profileCap.isRewrite || profileRecordCap.isRewrite
        // The album list is withheld for the vault album, when either rewrite status is set, or
        // when migration is at least PREPARED.
        val shouldDisableShareFlow = isVaultAlbum || shouldRewrite || isPrepared

        val albums = if (shouldDisableShareFlow) null else sharedAlbums

        AlbumPickerSheet.showShareSheet(bottomSheet, selectedMedia, albums, isBasicUser, safeSendAvailable,
                { onCreateVaultRequested() },
                { onMediaCopy(currentMedia) },
                { app -> onAppSelected(currentMedia, app) },
                { album -> onAlbumChosen(currentMedia, album) })
    }

    override fun showMoveTargets(targetAlbums: List<Album>) {
        val currentMedia = currentMedia ?: return
        // Passes this activity as listener, so album choices arrive in onAlbumSelected.
        AlbumPickerSheet.showAlbumPicker(bottomSheet, targetAlbums, { v -> onTargetAlbumChosen(currentMedia, v) }, this)
    }

    override fun refreshScreen() {
        val mediaView = adapter.currentMediaView
        val currentMedia = currentMedia
        if (mediaView != null && currentMedia != null) {
            // Rebinds the view and refreshes info only when both the view and the task exist.
            mediaView.setViewableMedia(currentMedia)
            presenter.updateMediaInfo(currentMedia)
        }
    }

    override fun onAlbumSelected(album: Album) {
        val currentMedia = currentMedia ?: return
        presenter.copyMediaToAlbum(currentMedia,
            album.folderId, album.displayName(this))
    }

    /**
     * The result comes back in onActivityResult under REQUEST_ADD_VAULT.
     */
    private fun onCreateVaultRequested() {
        val intent = CreateVaultActivity.createIntent(this,
            CreateVaultActivity.VaultAction.CREATE, null, null)
        startActivityForResult(intent, REQUEST_ADD_VAULT)
    }

    /**
     * Null for an index with no group or an empty group.
     */
    fun getMediaAt(index: Int): DownloadTask? =
            adapter.getGroup(index)?.getOrNull(0)

    private fun onMediaCopy(currentMedia: DownloadTask) {
        presenter.trashMedia(currentMedia)
    }

    private fun onAppSelected(currentMedia: DownloadTask, app: AppInfo3) {
        presenter.shareWithApp(app, currentMedia)
    }

    private fun onAlbumChosen(currentMedia: DownloadTask, album: Album) {
        presenter.moveMediaToAlbum(currentMedia, album.sortKey, album.folderId)
        // Tracked with created false, while onActivityResult tracks a new vault with created true.
        App.appConfig.trackWithProperties(AnalyticsEvents.shareToAlbum, "created" to false)
    }

    private fun onTargetAlbumChosen(currentMedia: DownloadTask, view: View) {
        presenter.restoreMedia(currentMedia)
    }

    /**
     * Does nothing when the index has no media; controls are shown first, and when the sheet
     * closes the badge is rebound to that media.
     */
    fun showComments(index: Int, commentsPresenter: MediaComments) {
        val media = getMediaAt(index) ?: return
        // ensure we're not hiding controls.
        if (!controlsVisible) {
            showControls()
        }
        CommentsSheet.showCommentsSheet(this, commentsPresenter, media, markCommentsSeen)?.apply {
            App.appConfig.track(AnalyticsEvents.sharingCommentExpand)
            setOnDismissListener { updateIdenticon(media) }
        }
    }

}
