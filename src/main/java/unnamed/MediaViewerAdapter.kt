/*
 * Feeds a ViewPager2 with one page per viewer item. AsyncListDiffer diffs the item list, and each
 * item's media type picks the page class. Every created page is kept in pages, where the pager
 * callback, bar listeners and lifecycle methods look it up by adapterPosition to start, stop,
 * resize or rebind it. After each diff commits, submitList leads to onListCommitted, which picks a
 * new selection if the selected item vanished and retries any pending whenMediaAvailable request.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.core.rewrite.media.model.MediaFile
import kotlin.math.min

class MediaViewerAdapter(
    private val context: Context,
    private val adsManager: AdsManager,
    private val mediaViewerPageListener: MediaViewerPageListener?,
    viewPager: ViewPager2,
    topBarView: View,
    bottomBarView: View,
    mediaSyncManager: MediaDownloadManager,
    spaceSaverRepository: SpaceSaverRepository,
    mediaStorage: MediaStorage,
    connectivity: ConnectivityObserver,
    private val screenWake: SystemLockComponent
) : RecyclerView.Adapter<MediaViewerAdapter.PageViewHolder>() {
    inner class PageViewHolder(val page: ItemViewHolder) : RecyclerView.ViewHolder(page.view)
    /**
     * -1 means no page has been selected yet; onListCommitted skips its reselection while it stays
     * there.
     */
    private var currentPosition = -1
    private val layoutInflater = LayoutInflater.from(context)
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)
    /**
     * Pages are only ever added here, so lookups must filter by adapterPosition to find the one
     * bound to a position.
     */
    private val pages: MutableList<ItemViewHolder> = mutableListOf()
    /**
     * Cleared once a swipe passes 10% and set again when the pager rests at offset 0, so
     * onPageChanged fires once per swipe.
     */
    private var settled = true
    private var topBarHeight = 0
    private var bottomBarHeight = 0
    /**
     * The page dependencies are built once, on first page creation, and shared by every page that
     * takes them.
     */
    private val sharedPageLazy = LazyFactory.createSynchronizedLazy {
        createSharedPage(mediaSyncManager, spaceSaverRepository, mediaStorage, connectivity)
    }
    private val sharedPage get() = sharedPageLazy.value

    private var selectedMediaId: String? = null
    /**
     * The callback and id are set and cleared together by whenMediaAvailable, holding at most one
     * request.
     */
    private var pendingCallback: ((index: Int) -> Unit)? = null
    private var pendingMediaFileId: String? = null
    /**
     * Stays null until loadMrecAd runs; an ad page created earlier receives null.
     */
    private var mrecAd: ViewHandle? = null
    init {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (positionOffset == 0f) {
                    settled = true
                }
                // Which pages are passed depends on which side of halfway the offset is. At
                // position 3, offset 0.7 passes pages 4 then 3, and 0.3 passes 3 then 4. No call
                // is made unless both pages are found.
                if (positionOffset > .1f && positionOffset < .9f && settled) {
                    settled = false
                    val rightPosition = if (positionOffset > 0.5f) position else position + 1
                    val leftPosition = if (positionOffset > 0.5f) position + 1 else position
                    val getPageHolder = pages.firstOrNull { it.adapterPosition == leftPosition }
                    val getRightPageHolder = pages.firstOrNull { it.adapterPosition == rightPosition }
                    if (getPageHolder != null && getRightPageHolder != null) {
                        mediaViewerPageListener?.onPageChanged(getPageHolder, getRightPageHolder)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // The outgoing page is looked up before currentPosition is reassigned below, so it
                // still names the old page.
                val currentPageHolder = pages.firstOrNull { it.adapterPosition == currentPosition }
                currentPageHolder?.onStop()

                val newPageHolder = pages.firstOrNull { it.adapterPosition == position }
                if (newPageHolder != null) {
                    newPageHolder.onStart()
                    newPageHolder.onScrolled(topBarHeight, bottomBarHeight)
                }

                // A non-file item, such as an ad, gives null here, which calls onDismiss instead
                // of onItemSelected.
                val item = getItemAt(position)
                this@MediaViewerAdapter.currentPosition = position
                selectedMediaId = item?.id
                if (item != null) {
                    mediaViewerPageListener?.onItemSelected(item)
                }
                if (item == null) {
                    mediaViewerPageListener?.onDismiss()
                }
            }
        })

        // Only a real change of bar height (bottom − top) resizes the current page.
        topBarView.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val height = bottom - top
            if (topBarHeight != height) {
                topBarHeight = height
                updateCurrentPageSize()
            }
        }

        bottomBarView.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val height = bottom - top
            if (bottomBarHeight!= height) {
                bottomBarHeight = height
                updateCurrentPageSize()
            }
        }
    }

    private fun createSharedPage(manager: MediaDownloadManager, spaceSavingRepo: SpaceSaverRepository, mediaStorage: MediaStorage, connectivity: ConnectivityObserver): PvMediaViewerPageDependencies {
        return PvMediaViewerPageDependencies(manager, spaceSavingRepo, mediaStorage, connectivity, screenWake)
    }

    /**
     * The committed list no longer holds the selected id, so the item now at the old position is
     * reported. The position is clamped to the last index: currentPosition 5 in a 3-item list
     * reports index 2. An empty list gives index -1, getOrNull returns null, and nothing is
     * reported.
     */
    private fun onListCommitted(list: List<ListItem>) {
        if (currentPosition > -1 && differ.currentList.none { it.id == selectedMediaId }) {
            val position = min(currentPosition, list.size - 1)
            val item = list.getOrNull(position) as? FileMediaViewerItem
            val galleryItem = item?.galleryItem
            if (galleryItem != null) {
                mediaViewerPageListener?.onItemSelected(galleryItem)
            }
        }
        // The pending lookup is retried after every commit, so a file that arrives in a later list
        // still triggers its callback.
        val callback = pendingCallback
        val mediaFileId = pendingMediaFileId
        if (callback != null && mediaFileId != null) {
            whenMediaAvailable(mediaFileId, callback)
        }
    }

    private fun updateCurrentPageSize() {
        pages.firstOrNull { it.adapterPosition == currentPosition }?.onScrolled(topBarHeight, bottomBarHeight)
    }
    fun loadMrecAd() {
        // Only one ad is created until destroyMrecAd clears the field.
        if (mrecAd == null) {
            AppLog.internalError("Creating mrec ad")
            mrecAd = adsManager.loadNativeAd(context).also {
                it?.load()
            }
        }
    }
    fun submitList(items: List<ListItem>) {
        // The commit callback runs after the differ applies items, so currentList already equals
        // items inside onListCommitted.
        differ.submitList(items) {
            onListCommitted(items)
        }
    }
    fun unbindAllPages() {
        pages.forEach {
            it.detach()
        }
    }
    override fun getItemCount() = differ.currentList.size

    /**
     * The constant names differ from the pages they select in onCreateViewHolder. GIF gives
     * ImageItemView, and other images give ZoomableMediaViewer. PDF gives MediaViewerPage. Live
     * photos below Q, and anything unmatched, give VIEW_TYPE_IMAGE, which falls to
     * DebugMenuViewHolder. GIF is tested before the general image test so it keeps its own type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = differ.currentList[position]
        // Non-file items, or files without original media, get an empty type here.
        val mimeType = (item as? FileMediaViewerItem)?.galleryItem?.mediaFile?.let { mediaFile ->
            mediaFile.getOriginalMedia()
        }?.mimeType.orEmpty()
        return if (item is MediaViewerItem) {
            VIEW_TYPE_AD
        } else if (item is FileMediaViewerItem && item.galleryItem.mediaFile.type == MediaFileType.LIVE_PHOTO) {
            if (isQ()) VIEW_TYPE_LIVE_PHOTO else VIEW_TYPE_IMAGE
        } else if (MimeTypes.isGif(mimeType)) {
            VIEW_TYPE_IMAGE_ITEM
        } else if (MimeTypes.isImage(mimeType)) {
            VIEW_TYPE_ANIMATION
        } else if (MimeTypes.isVideo(mimeType)) {
            VIEW_TYPE_VIDEO
        } else if (MimeTypes.isPdf(mimeType)) {
            VIEW_TYPE_AUDIO
        } else {
            VIEW_TYPE_IMAGE
        }
    }

    /**
     * A match calls back at once and drops any pending request. Otherwise this request replaces
     * any earlier pending one, and onListCommitted retries it after each later commit.
     */
    fun whenMediaAvailable(mediaFileId: String, callback: (index: Int) -> Unit) {
        val list = differ.currentList
        val index = list.indexOfFirst { it is FileMediaViewerItem && it.galleryItem.mediaFile.id == mediaFileId }
        if (index >= 0) {
            pendingCallback = null
            pendingMediaFileId = null
            callback(index)
        } else {
            pendingCallback = callback
            pendingMediaFileId = mediaFileId
        }
    }

    fun destroyMrecAd() {
        // Nulling the field lets the next loadMrecAd create a new ad.
        AppLog.internalError("Destroying mrec ad")
        mrecAd?.dispose()
        mrecAd = null
    }
    /**
     * Matches by media file id, the same key areItemsTheSame uses, and returns -1 when the file is
     * absent.
     */
    fun indexOfItem(galleryItem: MediaGalleryItem): Int {
        return differ.currentList.indexOfFirst { it is FileMediaViewerItem && it.galleryItem.mediaFile.id == galleryItem.mediaFile.id }
    }

    /**
     * Indexes currentList directly, so an out-of-range position throws; non-file items give null.
     */
    fun getItemAt(position: Int): MediaGalleryItem? {
        val item = differ.currentList[position]
        return (item as? FileMediaViewerItem)?.galleryItem
    }

    /**
     * Only searches pages already created, and returns the first page whose bound item has the
     * file's id.
     */
    fun findPageByFile(mediaFile: MediaFile): ItemViewHolder? {
        return pages.firstOrNull {
            (it.item as? FileMediaViewerItem)?.galleryItem?.mediaFile?.id == mediaFile.id
        }
    }

    /**
     * Each page is recycled here and attached again in onResume, so the two calls pair up.
     */
    fun onPause() {
        pages.forEach {
            it.recycle()
        }
    }

    fun onResume() {
        pages.forEach {
            it.attach()
        }
    }

    /**
     * Each new page is given its view and listener and added to pages before the holder is
     * returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val page: ItemViewHolder = when (viewType) {
            VIEW_TYPE_ANIMATION -> {
                ZoomableMediaViewer(sharedPage)
            }
            VIEW_TYPE_VIDEO -> {
                VideoPage(sharedPage)
            }
            VIEW_TYPE_AUDIO -> {
                MediaViewerPage(sharedPage)
            }
            VIEW_TYPE_LIVE_PHOTO -> {
                LivePhotoViewerPage(sharedPage)
            }
            VIEW_TYPE_AD -> {
                MrecAdItem(mrecAd)
            }
            VIEW_TYPE_IMAGE_ITEM -> {
                ImageItemView(sharedPage)
            }
            else -> {
                DebugMenuViewHolder()
            }
        }
        page.createView(layoutInflater, parent)
        page.setListener(mediaViewerPageListener)
        pages.add(page)
        return PageViewHolder(page)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // Any page already at this position, which may be a different page, is detached first, so
        // only one page stays bound to the item. The new page then gets the current bar heights.
        // If this is the selected position, the selection is reported again for the new item.
        val oldPage = pages.firstOrNull { it.adapterPosition == position }
        oldPage?.detach()
        holder.page.bind(position, differ.currentList[position])
        holder.page.onScrolled(topBarHeight, bottomBarHeight)

        if (position == currentPosition) {
            val galleryItem = (differ.currentList[position] as? FileMediaViewerItem)?.galleryItem
            if (galleryItem != null) {
                mediaViewerPageListener?.onItemSelected(galleryItem)
            }
        }
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int, payloads: MutableList<Any>) {
        // Empty payloads mean a full rebind and detach the old page. A partial update, carrying
        // payloads from getChangePayload, keeps the page attached.
        if (payloads.isEmpty()) {
            val oldPage = pages.firstOrNull { it.adapterPosition == position }
            oldPage?.detach()
        }
        holder.page.bindWithPayloads(position, differ.currentList[position], payloads)
        holder.page.onScrolled(topBarHeight, bottomBarHeight)

        if (position == currentPosition) {
            val galleryItem = (differ.currentList[position] as? FileMediaViewerItem)?.galleryItem
            if (galleryItem != null) {
                mediaViewerPageListener?.onItemSelected(galleryItem)
            }
        }
    }

    override fun onViewRecycled(holder: PageViewHolder) {
        // Recycled holders are detached but stay in pages.
        holder.page.detach()
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private const val VIEW_TYPE_IMAGE = 1
        private const val VIEW_TYPE_ANIMATION = 2
        private const val VIEW_TYPE_VIDEO = 3
        private const val VIEW_TYPE_AUDIO = 4
        private const val VIEW_TYPE_LIVE_PHOTO = 5
        private const val VIEW_TYPE_AD = 6
        private const val VIEW_TYPE_IMAGE_ITEM = 7

        /**
         * File items are identified by media file id, and other items by id.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return if (oldItem is FileMediaViewerItem && newItem is FileMediaViewerItem) {
                    // file items match by their media file id
                    oldItem.galleryItem.mediaFile.id == newItem.galleryItem.mediaFile.id
                } else {
                    oldItem.id == newItem.id
                }
            }

            // File items compare their whole gallery item; other items compare by id alone.
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return if (oldItem is FileMediaViewerItem && newItem is FileMediaViewerItem) {
                    oldItem.galleryItem == newItem.galleryItem
                } else {
                    // For non-file items, matching ids also count as equal contents, so they are
                    // not rebound after a match.
                    oldItem.id == newItem.id
                }
            }

            // The checks run in a fixed order (rotation, favorite, new comments, comments), and
            // only the first difference is returned. If rotation and favorite both change, only
            // PvRotationChanged is sent. Both comment flags use FlagChange. With no difference,
            // the default payload is null, which leads to a full rebind.
            @Suppress("DuplicatedCode")
            override fun getChangePayload(oldItem: ListItem, newItem: ListItem): Any? {
                if (oldItem is FileMediaViewerItem && newItem is FileMediaViewerItem) {
                    if (oldItem.galleryItem.mediaFile.rotation != newItem.galleryItem.mediaFile.rotation) {
                        return PvRotationChanged(
                            oldItem.galleryItem.mediaFile.rotation,
                            newItem.galleryItem.mediaFile.rotation
                        )
                    }
                    if (oldItem.galleryItem.mediaFile.isFavorite != newItem.galleryItem.mediaFile.isFavorite) {
                        return FavoriteChange(
                            oldItem.galleryItem.mediaFile.isFavorite,
                            newItem.galleryItem.mediaFile.isFavorite
                        )
                    }
                    if (oldItem.galleryItem.hasNewComments != newItem.galleryItem.hasNewComments) {
                        return FlagChange(
                            oldItem.galleryItem.hasNewComments,
                            newItem.galleryItem.hasNewComments
                        )
                    }

                    if (oldItem.galleryItem.hasComments != newItem.galleryItem.hasComments) {
                        return FlagChange(
                            oldItem.galleryItem.hasComments,
                            newItem.galleryItem.hasComments
                        )
                    }
                }
                return super.getChangePayload(oldItem, newItem)
            }
        }
    }
}
