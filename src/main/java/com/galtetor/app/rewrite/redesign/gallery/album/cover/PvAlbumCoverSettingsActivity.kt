/*
 * Lets the user choose an album's cover from either a grid of photos or a grid of category icons,
 * and switch the album's shared flag. Every tap, selection, tab change and switch change is passed
 * to the presenter. The presenter redraws the screen through the view methods at the bottom of the
 * class. The album id and shared flag come from the extras that createIntent writes, and
 * createPresenter hands them to the presenter. The binding and both adapters are set up in
 * onCreate, so the view methods can only run after it.
 */
package com.galtetor.app.rewrite.redesign.gallery.album.cover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.GalleryViewMode
import unnamed.GridSpacingItemDecoration2
import unnamed.ItemAdapter
import unnamed.MediaGalleryAdapter
import unnamed.MediaGalleryItem
import unnamed.MediaThumbnailView
import unnamed.PvAlbumCoverSettingsBinding
import unnamed.PvAlbumCoverSettingsPresenter
import unnamed.PvAlbumCoverSettingsView
import unnamed.PvAlbumIconItem
import unnamed.Album2
import unnamed.ContentCategory
import unnamed.DimenResources2
import unnamed.DrawableIds
import unnamed.GalleryThumbnailListener
import unnamed.IconCallback
import unnamed.ResourceIds
import unnamed.SelectionCallbacks
import unnamed.ViewUtils

