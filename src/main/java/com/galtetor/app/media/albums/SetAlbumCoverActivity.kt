/*
 * Lets the user pick a cover for one album from a grid that holds a header, the built-in cover
 * categories, a second header, and then the album's media. The presenter is built from the "album"
 * extra and calls back into showMedia, selectItem and setSelectAllChecked; taps on grid items go
 * back to presenter.updateCover. The adapter holds boxed Int header resources, CoverCategory
 * values and DownloadTask items in one list, and a registered type for each class picks the layout
 * and binder. onCreate must set spanCount before setupAdapter so that headers span the full row.
 */
package com.galtetor.app.media.albums

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import unnamed.AlbumCoverPresenter
import unnamed.AlbumCoverView
import unnamed.CoverCategory
import unnamed.DensityUtils
import unnamed.DownloadTask
import unnamed.EntryAdapter
import unnamed.LayoutIds
import unnamed.PremiumFeature2
import unnamed.ResourceIds
import unnamed.GridSpacingItemDecoration
import unnamed.TintBitmapDrawable
import unnamed.UpgradeDialogLauncher
import unnamed.dpToPx
import unnamed.featureButton
import unnamed.featureSwitch
import unnamed.getColorCompat
import unnamed.recyclerView
import unnamed.thumbnail
import unnamed.title
import unnamed.toolbar
import unnamed.upperContainer

class SetAlbumCoverActivity : BasePresenterSlidingPrivateActivity<AlbumCoverView, AlbumCoverPresenter>(), AlbumCoverView {
    private val adapter = EntryAdapter<Any>()
    private var spanCount = 3
    /**
     * Index into adapter.items of the highlighted item; null or -1 means nothing is highlighted.
     */
    private var selectedIndex: Int? = null

    override fun getLayoutId(): Int =
        LayoutIds.activity_set_album_cover

    override fun createPresenter(): AlbumCoverPresenter {
        return AlbumCoverPresenter(getArgument<String>("album"))
    }

    /**
     * Clears the old highlight, then highlights by index if one is given, otherwise by matching
     * newId through getMediaId. With k categories, the first media item sits at index k + 2, after
     * two headers.
     */
    override fun selectItem(newIndex: Int?, newId: String?) {
        val previousIndex = selectedIndex
        if (previousIndex != null && previousIndex != -1) {
            adapter.deselect(adapter.items[previousIndex])
        }

        selectedIndex = -1
        if (newIndex != null) {
            selectedIndex = newIndex
        } else if (newId != null) {
            // Headers map to null in getMediaId, so they never match; no match leaves -1.
            selectedIndex = adapter.items.indexOfFirst { getMediaId(it) == newId }
        }

        val index = selectedIndex
        if (index != null && index != -1) {
            adapter.select(adapter.items[index])
        }
    }

    override fun setTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Rebuilds the whole list in the fixed header, categories, header, media order; null media
     * leaves only the category section.
     */
    override fun showMedia(media: List<DownloadTask>?) {
        adapter.items.clear()
        adapter.items.add(ResourceIds.album_cover_icons_header)
        adapter.items.addAll(CoverCategory.values())
        adapter.items.add(ResourceIds.album_cover_media_header)
        media?.let { adapter.items.addAll(media) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Rebinds every row only when the state really changes, so each binder reapplies setGreyOut
     * from the new switch value.
     */
    override fun setSelectAllChecked(status: Boolean) {
        if (featureSwitch.isChecked != status) {
            featureSwitch.isChecked = status
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setSupportActionBar(toolbar)
        setupToolbar(toolbar)
        // The column count comes from the screen density helper and is reused as the header span
        // below.
        spanCount = DensityUtils.calculateColumns(this, 115)
        val layoutManager = GridLayoutManager(this, spanCount).apply {
            // Lets each registered type report its own span, so headers fill a row while covers
            // take one cell.
            spanSizeLookup = adapter.createSpanSizeLookup()
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration(DensityUtils.dpToPixels(this, 1), spanCount))
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        setupAdapter()
        featureButton.setOnClickListener(::onSelectCoverClick)
        ViewCompat.setElevation(upperContainer, dpToPx(2f))
    }

    /**
     * Both selectable types share the cover layout; their click listeners keep the adapter
     * position from bind time.
     */
    private fun setupAdapter() {
        adapter.addSelectableType(DownloadTask::class.java, LayoutIds.item_album_cover, 1, 0, 0, null,
            binder = fun(item: Any, view: View, selected: Boolean, index: Int) {
                val media = item as DownloadTask
                view.thumbnail().run {
                    setMedia(media)
                    setShouldDrawSyncState(false)
                    // Items are greyed out whenever the feature switch is off.
                    setGreyOut(!featureSwitch.isChecked)
                    setSelectedWithAnimation(selected)
                    loadThumbnail()
                    setOnClickListener(MediaClickListener(index, media))
                }
            }
        )
        adapter.addSelectableType(CoverCategory::class.java, LayoutIds.item_album_cover, 1, 0, 0, null,
            binder = fun(item: Any, view: View, selected: Boolean, index: Int) {
                val album = item as CoverCategory
                view.thumbnail().run {
                    val color = context.getColorCompat(album.color)
                    setShouldDrawSyncState(false)
                    setGreyOut(!featureSwitch.isChecked)
                    setSelectedWithAnimation(selected)
                    setBackgroundColor(color)
                    setImageDrawable(TintBitmapDrawable(context, album.drawable, color))
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setOnClickListener(AlbumClickListener(index, album))
                }
            }
        )
        // javaObjectType matches the boxed Integer header ids stored in the item list.
        adapter.addType(Int::class.javaObjectType, LayoutIds.item_album_cover_header, spanCount, 0, 0, null,
            binder = fun(item: Any, view: View, index: Int) {
                view.title.setText(item as Int)
            }
        )
    }

    private inner class MediaClickListener(private val position: Int, private val media: DownloadTask) : View.OnClickListener {
        override fun onClick(v: View) = presenter.updateCover(position, media)
    }

    private inner class AlbumClickListener(private val position: Int, private val album: CoverCategory) : View.OnClickListener {
        /**
         * Categories send their key instead of a media object, so the presenter gets either media
         * or a coverKey.
         */
        override fun onClick(v: View) = presenter.updateCover(position, coverKey = album.key)
    }

    private fun getMediaId(item: Any): String? {
        return when (item) {
            is DownloadTask -> item.tag
            is CoverCategory -> item.key
            else -> null
        }
    }

    /**
     * The upgrade launcher receives resetCover as its callback, which toggles the folder cover
     * through the presenter.
     */
    private fun onSelectCoverClick(v: View) = UpgradeDialogLauncher.launchUpgrade(this, PremiumFeature2.FOLDER_ICON) { resetCover() }

    private fun resetCover() {
        presenter.toggleFolderCover()
    }

    companion object {
        /**
         * The "album" extra set here is the one createPresenter reads.
         */
        fun createIntent(context: Context, albumId: String): Intent {
            return Intent(context, SetAlbumCoverActivity::class.java).apply {
                putExtra("album", albumId)
            }
        }
    }
}
