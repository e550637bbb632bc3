/*
 * Shows a device's photos and videos in a grid so the user can pick items to import into an album,
 * and acts as the view half of a presenter pair. PvGalleryImportPresenter is built with the target
 * album id from the fragment arguments and drives this class through the ImportView callbacks,
 * while clicks, layout completion and resume events are passed back to it. onCreateView must run
 * before most callbacks, because they use the lateinit view binding and adapters. Two animations,
 * the storage banner slide and the album list drop-down, keep their own state on the views.
 */
package com.galtetor.app.rewrite.redesign.imports.gallery

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import com.safedk.android.utils.Logger
import unnamed.AlertDialogBuilder
import unnamed.BasePresenterFragment
import unnamed.DimenResources2
import unnamed.DrawableIds
import unnamed.FragmentPvGalleryImportBinding
import unnamed.GridSpacingItemDecoration2
import unnamed.ImportAlbum
import unnamed.ImportAlbumsAdapter
import unnamed.ImportItemsAdapter
import unnamed.ImportView
import unnamed.MediaStoreItemRepository
import unnamed.PvGalleryImportItem
import unnamed.PvGalleryImportPresenter
import unnamed.ResourceIds
import unnamed.ThemeResources
import unnamed.fadeIn
import unnamed.fadeOutAndGone
import unnamed.createAndShowSafely
import unnamed.hide
import unnamed.isUpsideDownCake
import unnamed.isVisible
import unnamed.setVisible
import unnamed.setVisibleOrGone
import unnamed.show

class PvGalleryImportFragment : BasePresenterFragment<ImportView, PvGalleryImportPresenter>(), ImportView {

    /**
     * Selection mode swaps the back arrow for a close icon and shows the select-all toggle instead
     * of the album picker; leaving it restores the default title, because updateSelectedCount
     * writes a count into it.
     */
    override fun setSelectionMode(isInSelectionMode: Boolean) {
        if (isInSelectionMode) {
            viewBinding.toolbar.setNavigationIcon(DrawableIds.navigationCloseIcon)
        } else {
            viewBinding.toolbar.setNavigationIcon(DrawableIds.navigationBackIcon)
            viewBinding.toolbar.title = getString(ResourceIds.galleryImportTitle)
        }
        viewBinding.buttonToggleSelectAll.setVisible(isInSelectionMode)
        viewBinding.albumSelection.setVisible(!isInSelectionMode)
    }

    /**
     * The fragment's own permissions object and the lazily read targetAlbumId are handed over
     * here, so the arguments must already be set when the presenter is created, as newInstance
     * ensures.
     */
    override fun createPresenter(): PvGalleryImportPresenter = App.run {
        PvGalleryImportPresenter(
                MediaStoreItemRepository(instance),
                settings.importExportController,
                settings.albumRepository,
                appConfig,
                this@PvGalleryImportFragment.permissions,
                targetAlbumId
        )
    }

    override fun setLoadingVisible(isVisible: Boolean) {
        viewBinding.emptyGalleryContainer.setVisible(isVisible)
    }

    override fun setAlbumName(albumName: String) {
        // Three reserved album identifiers are shown as localized names, and any other name is
        // shown as it is.
        viewBinding.albumTitle.text = when (albumName) {
            "special-album-photos" -> getString(ResourceIds.albumNamePhotos)
            "special-album-videos" -> getString(ResourceIds.albumNameVideos)
            "special-album-gallery" -> getString(ResourceIds.albumNameGallery)
            else -> albumName
        }
    }

