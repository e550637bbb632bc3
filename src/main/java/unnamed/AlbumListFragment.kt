/*
 * Shows a grid of albums in a private mode or a shared mode, chosen once from the fragment
 * arguments, and sends taps, long presses and menu actions to a presenter built for that mode. The
 * presenter pushes whole lists through showAlbums or showSharedAlbums, which rebuild the adapter's
 * item list with header items first. It pushes single changes (added, changed, updated, removed)
 * that edit that list in place by position. Hint results come from a subscription started in
 * onCreateView and are kept in hintsItem and currentHint, so a full rebuild can put them back at
 * the top. Sharing tutorials on the floating menu are shown until SharingPrefs records them as
 * dismissed.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.github.clans.fab.Label
import com.galtetor.app.App
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.service.ImportExportService
import com.galtetor.app.sharing.invite.VaultInviteActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * Lists the private or shared albums as a grid, optionally preceded by hint items.
 */
class AlbumListFragment : PresenterHost<AlbumsView, AlbumListPresenter2>(), AlbumsView {

    /**
     * Set in onBindMenu and null until then, so the tutorial and visibility code uses safe calls
     * and does nothing before a menu is bound.
     */
    private var optionsMenu: FloatingActionMenu? = null
    /**
     * Read from the arguments on first access; missing arguments mean private mode. The presenter
     * type, the menu buttons and the analytics events all branch on this value.
     */
    private val isSharedMode: Boolean by lazy { arguments?.getBoolean(ARG_SHARED_ALBUMS) ?: false }
    /**
     * Defaults to true when the argument is absent, unlike the shared flag, which defaults to
     * false.
     */
    private val isHintsEnabled: Boolean by lazy { arguments?.getBoolean(ARG_HAS_HINTS) ?: true }
    /**
     * Clears existing buttons first, so binding the same menu again does not stack duplicate
     * buttons before the mode's buttons are added.
     */
    override fun onBindMenu(menu: FloatingActionMenu) {
        optionsMenu = menu
        menu.removeAllMenuButtons()
        updateFabVisibility()
        if (isSharedMode) {
            setupSharedMenu(menu)
        } else {
            setupLegacyMenu(menu)
        }
    }

    override fun onAlbumMenuClick(view: View, album: Album) {
        albumMenuPresenter.show(view, album, getString(R.string.album_menu_title))
    }

    /**
     * The adapter's items list is what indexOfAlbum, getData and every in-place edit read and
     * change, so positions found there are adapter positions.
     */
    private val adapter = EntryAdapter<Any>()
    /**
     * Replaced in onCreateView by ContextColors.columnCount; items capture the span when they are
     * built, so items made earlier keep the old value.
     */
    private var spanCount = 2
    private var resumed = false
    /**
     * Break-in alert header, kept across rebuilds so addHeaderItems can reinsert it.
     */
    private var hintsItem: AlertCountAdapter? = null
    /**
     * Last hint applied, used both to ignore a repeated result and to rebuild its item on a full
     * refresh.
     */
    private var currentHint: AlbumHint? = null
    /**
     * Assigned in onCreateView; onAlbumMenuClick relies on that having run first.
     */
    private lateinit var albumMenuPresenter: AlbumPopupMenu

    /**
     * setupLegacyMenu and setupSharedMenu cast the presenter to one of these two types and add no
     * buttons if the cast fails, so this choice and the menu choice must agree.
     */
    override fun createPresenter(): AlbumListPresenter2 {
        if (isSharedMode) {
            return SharedAlbumsPresenter()
        } else {
            return AlbumsPresenter2()
        }
    }

