/*
 * Activity screen where the user arranges an album's files into a custom order and saves it,
 * acting as the view for CustomFileOrderPresenter. createIntent stores the album id and the
 * sort-order ordinal as extras. Lazy fields read them back the first time createPresenter asks.
 * onCreate sets up the toolbar, a grid whose column count fits the screen width, and the save
 * button. After that the presenter drives progress, the file list, the save button's state and
 * closing, and it reads the current arrangement back through getFiles. Window insets size the app
 * bar and pad the layout so content clears system bars, cutouts and the keyboard.
 */
package com.galtetor.app.rewrite.redesign.gallery.sorting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.ActivityCustomFileOrderBinding
import unnamed.Album2
import unnamed.CustomFileOrderPresenter
import unnamed.DimensionResources2
import unnamed.DrawableIds
import unnamed.GalleryAdapter
import unnamed.GalleryThumbnailListener
import unnamed.GridSpacingItemDecoration
import unnamed.ImportSortOrder
import unnamed.MediaGalleryItem
import unnamed.MediaThumbnailView
import unnamed.ResourceIds
import unnamed.SelectionCallbacks
import unnamed.SharedFilesView
import unnamed.hide
import unnamed.setElevationEnabled
import unnamed.setMargins
import unnamed.show

class PvCustomFileOrderActivity
  : PvBasePresenterPrivateActivity<SharedFilesView, CustomFileOrderPresenter>(), SharedFilesView,
  GalleryThumbnailListener, SelectionCallbacks<MediaGalleryItem> {

  companion object IntentFactory {
    fun createIntent(context: Context, album: Album2): Intent {
      val intent = Intent(context, PvCustomFileOrderActivity::class.java)
      intent.putExtra("ALBUM_ID", album.id)
      // Only the ordinal is stored and it is read back by indexing ImportSortOrder.entries, so the
      // enum's entry order must stay the same on both sides.
      intent.putExtra("ALBUM_SORTING", album.sortOrder.ordinal)
      return intent
    }
  }

  private lateinit var viewBinding: ActivityCustomFileOrderBinding
  private lateinit var galleryAdapter: GalleryAdapter

  // With no extras or no id, the album id becomes an empty string.
  private val albumIdLazy = lazy { intent?.extras?.getString("ALBUM_ID") ?: "" }
  private val sortingLazy = lazy {
    // Bundle.getInt returns 0 for a missing key, so defaultOrder is used only when the extras
    // themselves are null. Extras without this key give entries[0].
    intent?.extras?.getInt("ALBUM_SORTING")?.let { ImportSortOrder.entries[it] } ?: ImportSortOrder.defaultOrder()
  }

  fun getAlbumId() = albumIdLazy.value
  fun getSorting() = sortingLazy.value

  override fun createPresenter() = CustomFileOrderPresenter(
    getAlbumId(), getSorting(), App.settings.albumRepository, App.settings.tooltipManager
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewBinding = ActivityCustomFileOrderBinding.inflate(layoutInflater)
    setContentView(viewBinding.root)

    setSupportActionBar(viewBinding.toolbar)
    supportActionBar?.setTitle(getString(ResourceIds.x7))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setHomeAsUpIndicator(DrawableIds.p2)

    val spacing = resources.getDimensionPixelSize(DimensionResources2.w)
    galleryAdapter = GalleryAdapter(spacing)
    // Fewer columns on narrow screens so each stays at least 200px wide, down to 2
    val widthPixels = viewBinding.recycler.resources.displayMetrics.widthPixels
    // Example: 720px wide gives 180px per column at 4, so it drops to 3 (240px) and stops. 500px
    // drops to 2 and stops at the floor, even though each column is only 250px... then 2 columns
    // of 250px. At 300px it stops at 2 with 150px columns, since 2 is the floor.
    var spanCount = 4
    while (widthPixels / spanCount < 200 && spanCount > 2) {
      spanCount--
    }
    viewBinding.recycler.layoutManager = GridLayoutManager(this, spanCount)
    viewBinding.recycler.adapter = galleryAdapter
    val verticalDp16 = viewBinding.recycler.resources.getDimensionPixelSize(DimensionResources2.z)
    // The decoration gets the same span count as the layout manager, so its spacing matches the
    // real columns.
    viewBinding.recycler.addItemDecoration(GridSpacingItemDecoration(verticalDp16, spanCount = spanCount))
    galleryAdapter.attachRecyclerView(viewBinding.recycler)

    viewBinding.saveButton.setOnClickListener(::onSaveClicked)

    ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets -> applyWindowInsets(insets) }
  }

  private fun onSaveClicked(ignore: View) {
    presenter.saveCustomOrder()
  }

  private fun applyWindowInsets(windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    val insets =
      windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime())
    // Only the side insets go into padding and the existing top and bottom padding is kept, since
    // the app bar height and toolbar margin below take care of the top inset.
    viewBinding.coordinator.setPadding(insets.left, viewBinding.coordinator.paddingTop, insets.right, viewBinding.coordinator.paddingBottom)
    viewBinding.appBarLayout.updateLayoutParams<ViewGroup.LayoutParams> {
      // The bar grows by the top inset so its background reaches behind the status bar, while the
      // toolbar margin keeps the title below it.
      height = resources.getDimensionPixelSize(DimensionResources2.x) + insets.top
    }
    viewBinding.toolbar.setMargins(top = insets.top)
    // Returning CONSUMED stops these insets from being passed on to child views.
    return WindowInsetsCompat.CONSUMED
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar's up arrow behaves the same as the back button.
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  // While loading, the app bar is locked open and the grid is swapped for the empty group.
  override fun showProgress() {
    disableAppBarCollapse()
    viewBinding.recycler.hide()
    viewBinding.emptyGroup.show()
  }

  override fun showFiles(files: List<MediaGalleryItem>) {
    enableAppBarCollapse()
    galleryAdapter.setItems(files)
    viewBinding.recycler.show()
    viewBinding.emptyGroup.hide()
  }

  override fun setSharingEnabled(isEnabled: Boolean) {
    viewBinding.saveButton.isEnabled = isEnabled
  }

  override fun close() {
    finish()
  }

  override fun onThumbnailClicked(item: MediaGalleryItem, galleryThumbnail: MediaThumbnailView) {}

  override fun onSelectionModeChanged(isInSelectionMode: Boolean) {}

  override fun onItemsSelected(selectedItems: List<MediaGalleryItem>) {}

  // The presenter reads the order from here, so it gets whatever sequence the adapter holds when
  // it asks.
  override fun getFiles(): List<MediaGalleryItem> = galleryAdapter.getItems()

  private fun disableAppBarCollapse() {
    viewBinding.appBarLayout.setElevationEnabled(false)
    viewBinding.appBarLayout.setExpanded(true, true)

    viewBinding.collapsingToolbar.updateLayoutParams<AppBarLayout.LayoutParams> {
      // With no scroll flags, the collapsing toolbar stays fixed while the empty state shows.
      scrollFlags = 0
    }
  }

  private fun enableAppBarCollapse() {
    viewBinding.appBarLayout.setElevationEnabled(true)
    viewBinding.collapsingToolbar.updateLayoutParams<AppBarLayout.LayoutParams> {
      // 3 combines AppBarLayout's SCROLL (1) and EXIT_UNTIL_COLLAPSED (2) flags, so the toolbar
      // collapses as the grid scrolls.
      scrollFlags = 3
    }
  }
}