    /**
     * The message text is refreshed on every call, but the slide only runs when the requested
     * visibility differs from the current one, so repeated calls with the same flag do not restart
     * the animation.
     */
    override fun setStorageWarningVisible(isVisible: Boolean, requiredStorageBytes: Long) {
        viewBinding.storageText.text = getString(ResourceIds.insufficientStorageMessage, FileUtils.formatFileSize(requiredStorageBytes))
        if (viewBinding.insufficientStorageInfoContainer.isVisible != isVisible) {
            val slideOutDistance = resources.getDimensionPixelSize(DimenResources2.storageInfoSlideDistance).toFloat()
            if (isVisible) {
                // Any running slide is cancelled first so two animators never fight over
                // translationY; the container is shown before the content slides up from
                // slideOutDistance to 0 over 150 ms.
                storageAnimator?.cancel()
                viewBinding.insufficientStorageInfoContainer.show()
                viewBinding.storageContent.translationY = slideOutDistance
                storageAnimator = viewBinding.storageContent.animate().translationY(0f).setDuration(150)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) = Unit
                            override fun onAnimationEnd(animation: Animator) {
                                storageAnimator = null
                            }

                            override fun onAnimationCancel(animation: Animator) = Unit
                            override fun onAnimationStart(animation: Animator) = Unit
                        })
                        .also { it.start() }
            } else {
                storageAnimator?.cancel()
                // Hiding slides the content down by the same distance and only then hides the
                // container.
                storageAnimator = viewBinding.storageContent.animate().translationY(slideOutDistance).setDuration(150)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) = Unit
                            override fun onAnimationCancel(animation: Animator) = Unit
                            override fun onAnimationStart(animation: Animator) = Unit
                            override fun onAnimationEnd(animation: Animator) {
                                viewBinding.insufficientStorageInfoContainer.hide()
                                // Translation is reset after hiding so the view is not left offset
                                // while it is gone.
                                viewBinding.storageContent.translationY = 0f
                                storageAnimator = null
                            }
                        })
                        .also { it.start() }
            }
        }
    }

    override fun setEmptyViewVisible(isVisible: Boolean) {
        // The album list drops in from one full screen height above its resting place, or slides
        // back up by that height; for example, on a 2000 px tall display it animates between -2000
        // and 0 over 250 ms.
        val screenHeight = requireContext().resources.displayMetrics.heightPixels
        if (isVisible) {
            viewBinding.albumsRecycler.run {
                translationY = -1f * screenHeight
                show()
                animate()
                        .translationY(0f)
                        .setDuration(250)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                viewBinding.albumsRecycler.translationY = 0f
                                // On finish the position is forced to 0 and the list is shown
                                // again, so it rests exactly in place.
                                viewBinding.albumsRecycler.show()
                            }
                        })
                        .start()
            }
        } else {
            viewBinding.albumsRecycler.run {
                translationY = 0f
                animate().translationY(-1f * screenHeight)
                        .setDuration(250)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The list is hidden only once it has fully left the screen.
                                viewBinding.albumsRecycler.hide()
                            }
                        })
                        .start()
            }
        }
    }

    /**
     * Returns true when a back press was used to leave selection mode. The isInitialized check
     * covers a back press that arrives before onCreateView has built the adapter.
     */
    fun handleBackPressed(): Boolean {
        return if (this::importAdapter.isInitialized && importAdapter.isInSelectionMode) {
            importAdapter.clearSelection()
            true
        } else {
            false
        }
    }

    override fun setListVisible(isVisible: Boolean) {
        viewBinding.addToVaultContainer.setVisibleOrGone(isVisible)
    }

    override fun showItems(items: List<PvGalleryImportItem?>) {
        importAdapter.setItems(items)
        // Scrolling is posted 50 ms later so it runs after the new items are laid out; otherwise
        // the grid could keep its old offset.
        viewBinding.importItemsRecycler.postDelayed({ viewBinding.importItemsRecycler.scrollToPosition(0) }, 50)
    }

    override fun showEmptyState() {
        // The dialog is themed through a wrapper, and only the positive button calls back to the
        // presenter to confirm the discard; cancel just closes the dialog.
        ContextThemeWrapper(context, ThemeResources.dialogTheme).let {
            AlertDialogBuilder(it)
                    .withTitle(ResourceIds.confirmDialogTitle)
                    .withMessage(ResourceIds.confirmDialogMessage)
                    .setNegativeButton(ResourceIds.cancel, null)
                    .setPositiveButton(ResourceIds.confirm) { _, _ -> presenter.onDiscardConfirmed() }
                    .createAndShowSafely()
        }
    }

    override fun hideProgress() {
        // The launcher exists only on the same API level check as in onCreateView, so on older
        // versions this call does nothing. On newer ones it requests full and user-selected media
        // access, and the result is sent to presenter.onResume.
        if (isUpsideDownCake()) {
            val permissions = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            )
            permissionLauncher?.launch(permissions)
        }
    }

    override fun setButtonEnabled(isEnabled: Boolean) {
        viewBinding.buttonImport.isEnabled = isEnabled
    }

    override fun showFolders(folders: List<ImportAlbum?>) {
        albumsAdapter.setAlbums(folders)
    }

    /**
     * Accepting runs the presenter-supplied action; the message is formatted with the importable
     * and selected counts, in that order.
     */
    override fun showImportDialog(importableItemCount: Int, selectedImportItemCount: Int, acceptAction: () -> Unit) {
        requireContext().let {
            AlertDialogBuilder(it)
                    .withTitle(ResourceIds.importDialogTitle)
                    .setMessage(getString(ResourceIds.importDialogMessage, importableItemCount, selectedImportItemCount))
                    .setPositiveButton(getString(ResourceIds.importAction)) { _, _ -> acceptAction() }
                    .setNegativeButton(ResourceIds.cancel, null)
                    .createAndShowSafely()
        }
    }

    override fun close() {
        activity?.finish()
    }

    override fun showProgress() {
        importAdapter.showLoading()
    }

    override fun updateSelectedCount(selectedCount: Int) {
        // Outside selection mode the title and toggle label are left as they are, so a count
        // arriving after selection has been cleared does not overwrite the default title.
        if (importAdapter.isInSelectionMode) {
            viewBinding.toolbar.title = getString(ResourceIds.selectedCountTitle, selectedCount)
            if (importAdapter.isAllSelected) {
                viewBinding.buttonToggleSelectAll.text = getString(ResourceIds.deselectAll)
            } else {
                viewBinding.buttonToggleSelectAll.text = getString(ResourceIds.selectAll)
            }
        }
    }

    private val targetAlbumId by lazy { arguments?.getString("TARGET_ALBUM_ID") }

    /**
     * Null on versions without the newer media permissions, which is why every use goes through a
     * safe call.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * The slide currently running on the storage banner, or null once it has finished, so a new
     * slide can cancel it.
     */
    private var storageAnimator: ViewPropertyAnimator? = null

    /**
     * Kept on the fragment, not the view, so presenter.onLayoutCompleted fires at most once per
     * fragment instance, even if the view is rebuilt.
     */
    private var layoutCompleted = false

    private lateinit var viewBinding: FragmentPvGalleryImportBinding

    private lateinit var importAdapter: ImportItemsAdapter

    private lateinit var albumsAdapter: ImportAlbumsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentPvGalleryImportBinding.inflate(inflater, container, false)

        // The navigation icon does double duty: in selection mode it clears the selection,
        // otherwise it closes the whole activity.
        viewBinding.toolbar.setNavigationOnClickListener { _ ->
            if (importAdapter.isInSelectionMode) {
                importAdapter.clearSelection()
            } else {
                activity?.finish()
            }
        }

        val layoutManager: RecyclerView.LayoutManager
        val spanCountGuess = 4
        viewBinding.importItemsRecycler.let {
            importAdapter = ImportItemsAdapter(requireContext(), presenter, it)
            val screenWidth = it.resources.displayMetrics.widthPixels
            var spanCount = spanCountGuess
            // The column count drops from 4 until each cell is at least 200 px wide, but never
            // below 2. A 720 px width gives 180 with 4 columns, then 240 with 3, so it stops at 3;
            // a 300 px width goes down to 2 even though each cell is only 150 px.
            while (screenWidth / spanCount < 200 && spanCount > 2) {
                spanCount--
            }
            layoutManager = object : GridLayoutManager(requireContext(), spanCount) {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    super.onLayoutCompleted(state)
                    // The first completed layout tells the presenter the grid is ready; later
                    // layouts are ignored because of the flag.
                    if (!layoutCompleted) {
                        layoutCompleted = true
                        presenter.onLayoutCompleted()
                    }
                }
            }
            it.layoutManager = layoutManager
            it.adapter = importAdapter
            val spacing = it.resources.getDimensionPixelSize(DimenResources2.gridItemSpacing)
            // The spacing decoration gets the same spanCount so it matches the grid's columns;
            // item animations are switched off for the bulk updates.
            it.addItemDecoration(GridSpacingItemDecoration2(spacing, spanCount))
            it.itemAnimator = null
        }

        albumsAdapter = ImportAlbumsAdapter(requireContext(), presenter)
        viewBinding.albumsRecycler.apply {
            this.layoutManager = LinearLayoutManager(requireContext())
            adapter = albumsAdapter
        }

        viewBinding.buttonImport.setOnClickListener {
            presenter.onItemsSelected(importAdapter.selectedItems)
        }

        viewBinding.storageSettingsButton.setOnClickListener {
            startActivitySafely(this, Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
        }

        viewBinding.buttonToggleSelectAll.setOnClickListener {
            // The adapter's current all-selected flag and item count go to the presenter, which
            // decides the new selection and reports back through updateSelectedCount.
            val shouldSelectAll = importAdapter.isAllSelected
            presenter.onSelectAllToggled(shouldSelectAll, importAdapter.itemCount)
        }

        viewBinding.albumSelection.setOnClickListener {
            presenter.onAlbumSelectionRequested()
        }

        // The app name is put into both permission texts.
        val appName = getString(ResourceIds.appName)

        viewBinding.emptyPermissionTitle.text = getString(ResourceIds.emptyPermissionTitle, appName)
        viewBinding.emptyPermissionText.text = getString(ResourceIds.emptyPermissionMessage, appName)

        viewBinding.manageAccessButton.setOnClickListener {
            presenter.onManagePermissionRequested()
        }

        viewBinding.permissionSettingsButton.setOnClickListener {
            presenter.onSettingsRequested()
        }

        if (isUpsideDownCake()) {
            // The callback is ignored and the presenter is simply re-run through onResume, which
            // re-checks the access state after the system dialog closes.
            permissionLauncher = registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                presenter.onResume()
            }
        }

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Every resume lets the presenter re-check permissions and storage, for example after
        // returning from the settings screens opened by the buttons above.
        presenter.onResume()
    }

    override fun setPermissionPromptVisible(isRequired: Boolean, isVisible: Boolean) {
        // When no prompt is required the banner is hidden at once, with no fade, whatever
        // isVisible says.
        if (!isRequired) {
            viewBinding.manageSelectedPermissionBanner.visibility = View.GONE
        } else if (isVisible) {
            viewBinding.manageSelectedPermissionBanner.fadeIn()
        } else {
            viewBinding.manageSelectedPermissionBanner.fadeOutAndGone()
        }
    }

    override fun setToolbarVisible(isVisible: Boolean) {
        // Toggles the container that holds the permission explanation and its settings buttons.
        viewBinding.emptyPermissionContainer.setVisible(isVisible)
    }

    companion object {

        /**
         * Stores the album id under the same key that targetAlbumId reads; a null id is stored as
         * null and reaches the presenter unchanged.
         */
        fun newInstance(targetAlbumId: String?) = PvGalleryImportFragment().apply {
            arguments = Bundle().apply {
                putString("TARGET_ALBUM_ID", targetAlbumId)
            }
        }

        /**
         * Writes a debug log line, then does nothing for a null intent and otherwise starts it
         * from the given fragment.
         */
        fun startActivitySafely(context: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