    /**
     * Builds the list in order: header items, an optional sharing-education upload card, then
     * either albums or a skeleton placeholder. Example: with hints disabled, the card already
     * dismissed and a null list, items stays empty, so only the skeleton is shown.
     */
    override fun showAlbums(albums: List<Album>?) {
        val items: MutableList<Any> = ArrayList(albums?.size ?: 0)
        addHeaderItems(items)
        val emptyItem = SkeletonGridItem(spanCount)
        var trash: Album? = null
        if (SharingPrefs.shouldShowSharingEdu() && !SharingPrefs.instance.isSharingEduInvitedDismissed) {
            val itemListener: ItemListener = object : ItemListener {
                // Both callbacks mark the card dismissed so later rebuilds skip it, remove it, and
                // fall back to the skeleton if nothing else is left.
                override fun onItemAdded(item: LayoutItem) {
                    SharingPrefs.instance.isSharingEduInvitedDismissed = true
                    adapter.items.remove(item)
                    addEmptyStateIfNeeded(emptyItem)
                }

                override fun onItemRemoved(item: LayoutItem) {
                    SharingPrefs.instance.isSharingEduInvitedDismissed = true
                    adapter.items.remove(item)
                    addEmptyStateIfNeeded(emptyItem)
                    // After removal, highlights the floating button; clicking the highlight
                    // performs a click on the button itself, and each outcome is logged.
                    optionsMenu?.findFloatingActionButton()?.let { fab ->
                        App.appConfig.let { config ->
                            val title = getString(R.string.sharing_invited_tip_title)
                            val desc = getString(R.string.sharing_invited_tip_description)
                            optionsMenu?.showMenuButton(true)
                            Showcase.showFor(
                                privateActivity,
                                ShowcaseBuilder.forView(fab, title, desc)
                                    .cancelable(true),
                                object : Showcase.Listener() {
                                    override fun onTargetCancel(showcase: Showcase?) {
                                        super.onTargetCancel(showcase)
                                        config.track(AnalyticsEvents.sharingEduInvitedTapTargetCancel)
                                    }

                                    override fun onTargetClick(showcase: Showcase?) {
                                        super.onTargetClick(showcase)
                                        fab.performClick()
                                        config.track(AnalyticsEvents.sharingEduInvitedTapTargetClick)
                                    }
                                })
                            config.track(AnalyticsEvents.sharingEduInvitedTapTargetView)
                        }
                    }
                }
            }
            items.add(UploadItem(spanCount, itemListener))
        }
        // The placeholder goes in only when nothing else was added, so a header or the upload card
        // suppresses it even with no albums.
        if (albums.isNullOrEmpty() && items.isEmpty()) {
            items.add(emptyItem)
        } else if (App.requestConfig.getBooleanFlag("trash-conversion", true)) {
            albums?.forEach { album ->
                if (album.builtInType != FolderType.TRASH && album.builtInType != FolderType.SECONDARY_TRASH) {
                    items.add(AlbumViewHolder(album, presenter))
                }
            }
        } else {
            // With the flag off, trash is held back and appended last as an AlbumItem; if several
            // trash folders arrive, only the last one seen is shown.
            albums?.forEach { album ->
                if (album.builtInType != FolderType.TRASH && album.builtInType != FolderType.SECONDARY_TRASH) {
                    items.add(AlbumViewHolder(album, presenter))
                } else {
                    trash = album
                }
            }
            trash?.let { trashAlbum ->
                items.add(AlbumItem(trashAlbum, presenter))
            }
        }
        adapter.items = items
    }

    override fun onEnter() {
        super.onEnter()
        presenter.onSelectionChanged()
        resumed = true
    }

    override fun showNewAlbumDialog(listener: TriFunction<String, EditText, DialogInterface, Unit>) {
        val activity = activity ?: return
        createAndShowSafely(TextInputDialogBuilder(activity)
                .addPositiveButton(R.string.dialog_confirm, listener)
                .setInputHint(R.string.text_input_hint)
                .setTitle(R.string.album_name_title))
    }

    /**
     * Linear scan returning the first position whose icon has both the sortKey and folderId given,
     * or -1. Items that are not Supplier2 are skipped, so headers and placeholders never match.
     */
    private fun indexOfAlbum(manifestId: String, albumId: String): Int {
        adapter.items.forEachIndexed { index, item ->
            val albumItem: Supplier2 = item as? Supplier2 ?: return@forEachIndexed
            if (albumItem.icon.sortKey == manifestId && albumItem.icon.folderId == albumId) {
                return index
            }
        }
        return -1
    }

