/*
 * Shows an album's photos in a three-column grid so the user can pick the album cover, which is
 * either a photo or a folder icon. The activity is the view half of an MVP pair. It builds the
 * presenter from the album id in its intent and forwards folder icon clicks to it behind an
 * upgrade gate. Its view methods then receive the title, the photos with the current cover, and
 * the switch state. Views are fetched through a small id-keyed cache.
 */
package com.galtetor.app.rewrite.albums

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import unnamed.Album2 as Album
import unnamed.AlbumItemsAdapter
import unnamed.getDisplayLabel
import unnamed.CoverChange
import unnamed.ImageDisplayMode
import unnamed.FeatureFlag
import unnamed.UpgradeDialogLauncher
import unnamed.GridSpacingDecoration
import unnamed.IconType
import unnamed.MvpActivity

class AlbumCoverActivity : MvpActivity<AlbumCoverView, AlbumCoverPresenter>(), AlbumCoverView {
    private lateinit var itemsAdapter: AlbumItemsAdapter

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Reads the id written by createIntent once, on first use; without the extra it yields an
     * empty id.
     */
    private val albumIdLazy: Lazy<String> = lazy {
        intent?.extras?.getString(EXTRA_ALBUM_ID) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        itemsAdapter = AlbumItemsAdapter(this, presenter)

        val photosRecyclerView = findById<RecyclerView>(R.id.album_items_recycler_view)
        photosRecyclerView.adapter = itemsAdapter

        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // String items span the full row (3 of 3 columns); every other item takes a single
            // column, so three photos share a row.
            override fun getSpanSize(position: Int): Int =
                    if (itemsAdapter.getItem(position) is String) gridLayoutManager.spanCount else 1
        }

        photosRecyclerView.layoutManager = gridLayoutManager
        photosRecyclerView.addItemDecoration(GridSpacingDecoration(20))
        // With no item animator, adapter updates are drawn without animation.
        photosRecyclerView.itemAnimator = null

        val folderImageView = findById<TextView>(R.id.folder_icon)
        folderImageView.setOnClickListener { onFolderIconClick(it) }

        itemsAdapter.refresh()
    }

    /**
     * The cover change reaches the presenter only when UpgradeDialogLauncher allows FOLDER_ICON.
     */
    private fun onFolderIconClick(view: View) = UpgradeDialogLauncher.launchUpgrade(this, FeatureFlag.FOLDER_ICON) {
        requestCoverChange()
    }

    private fun requestCoverChange() {
        presenter.onFolderIconClicked()
    }

    /**
     * Looks up a view by [id], caching the views that were found
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findById(id: Int): T {
        // Only views actually found are cached, so an id missing from the layout is searched again
        // on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    override fun getLayoutId(): Int = R.layout.activity_album_cover

    override fun createPresenter(): AlbumCoverPresenter = AlbumCoverPresenter(
            albumId = albumIdLazy.value,
            albumRepository = App.settings.albumRepository
    )

    /**
     * Keeps the switch and the adapter's folder icon mode in step from the same flag.
     */
    override fun setSwitchChecked(checked: Boolean) {
        val switch = findById<SwitchCompat>(R.id.folder_icon_switch)
        switch.setChecked(checked)
        itemsAdapter.setFolderIconEnabled(checked)
    }

    override fun showPhotos(photos: Collection<MediaFile>, coverChange: CoverChange?) {
        itemsAdapter.setPhotos(photos)
        if (coverChange != null) {
            when (coverChange.type()) {
                // A null cover id, or a null from IconType.fromValue, skips the selection.
                ImageDisplayMode.ICON -> coverChange.coverId()
                        ?.let { IconType.fromValue(it) }
                        ?.let { itemsAdapter.selectItem(it) }
                // A file cover is selected only if its id matches one of the photos just set;
                // otherwise this call selects nothing.
                ImageDisplayMode.FILE -> photos.firstOrNull { it.id == coverChange.coverId() }
                        ?.let { itemsAdapter.selectItem(it) }
                else -> Unit
            }
        }
    }

    override fun showAlbumTitle(album: Album) {
        findById<Toolbar>(R.id.toolbar)
                .setTitle(album.getDisplayLabel(this))
    }

    companion object {
        private const val EXTRA_ALBUM_ID = "ALBUM_ID"

        /**
         * The album id goes into the same extra key that albumIdLazy reads.
         */
        fun createIntent(context: Context, album: Album) = Intent(context, AlbumCoverActivity::class.java)
                .putExtra(EXTRA_ALBUM_ID, album.id)
    }
}
