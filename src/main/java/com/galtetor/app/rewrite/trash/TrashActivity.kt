/*
 * Shows the trash folder as a selectable media grid with a collapsing header, a subtitle of file
 * counts, an empty-state panel and move, delete and empty-trash actions. The activity is the
 * passive view of TrashPresenter: each click and adapter event is forwarded to the presenter, and
 * the presenter calls back through the TrashView methods to change what is on screen. Selection
 * mode is shared state: startSelection opens an ActionMode, shows the action buttons and switches
 * the header to the active colors, and endSelection or dismissing the ActionMode reverses this.
 * The grid's layout manager, column count and spacing decoration are rebuilt together in
 * setDisplayType.
 */
package com.galtetor.app.rewrite.trash

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.flipboard.bottomsheet.BottomSheetLayout
import com.getkeepsafe.morpheus.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.app.base.widget.SafeViewFlipper
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.core.rewrite.media.model.MediaFile
import kotlin.math.max
import kotlin.math.min
import unnamed.Album2 as Album
import unnamed.AlbumSheetPresenter
import unnamed.DisplayType
import unnamed.FeatureFlag
import unnamed.FolderType
import unnamed.GridSpacingDecoration
import unnamed.MediaGridAdapter
import unnamed.MediaGalleryItem as MediaItem
import unnamed.MvpActivity
import unnamed.TintBitmapDrawable
import unnamed.attrValue
import unnamed.colorCompat
import unnamed.createDeleteDialog
import unnamed.dismissSafely
import unnamed.getDisplayLabel
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.format
import unnamed.gridColumnCount
import unnamed.hide
import unnamed.quantityString
import unnamed.setVisible
import unnamed.show
import unnamed.showSafely

/**
 * Holds no trash data itself; the adapter keeps the shown items and the selection, and
 * getSelectedFiles reads the selection back for the presenter.
 */
class TrashActivity : MvpActivity<TrashView, TrashPresenter>(), TrashView {
  companion object {
    fun createIntent(context: Context) = Intent(context, TrashActivity::class.java)
  }

  /**
   * Non-null only while selection mode is open; when it is null, setSelectedCount does nothing.
   */
  private var actionMode: ActionMode? = null

  private lateinit var adapter: MediaGridAdapter
  private lateinit var decoration: GridSpacingDecoration

  /**
   * Starts null, so the first setDisplayType call always builds a layout manager, even for GRID.
   */
  private var displayType: DisplayType? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Lets the header image draw behind the status bar.
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setExpandedTitleColor(attrValue(
      R.attr.ksGalleryNormalExpandedTitleTextColor) ?:0)
    findViewById<TextView>(R.id.trash_subtitle).setTextColor(attrValue(
      R.attr.ksGalleryNormalSubtitleTextColor) ?:0)

    val toolbar = findViewById<Toolbar>(R.id.trash_toolbar)
    setSupportActionBar(toolbar)

    toolbar.inflateMenu(R.menu.trash_toolbar_menu)
    // Every toolbar item click is consumed, but only the display-type item reaches the presenter.
    toolbar.setOnMenuItemClickListener { item ->
      if (item.itemId == R.id.album_display_type) {
        presenter.onDisplayTypeClicked()
      }

      return@setOnMenuItemClickListener true
    }

    // Fades the subtitle out as the app bar collapses over it
    findViewById<AppBarLayout>(R.id.trash_appbar)
        .addOnOffsetChangedListener { appBarLayout, verticalOffset ->
          val bottom = appBarLayout.bottom

          val subtitle = findViewById<TextView>(R.id.trash_subtitle)
          // Ratio clamped to 0..1 and inverted; e.g. totalScrollRange 300, subtitle.top 100,
          // bottom 250 gives (250-100)/(300-100) = 0.75, so alpha 0.25; bottom 100 or less gives
          // alpha 1.
          val alpha = 1f - min(1f, max(0f,
              (bottom - subtitle.top).toFloat() / (appBarLayout.totalScrollRange - subtitle.top)))
          subtitle.alpha = alpha
          subtitle.postInvalidate()
        }