    /**
     * In shared mode, logs the list view and, until dismissed, shows a tutorial on the floating
     * menu; in private mode, logs the legacy list view instead.
     */
    override fun onExit() {
        if (isSharedMode) {
            val config = App.appConfig
            config.track(AnalyticsEvents.sharingAlbumListView)
            if (SharingPrefs.shouldShowSharingEdu() && !SharingPrefs.instance.isSharingEduExistDismissed) {
                optionsMenu?.let { fab ->
                    fab.showMenuButton(true)
                    // Both tutorial outcomes call this, so the tutorial is recorded as dismissed
                    // whether the user taps it or cancels.
                    fun hide() {
                        SharingPrefs.instance.isSharingEduExistDismissed = true
                    }

                    val privateActivity = privateActivity
                    val title = getString(R.string.sharing_exist_tip_title)
                    val desc = getString(R.string.sharing_exist_tip_description)

                    FabTutorialPresenter.showTutorial(privateActivity, fab, title, desc, {
                        hide()
                        fab.performClick()
                        config.track(AnalyticsEvents.sharingEduExistTapTargetClick)
                    }, {
                        hide()
                        config.track(AnalyticsEvents.sharingEduExistTapTargetCancel)
                    })
                    config.track(AnalyticsEvents.sharingEduExistTapTargetView)
                }
            }
        } else {
            App.appConfig.trackWithMap(
                AnalyticsEvents.viewAlbumList,
                mapOf("source" to "legacy")
            )
        }
    }