class PvAlbumCoverSettingsActivity : PvBasePresenterPrivateActivity<PvAlbumCoverSettingsView, PvAlbumCoverSettingsPresenter>(),
        PvAlbumCoverSettingsView {

    private lateinit var viewBinding: PvAlbumCoverSettingsBinding
    private lateinit var galleryAdapter: MediaGalleryAdapter
    private lateinit var iconsAdapter: ItemAdapter

    /**
     * Lazy, so the intent is read on first use rather than at construction. If the intent, its
     * extras or the key is missing, the id becomes an empty string.
     */
    private val albumId: String by lazy { intent?.extras?.getString("ALBUM_ID") ?: "" }
    /**
     * This is null only when the intent or its extras are null. If the bundle exists but has no
     * such key, getBoolean returns false.
     */
    val albumIsShared: Boolean? by lazy { intent?.extras?.getBoolean("ALBUM_IS_SHARED") }

    /**
     * Reading albumId and albumIsShared here forces the lazy intent lookups, so the intent must
     * already be attached when this runs.
     */
    override fun createPresenter() = PvAlbumCoverSettingsPresenter(
            albumId,
            albumIsShared,
            App.settings.albumRepository,
            App.accountStore.accountManifests.manifestV2Single(),
            App.appConfig,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = PvAlbumCoverSettingsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableIds.homeIcon)

        // The ids 0 and 1 given here are the values onTabSelected switches on. selectTab also
        // looks up the tabs by the same positions.
        viewBinding.tabLayout.addTab(viewBinding.tabLayout.newTab().apply {
            id = 0
            text = getString(ResourceIds.photosTab)
        })
        viewBinding.tabLayout.addTab(viewBinding.tabLayout.newTab().apply {
            id = 1
            text = getString(ResourceIds.iconsTab)
        })

        val gallerySelectionCallbacks = object : SelectionCallbacks<MediaGalleryItem> {
            override fun onItemsSelected(selectedItems: List<MediaGalleryItem>) {
                // Only the first selected item counts, and an empty list does nothing. For
                // example, selecting [a, b] reports only a's media file.
                selectedItems.firstOrNull()?.let { presenter.onMediaSelected(it.mediaFile) }
            }

            override fun onSelectionModeChanged(isInSelectionMode: Boolean) {

            }
        }
        val galleryListener = object : GalleryThumbnailListener {
            // The clicked item and its view are ignored here; the presenter only learns that a
            // click happened.
            override fun onThumbnailClicked(item: MediaGalleryItem, galleryThumbnail: MediaThumbnailView) {
                presenter.onThumbnailClicked()
            }
        }

        viewBinding.clearContainer.root.setOnClickListener { presenter.onClearClicked() }
        galleryAdapter = MediaGalleryAdapter(galleryListener, gallerySelectionCallbacks, viewBinding.mediaRecycler)
        // Drop columns until each cell is at least 200px wide, keeping at least two
        var numColumns = 4
        val widthPx = viewBinding.mediaRecycler.resources.displayMetrics.widthPixels
        // Worked example: at 720px, 720/4 = 180 is under 200, so the count drops to 3. Then 720/3
        // = 240, and the loop stops at 3 columns. At 360px the widths are 90 and then 120, but the
        // loop stops at 2 because numColumns > 2 fails.
        while (widthPx / numColumns < 200 && numColumns > 2) {
            --numColumns
        }
        viewBinding.mediaRecycler.layoutManager = GridLayoutManager(this, numColumns)
        viewBinding.mediaRecycler.adapter = galleryAdapter
        val itemPadding = viewBinding.mediaRecycler.resources.getDimensionPixelSize(DimenResources2.gridSpacing)
        // The decoration gets the same column count as the layout manager, so the spacing follows
        // the real grid.
        viewBinding.mediaRecycler.addItemDecoration(GridSpacingItemDecoration2(itemPadding, numColumns))

        val iconSelectionCallbacks = object : SelectionCallbacks<PvAlbumIconItem> {
            override fun onItemsSelected(selectedItems: List<PvAlbumIconItem>) {
                // As with photos, only the first selected icon is reported.
                selectedItems.firstOrNull()?.let { presenter.onIconSelected(it.icon) }
            }

            override fun onSelectionModeChanged(isInSelectionMode: Boolean) {

            }
        }
        val iconCallback = object : IconCallback {
            override fun onIconChanged(icon: ContentCategory) {
                presenter.onIconClicked()
            }
        }
        iconsAdapter = ItemAdapter(this, iconSelectionCallbacks, iconCallback)
        // The icon grid always has 3 columns whatever the screen width, and its decoration below
        // uses the same count.
        viewBinding.albumsRecycler.layoutManager = GridLayoutManager(this, 3)
        viewBinding.albumsRecycler.adapter = iconsAdapter
        val iconItemPadding = viewBinding.albumsRecycler.resources.getDimensionPixelSize(DimenResources2.gridSpacing)
        viewBinding.albumsRecycler.addItemDecoration(GridSpacingItemDecoration2(iconItemPadding, 3))

        // CompoundButton calls this listener whenever the checked state changes. So
        // setSharedChecked also reports a change back to the presenter when it flips the switch.
        viewBinding.sharedSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.onSharedToggled(isChecked)
        }

        viewBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Any other tab id falls through with no effect.
                when (tab.id) {
                    0 -> presenter.onTabSelected(GalleryViewMode.PHOTOS)
                    1 -> presenter.onTabSelected(GalleryViewMode.ICONS)
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is handled as back, and the item is still passed to super.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun showMediaGrid() {
        // Shows the empty container and hides the media recycler. showFiles does the reverse.
        ViewUtils.show(viewBinding.emptyContainer)
        ViewUtils.hide(viewBinding.mediaRecycler)
    }

    override fun setBasicBannerVisible(isPremium: Boolean) {
        ViewUtils.setVisible(viewBinding.basicBanner, !isPremium)
    }

    override fun showFiles(files: List<MediaGalleryItem>, selectedItem: MediaGalleryItem?, highlightedItemId: String?, isInSelectionMode: Boolean) {
        ViewUtils.hide(viewBinding.emptyContainer)
        ViewUtils.show(viewBinding.mediaRecycler)
        // The selection mode is set before the single selection is applied. The items are replaced
        // last, together with the highlight id.
        if (isInSelectionMode) galleryAdapter.enterSelectionMode() else galleryAdapter.exitSelectionMode()
        if (selectedItem != null) galleryAdapter.selectItem(selectedItem) else galleryAdapter.clearSelection()
        galleryAdapter.setHighlightedItemId(highlightedItemId)
        galleryAdapter.setItems(files)
    }

    override fun selectTab(tab: GalleryViewMode) {
        when (tab) {
            GalleryViewMode.PHOTOS -> {
                ViewUtils.show(viewBinding.mediaTab)
                // Selecting a tab that is not already selected fires onTabSelected. That reports
                // the same mode back to the presenter.
                ViewUtils.conceal(viewBinding.albumsRecycler)
                viewBinding.tabLayout.selectTab(viewBinding.tabLayout.getTabAt(0))
            }

            GalleryViewMode.ICONS -> {
                ViewUtils.conceal(viewBinding.mediaTab)
                ViewUtils.show(viewBinding.albumsRecycler)
                viewBinding.tabLayout.selectTab(viewBinding.tabLayout.getTabAt(1))
            }
        }
    }

    override fun showIcons(icons: List<PvAlbumIconItem>) {
        // Only replaces the icon items. Their selection state comes separately through
        // updateIconSelection.
        iconsAdapter.setItems(icons)
    }

    override fun updateIconSelection(selectedItem: PvAlbumIconItem?, isInSelectionMode: Boolean) {
        if (isInSelectionMode) iconsAdapter.enterSelectionMode() else iconsAdapter.exitSelectionMode()
        // A null item clears every icon selection instead of selecting one.
        if (selectedItem != null) iconsAdapter.selectItem(selectedItem) else iconsAdapter.clearSelection()
    }

    override fun setSharedChecked(isEnabled: Boolean) {
        viewBinding.sharedSwitch.isChecked = isEnabled
    }

    companion object {
        /**
         * These extra keys must match the ones read by albumId and albumIsShared.
         */
        fun createIntent(context: Context, album: Album2): Intent = Intent(context, PvAlbumCoverSettingsActivity::class.java).apply {
            putExtra("ALBUM_ID", album.id)
            putExtra("ALBUM_IS_SHARED", album.isShared)
        }
    }
}