    findViewById<ImageView>(R.id.trash_header_image).setColorFilter(
        attrValue(R.attr.ksGalleryNormalScrimOverlay) ?: 0,
        PorterDuff.Mode.SRC_ATOP)

    findViewById<ImageView>(R.id.trash_header_image).setImageDrawable(TintBitmapDrawable(this,
        FolderType.TRASH.badge, colorCompat(R.color.transparent)))

    // The presenter is the adapter's listener, so item clicks and selection changes go straight to
    // it.
    adapter = MediaGridAdapter(selectable = true, displayType = DisplayType.GRID, listener = presenter)
    val recyclerView = findViewById<RecyclerView>(R.id.trash_recycler_view)
    recyclerView.adapter = adapter

    decoration = GridSpacingDecoration(20)
    recyclerView.addItemDecoration(decoration)

    // With no item animator, replacing items or changing the selection redraws cells without
    // change animations.
    recyclerView.itemAnimator = null

    findViewById<ImageButton>(R.id.trash_move).setOnClickListener { presenter.onMoveClicked() }
    // Long-press shows the button's label as a toast; returning true consumes the press so the
    // click listener does not also fire.
    findViewById<ImageButton>(R.id.trash_move).setOnLongClickListener {
      Toast.makeText(this, R.string.move_to_album_title, Toast.LENGTH_SHORT).show()
      true
    }
    findViewById<ImageButton>(R.id.trash_delete).setOnClickListener { presenter.onDeleteClicked() }
    findViewById<ImageButton>(R.id.trash_delete).setOnLongClickListener {
      Toast.makeText(this, R.string.delete, Toast.LENGTH_SHORT).show()
      true
    }

    findViewById<AppCompatButton>(R.id.trash_upgrade_button).setOnClickListener {
      // blockingGet waits on the UI thread until the account manifest is available, then its
      // account status is passed to the upsell screen.
      val component = App.core().accounts().manifest().blockingGet()
      startActivity(UpsellActivity.createIntent(this, FeatureFlag.TRASH.name,
          component.profileRecord.accountStatus2, false))
    }

    findViewById<Button>(R.id.trash_empty_trash_button).setOnClickListener {
      presenter.onEmptyTrashClicked()
    }