    override fun showRatingPrompt(ratingManager: RatingPromptManager) {
        RatingDialogHelper.showRatingDialog(activity ?: return, ratingManager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The debug item is recognised by its title, which must match the text added in
        // onCreateOptionsMenu; the chosen hint is inserted at the top. Every item then still
        // reaches the superclass.
        if (item.title == "DEBUG: Hints") {
            val hintTitles = Tracker.instance.allHints().map { it.title }.toTypedArray()
            val activity = activity ?: return false
            createAndShowSafely(AlertDialog.Builder(activity)
                    .setItems(hintTitles) { _, which ->
                        val item = HintItem(privateActivity,
                                Tracker.instance.allHints()[which], presenter, spanCount)
                        adapter.items.add(0, item)
                    })
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        presenter.loadAlbums()
    }

    /**
     * A label stored on the button under TagIds.menuButton gets the same listener, so tapping the
     * label acts like tapping the button.
     */
    private fun bindMenuButton(menuButton: FloatingActionButton, listener: View.OnClickListener) {
        menuButton.setOnClickListener(listener)
        val overlay = menuButton.getTag(TagIds.menuButton) as Label?
        overlay?.setOnClickListener(listener)
    }

    private fun createHintItem(albumHint: AlbumHint): HintItem {
        return HintItem(privateActivity, albumHint, presenter, spanCount)
    }

    private fun applyHintsResult(hintsResult: AlbumHintsResult) {
        // An existing alert header is updated and redrawn in place; otherwise a new one is
        // created. It is inserted only when the list already has items, otherwise it waits in
        // hintsItem for the next rebuild.
        if (hintsResult.breakInAlertCount > 0) {
            var updated = false
            hintsItem?.let { currentHeaderItem ->
                currentHeaderItem.setAlertCount(hintsResult.breakInAlertCount)
                adapter.refreshItem(currentHeaderItem)
                updated = true
            }
            if (!updated) {
                hintsItem = AlertCountAdapter(privateActivity, presenter,
                        hintsResult.breakInAlertCount, spanCount).apply {
                    if (adapter.itemCount > 0) {
                        adapter.items.add(0, this)
                    }
                }
            }
        }
        // Only a new, non-null hint is applied; receiving the same hint again changes nothing.
        if (hintsResult.hint != currentHint && hintsResult.hint != null) {
            currentHint = hintsResult.hint

            hintsResult.hint?.let { hint ->
                if (hint.isSharedOnly) {
                    val container = view as ViewGroup
                    container.addView(hint.createView(privateActivity, container,
                            presenter))
                } else {
                    adapter.items.add(0, createHintItem(hint))
                    // Scrolls to the top so the hint just inserted at position 0 is visible.
                    requireView().findRecyclerView().layoutManager?.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Builds one labelled menu button; the filter colour -1 is the colour int 0xFFFFFFFF, opaque
     * white. Each button runs its action and then closes the menu with animation.
     */
    private fun addMenuItem(menu: FloatingActionMenu, @IdRes id: Int, @DrawableRes icon: Int, @StringRes text: Int,
                            onClickListener: () -> Unit) {
        val context = menu.context
        val button = ExcludedFabMarker(context).also {
            it.id = id
            it.setImageResource(icon)
            it.setColorFilter(-1)
            it.labelText = context.getString(text)
        }
        menu.addMenuButton(button)
        bindMenuButton(button, View.OnClickListener {
            onClickListener()
            menu.close(true)
        })
    }

    /**
     * Adds the placeholder only to an empty list, so it never sits beside real items.
     */
    private fun addEmptyStateIfNeeded(emptyState: LayoutItem) {
        if (adapter.itemCount > 0) return

        adapter.items.add(emptyState)
    }

    /**
     * Inserts before a trailing AlbumItem so that item stays last, otherwise at the end. Example:
     * with [A, B, Trash] the new row goes to index 2. An album whose folderId is already shown is
     * not added again.
     */
    override fun onAlbumAdded(album: SharedAlbum) {
        var newIndex = adapter.itemCount
        if (adapter.itemCount > 0 && adapter.items[adapter.itemCount - 1] is AlbumItem) {
            newIndex = adapter.itemCount - 1
        }
        val newItem = AlbumPreviewHolder(album, presenter)
        // don't add it if we already have it
        if (adapter.items.firstOrNull {
                    it is AlbumPreviewHolder && (it.icon.folderId == newItem.icon.folderId)
                } == null) {
            adapter.items.add(newIndex, AlbumPreviewHolder(album, presenter))
        }
        if (adapter.items.isEmpty()) {
            return
        } else {
            // If the list holds anything besides shared previews, the learn-more placeholder is
            // removed.
            val isSharedAlbums = adapter.items.all { it is AlbumPreviewHolder }
            if (!isSharedAlbums) {
                adapter.items.removeAll { it is LearnMoreItem }
            }
        }
    }

    /**
     * Shows the menu button when the first item is fully visible, meaning the list is at its top;
     * this method never hides it.
     */
    private fun updateFabVisibility() {
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.albumRecyclerView)
        val layoutManager = recyclerView?.layoutManager as? GridLayoutManager ?: return

        // Update FAB visibility
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            optionsMenu?.showMenuButton(true)
        }
    }

    /**
     * Hint headers appear only when hints are enabled. The hint row is built fresh each time, and
     * shared-only hints are skipped because they live as views on the root instead.
     */
    private fun addHeaderItems(items: MutableList<Any>) {
        if (isHintsEnabled) {
            hintsItem?.let { current ->
                items.add(current)
            }
            currentHint?.let { current ->
                if (!current.isSharedOnly) {
                    items.add(createHintItem(current))
                }
            }
        }
    }

    private fun setupLegacyMenu(menu: FloatingActionMenu) {
        val presenter = presenter as? AlbumsPresenter2 ?: return
        addMenuItem(menu, ViewIds.fabNewAlbum, DrawableIds.icNewAlbum, R.string.fab_new_album) { presenter.showAlbumNameDialog() }
        addMenuItem(menu, ViewIds.fabGallery, DrawableIds.icGallery, R.string.fab_gallery) { presenter.openGallery() }
        addMenuItem(menu, ViewIds.fabCamera, DrawableIds.icCamera, R.string.fab_camera) { presenter.openCamera() }
    }

    override fun showMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun showMessageResource(@StringRes message: Int) {
        showMessage(getString(message))
    }

    /**
     * Albums are collected from both row kinds in list order; every other item is dropped.
     */
    override fun getData(): List<Album> =
            adapter.items.mapNotNull { item -> ((item as? AlbumViewHolder)?.icon ?: (item as? AlbumPreviewHolder)?.icon) }

    /**
     * The positive button opens an invite for the first stored vault name and does nothing if
     * there is none.
     */
    override fun showConfirmDialog() {
        val activity = activity ?: return
        createAndShowSafely(AlertDialog.Builder(activity)
                .setTitle(R.string.vault_invite_title)
                .setMessage(R.string.vault_invite_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.vault_invite_confirm) { _, _ ->
                    val name = SharingPrefs.getVaultNames().firstOrNull() ?: return@setPositiveButton
                    val intent = VaultInviteActivity
                            .createIntent(activity, name)
                    startActivity(intent)
                })
    }

    /**
     * Redraws the matching row; an unknown album is ignored.
     */
    override fun onAlbumChanged(manifestId: String, albumId: String) {
        val index = indexOfAlbum(manifestId, albumId)
        if (index >= 0) {
            adapter.notifyItemChanged(index)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (DebugFlags.isDebugMenuEnabled()) {
            menu.add(0, 0, 99, "DEBUG: Hints")
        }
    }

    /**
     * The hint stream runs on the io scheduler and is delivered on the main thread, so
     * applyHintsResult may touch the adapter; lifecycleProvider.bind() ties it to the fragment.
     * spanCount is set before any item or layout manager uses it.
     */
    @SuppressLint("CheckResult")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.albumList, container, false)
        spanCount = ContextColors.columnCount(requireContext(), 175)
        if (isHintsEnabled) {
            Tracker.instance.observeHints(privateActivity,
                    if (isSharedMode) AlbumHint.Location.SHARED else AlbumHint.Location.PRIVATE,
                    App.accountStore.getUserId())
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(lifecycleProvider.bind())
                    .subscribeBy { hintsResult -> applyHintsResult(hintsResult) }
        }

        adapter.setLongClickListener(presenter)
        adapter.setClickListener(true, presenter)
        val recyclerView = view.findRecyclerView()
        val layoutManager = GridLayoutManager(activity, spanCount)
        // The adapter's span lookup lets each item decide how many columns it fills, so headers
        // can span a whole row.
        layoutManager.spanSizeLookup = adapter.spanSizeLookup
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                updateFabVisibility()
            }
        })
        // In shared mode the menu's leave action removes the row locally through
        // removeSharedAlbum.
        albumMenuPresenter = if (isSharedMode) {
            VaultAlbumMenu(privateActivity, { manifestId -> removeSharedAlbum(manifestId) })
        } else {
            AlbumMenuHandler(privateActivity, this, view)
        }
        // Starts with a skeleton so the grid is not blank before the first load arrives.
        addEmptyStateIfNeeded(SkeletonGridItem(spanCount))
        setHasOptionsMenu(true)
        return view
    }