    // The empty panel starts hidden; only showEmpty makes it visible, and showFiles and
    // hideEmptyState hide it again.
    findViewById<LinearLayout>(R.id.trash_empty_container).hide()
  }

  override fun showEmptyTrashConfirmation() {
    // Only the positive button reaches the presenter; cancel has no listener and just closes the
    // dialog.
    AlertDialog.Builder(this).setTitle(R.string.activity_trash_empty_confirm_title)
        .setMessage(R.string.activity_trash_empty_confirm_body)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.delete, { _, _ -> presenter.onEmptyTrashConfirmed() })
        .showSafely()
  }

  override fun setListVisible(visible: Boolean) {
    findViewById<RecyclerView>(R.id.trash_recycler_view).setVisible(visible)
  }

  override fun showSecondFlipperView() {
    // Switches the flipper to its second child.
    findViewById<SafeViewFlipper>(R.id.trash_flipper).displayedChild = 1
  }

  override fun setSelectedCount(count: Int) {
    // The title is filled with the count, e.g. count 3 fills the template with 3.
    actionMode?.title = format(R.string.dcim_images_selected, count)
  }

  override fun showAlbums(albums: MutableList<Album>) {
    AlbumSheetPresenter.show(findViewById<BottomSheetLayout>(R.id.trash_bottomsheet), albums, presenter)
  }

  override fun hideAlbumSheet() {
    findViewById<BottomSheetLayout>(R.id.trash_bottomsheet).dismissSheet()
  }

  override fun setDisplayTypeMenuVisible(visible: Boolean) {
    findViewById<Toolbar>(R.id.trash_toolbar).menu.findItem(R.id.album_display_type)?.isVisible = visible
  }

  override fun showLoading() {
    //NOP
  }

  override fun showDeleted(count: Int) {
    Toast.makeText(this, quantityString(R.plurals.item_deleted, count, count), Toast.LENGTH_LONG).show()
  }

  /**
   * Clears the adapter as well as hiding the list, so stale items do not remain behind the empty
   * panel.
   */
  override fun showEmpty() {
    findViewById<LinearLayout>(R.id.trash_empty_container).show()
    findViewById<RecyclerView>(R.id.trash_recycler_view).hide()
    adapter.setItems(emptyList())
  }

  override fun showAlbumExists() {
    Snackbar.make(findViewById<CoordinatorLayout>(R.id.trash_coordinator),
        getString(R.string.album_exists), Snackbar.LENGTH_LONG).show()
  }

  override fun clearSelection() {
    adapter.clearSelection()
  }

  override fun selectAll() {
    adapter.selectAll()
  }

  override fun setSelectionEnabled(enabled: Boolean) {
    adapter.setSelectionEnabled(enabled)
  }

  override fun hideEmptyState() {
    findViewById<LinearLayout>(R.id.trash_empty_container).hide()
  }

  /**
   * Opposite of showEmpty: the list is shown and the empty panel hidden before the items are set.
   */
  override fun showFiles(mediaFiles: MutableList<MediaItem>) {
    findViewById<LinearLayout>(R.id.trash_empty_container).hide()
    findViewById<RecyclerView>(R.id.trash_recycler_view).show()
    adapter.setItems(mediaFiles)
  }

  override fun setEmptyTrashVisible(visible: Boolean) {
    findViewById<LinearLayout>(R.id.trash_empty_trash_container).setVisible(visible)
  }

  override fun showDeleteConfirmation(itemCount: Int) {
    val res = resources
    val deleteItemContent = res.getQuantityString(R.plurals.delete_item_content, itemCount,
        itemCount)

    // createDeleteDialog can return null, and in that case no dialog is shown and nothing is
    // confirmed.
    val alert = createDeleteDialog(deleteItemContent)

    alert?.apply {
      // The custom positive handler calls the presenter and then closes the dialog itself with
      // dismissSafely.
      getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener({
        presenter.onDeleteConfirmed()
        alert.dismissSafely()
      })
      show()
    }
  }

  override fun showStatistics(images: Int, videos: Int, other: Int) {
    val imageString = quantityString(R.plurals.photo_statistic, images, images)
    val videoString = quantityString(R.plurals.video_statistic, videos, videos)
    val otherString = quantityString(R.plurals.doc_statistic, other, other)
    // Each count gets its own plural form, e.g. 1 image and 2 videos pick the singular and plural
    // strings, and the three parts fill one template.
    findViewById<TextView>(R.id.trash_subtitle).text = format(
        R.string.gallery_statistics_template_3, imageString, videoString, otherString)
  }

  override fun setDisplayType(displayType: DisplayType) {
    // Repeating the current type returns early, so the layout manager and scroll state are not
    // rebuilt.
    if (this@TrashActivity.displayType == displayType) return
    this@TrashActivity.displayType = displayType

    // The toolbar icon shows the type the next click will switch to, not the current one.
    findViewById<Toolbar>(R.id.trash_toolbar).menu.findItem(R.id.album_display_type)?.setIcon(
        DisplayType.next(displayType).icon)

    // Example: if gridColumnCount returns 4, GRID uses 4 columns, LIST 1 and TILES 3; if it
    // returns 1, TILES drops to 0 and the coercion below raises it to 1.
    var colCount = gridColumnCount(115)
    val recyclerView = findViewById<RecyclerView>(R.id.trash_recycler_view)
    val lm: RecyclerView.LayoutManager

    when (displayType) {
      DisplayType.GRID -> Unit
      DisplayType.LIST -> colCount = 1
      DisplayType.TILES -> colCount -= 1
    }

    colCount = colCount.coerceAtLeast(1)
    lm = when (displayType) {
      DisplayType.GRID -> GridLayoutManager(this@TrashActivity, colCount)
      DisplayType.LIST -> LinearLayoutManager(this@TrashActivity)
      DisplayType.TILES -> StaggeredGridLayoutManager(colCount, StaggeredGridLayoutManager.VERTICAL)
    }
    recyclerView.layoutManager = lm
    // The spacing decoration is given the same span count so its gaps match the new layout
    // manager.
    decoration.spanCount = colCount
    adapter.setDisplayType(displayType)
  }

  override fun endSelection() {
    // Finishing the ActionMode also runs onDestroyActionMode, so the presenter gets
    // onActionModeDestroyed even when it ended the selection itself.
    actionMode?.finish()
    actionMode = null
    findViewById<LinearLayout>(R.id.trash_action_buttons).fadeOut()
    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setExpandedTitleColor(
        attrValue(R.attr.ksGalleryNormalExpandedTitleTextColor) ?: 0)

    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setContentScrimColor(
        attrValue(R.attr.colorPrimary) ?: 0)
    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setBackgroundColor(
        attrValue(R.attr.colorPrimary) ?: 0)
    findViewById<TextView>(R.id.trash_subtitle).setTextColor(attrValue(
        R.attr.ksGalleryNormalSubtitleTextColor) ?: 0)
  }

  override fun startSelection() {
    // The action mode menu holds select-all; move and delete come from the separate action buttons
    // faded in below.
    actionMode = startActionMode(object : ActionMode.Callback {
      override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.gallery_action_mode, menu)
        return true
      }

      override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        return true
      }

      override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
          R.id.select_all -> presenter.onSelectAllClicked()
        }

        return true
      }

      // Runs when the user closes the action mode (for example with back), letting the presenter
      // end selection from its side.
      override fun onDestroyActionMode(actionMode: ActionMode) {
        this@TrashActivity.actionMode = null
        presenter.onActionModeDestroyed()
      }
    })
    // Header and subtitle switch to the active-selection colors; endSelection restores the normal
    // ones.
    findViewById<LinearLayout>(R.id.trash_action_buttons).fadeIn()
    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setExpandedTitleColor(
        attrValue(R.attr.ksGalleryActiveExpandedTitleTextColor) ?: 0)
    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setContentScrimColor(
        attrValue(R.attr.ksGalleryActiveScrimOverlay) ?: 0)
    findViewById<CollapsingToolbarLayout>(R.id.trash_collapsing_toolbar).setBackgroundColor(
        attrValue(R.attr.ksGalleryActiveScrimOverlay) ?: 0)
    findViewById<TextView>(R.id.trash_subtitle).setTextColor(attrValue(
        R.attr.ksGalleryActiveSubtitleTextColor) ?: 0)
  }

  override fun close() {
    // Ends the activity when the presenter asks for it.
    finish()
  }

  override fun showMoved(selectedCount: Int, album: Album) {
    // The message is plural on selectedCount and also names the destination album, e.g. 2 items
    // moved to the album's display label.
    val name = album.getDisplayLabel(this)
    val message = quantityString(R.plurals.moved_notification, selectedCount,
        selectedCount, name)
    Snackbar.make(findViewById<CoordinatorLayout>(R.id.trash_coordinator),
        message, Snackbar.LENGTH_LONG).show()
  }

  override fun getLayoutId() = R.layout.activity_trash

  /**
   * The presenter gets the album repository, the account manifest source and analytics from the
   * App singletons.
   */
  override fun createPresenter() = TrashPresenter(
      App.settings.albumRepository,
      App.core().accounts().manifest(),
      App.analytics()
  )

  /**
   * Returns the media files behind the adapter's currently selected items, in the order the
   * adapter returns them.
   */
  override fun getSelectedFiles() =
      adapter.selectedItems().map { it.mediaFile }
}