    override fun onResume() {
        super.onResume()
        // onStart loads albums and onResume refreshes them, so both run on a normal start.
        presenter.refresh()
    }

    override fun addAlbumItem(album: Album) {
        // Same trailing-AlbumItem rule as onAlbumAdded, but with no duplicate check.
        var newIndex = adapter.itemCount
        if (adapter.itemCount > 0 && adapter.items[adapter.itemCount - 1] is AlbumItem) {
            newIndex = adapter.itemCount - 1
        }
        adapter.items.add(newIndex, AlbumViewHolder(album, presenter))
    }

    /**
     * Clears whichever stored hint matches, by equality or by title, so rebuilds do not restore
     * it. It then removes the first matching HintItem from the list. Shared-only hints are ignored
     * here.
     */
    override fun onHintRemoved(hint: AlbumHint) {
        if (!hint.isSharedOnly) {
            val currentHint = currentHint
            if (currentHint != null && (hint == currentHint || hint.title == currentHint.title)) {
                this.currentHint = null
            } else {
                hintsItem?.let { item ->
                    if (hint == item.albumHint) {
                        hintsItem = null
                    }
                }
            }
            val hintIndex = adapter.items.indexOfFirst { it is HintItem && (it.albumHint == hint || it.albumHint.title == hint.title) }
            if (hintIndex >= 0) {
                adapter.items.removeAt(hintIndex)
            }
        }
    }

    private fun setupSharedMenu(menu: FloatingActionMenu) {
        val presenter = presenter as? SharedAlbumsPresenter ?: return
        addMenuItem(menu, ViewIds.fabJoinVault, DrawableIds.icJoinVault, R.string.fab_join_vault) { presenter.showJoinVault() }
        addMenuItem(menu, ViewIds.fabCreateVault, DrawableIds.icCreateVault, R.string.fab_create_vault) { presenter.showCreateVault() }
    }

    override fun onAlbumUpdated(manifestId: String, model: SharedAlbum) {
        // Only shared preview rows are updated: the model is replaced and then that row is
        // redrawn.
        val index = indexOfAlbum(manifestId, model.album.folderId)
        if (index >= 0) {
            val item = adapter.items[index] as? AlbumPreviewHolder
            item?.let {
                item.model = model
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun onImportExport() {
        val activity = activity ?: return
        ImportExportService.startProcessing(activity)
    }

    @SuppressLint("InflateParams")
    override fun showSharedAlbums(albums: List<SharedAlbum>?) {
        // toSet drops repeated previews as defined by AlbumPreviewHolder equality and keeps the
        // first-seen order. The learn-more placeholder opens an explanatory dialog and logs the
        // tap.
        val items: MutableList<Any> = ArrayList(albums?.size ?: 0)
        addHeaderItems(items)
        val emptyItem = LearnMoreItem(spanCount) {
            createAndShowSafely(AlertDialog.Builder(privateActivity)
                    .setView(privateActivity.inflateLayout(LayoutIds.sharedAlbumsLearnMore, null))
                    .setCancelable(true))
            App.appConfig.track(AnalyticsEvents.sharingAlbumListLearnMore)
        }

        if (albums.isNullOrEmpty() && items.isEmpty()) {
            items.add(emptyItem)
        } else {
            albums?.map { AlbumPreviewHolder(it, presenter) }?.let { items.addAll(it.toSet()) }
        }
        adapter.items = items
    }


    override fun onAlbumRemoved(manifestId: String, albumId: String) {
        val index = indexOfAlbum(manifestId, albumId)
        if (index >= 0) {
            adapter.items.removeAt(index)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun showAlbumPasswordDialog(listener: TriFunction<String, EditText, DialogInterface, Unit>) {
        val activity = activity ?: return
        createAndShowSafely(TextInputDialogBuilder(activity)
                .makePassword()
                .addPositiveButton(R.string.dialog_password_confirm, listener)
                .setInputHint(R.string.text_input_hint)
                .setTitle(R.string.album_password_title)
                .setMessage(R.string.album_password_message))
    }

    override fun openGallery(manifestId: String, albumId: String) {
        // Only private mode logs the gallery opening; both modes then start the gallery for the
        // album.
        if (!isSharedMode) {
            App.appConfig.trackWithPairs(AnalyticsEvents.galleryOpen, "album id" to albumId, "source" to "legacy")
        }
        val nextIntent = requireActivity().let { GalleryActivity.createIntent(it, manifestId, albumId) }
        startActivity(nextIntent)
    }

    private fun removeSharedAlbum(manifestId: String) {
        App.appConfig.track(AnalyticsEvents.sharingAlbumListLeave)
        // Matches the first preview whose album sortKey equals manifestId; only that one row is
        // removed.
        val index = adapter.items.indexOfFirst { it is AlbumPreviewHolder && it.model.album.sortKey == manifestId }
        if (index >= 0) {
            adapter.items.removeAt(index)
        }
    }

    companion object {
        private const val ARG_SHARED_ALBUMS = "ARG_SHARED_ALBUMS"
        private const val ARG_HAS_HINTS = "ARG_HAS_HINTS"

        /**
         * Stores both flags in the arguments, where the lazy properties above read them on first
         * use.
         */
        fun newInstance(sharedAlbums: Boolean, hasHints: Boolean): AlbumListFragment = AlbumListFragment().also { fragment ->
            fragment.arguments = Bundle().also { args ->
                args.putBoolean(ARG_SHARED_ALBUMS, sharedAlbums)
                args.putBoolean(ARG_HAS_HINTS, hasHints)
            }
        }
    }
}
