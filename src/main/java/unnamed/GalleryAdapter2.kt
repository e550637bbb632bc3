/*
 * Shows media gallery items as a grid of thumbnail views, with single or multiple selection
 * handled by the base adapter and drag selection added by a touch listener. Changes between old
 * and new items are turned into payloads, so a thumbnail can be partly rebound instead of
 * reloaded. Each bind records which holder shows an item, which lets callers reach a thumbnail
 * directly. Callbacks for items that are not bound yet are stored and run once on that item's next
 * bind. When selection is limited to owned items, items not owned are shown as locked while
 * selection mode is on.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.core.rewrite.media.model.MediaFile
import kotlin.math.max

/**
 * Drag selection is installed only when a long click starts selection and multiple selection is
 * allowed, which the init block below checks.
 */
@Suppress("unused")
open class GalleryAdapter2(
        private val adapterListener: GalleryThumbnailListener? = null,
        selectionListener: SelectionCallbacks<MediaGalleryItem>? = null,
        private val recyclerView: RecyclerView,
        private val isSingleSelectionMode: Boolean = false,
        isSelectionMandatory: Boolean = false,
        startSelectionOnLongClick: Boolean = true,
        private val limitSelectionToOwned: Boolean = true) :
        AlbumSelectionAdapter<MediaGalleryItem, GalleryAdapter2.ThumbnailViewHolder>(selectionListener,
                isSingleSelectionMode,
                isSelectionMandatory = isSelectionMandatory,
                startSelectionOnLongClick = startSelectionOnLongClick) {
    /**
     * Holds the holder each item id was last bound to. A recycled holder is removed only while it
     * is still the entry for its item.
     */
    private val holdersById = mutableMapOf<String, ThumbnailViewHolder>()
    /**
     * Keeps one callback per media file id, so a later whenBound for the same unbound item
     * replaces the earlier callback. Each callback runs on the next bind and is then removed.
     */
    private val pendingActions = mutableMapOf<String, (MediaThumbnailView) -> Unit>()
    /**
     * Read on first use, so a layout manager attached after construction is still found. This is
     * null when the layout manager is not a GridLayoutManager.
     */
    private val gridLayoutManager by lazy { recyclerView.layoutManager as? GridLayoutManager }
    /**
     * Maps drag positions to selectItem and deselectItem. A drag begins from the long-clicked
     * holder's position.
     */
    private val touchListener = DragSelectTouchListener(
        this::selectAtPosition, this::deselectAtPosition
    )

    /**
     * With the limit off, every item is selectable. With it on, only owned items are.
     */
    override fun isSelectable(item: MediaGalleryItem) = !limitSelectionToOwned || item.mediaFile.isOwned

    override fun areItemsTheSame(oldItem: MediaGalleryItem, newItem: MediaGalleryItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: MediaGalleryItem, newItem: MediaGalleryItem): Boolean {
        return oldItem == newItem
    }

    /**
     * Only the first differing field, in this order, yields a payload. For example, an item whose
     * rotation and favorite flag both changed gets only PvRotationChanged.
     */
    override fun getChangePayload(oldItem: MediaGalleryItem, newItem: MediaGalleryItem): Any? {
        return when {
            oldItem.mediaFile.rotation != newItem.mediaFile.rotation -> PvRotationChanged(oldItem.mediaFile.rotation, newItem.mediaFile.rotation)
            oldItem.mediaFile.isFavorite != newItem.mediaFile.isFavorite -> FavoriteChange(oldItem.mediaFile.isFavorite, newItem.mediaFile.isFavorite)
            oldItem.mediaFile.backupState != newItem.mediaFile.backupState -> StateTransition(oldItem.mediaFile.backupState, newItem.mediaFile.backupState)
            oldItem.hasNewComments != newItem.hasNewComments -> FlagChange(oldItem.hasNewComments, newItem.hasNewComments)
            oldItem.hasComments != newItem.hasComments -> FlagChange(oldItem.hasComments, newItem.hasComments)
            else -> super.getChangePayload(oldItem, newItem)
        }
    }

    /**
     * Positions from the drag listener index straight into the item list, so a position out of
     * range throws.
     */
    private fun selectAtPosition(gridPosition: Int) = selectItem(getGalleryItem(gridPosition))

    private fun deselectAtPosition(gridPosition: Int) = deselectItem(getGalleryItem(gridPosition))

    /**
     * Returns null when no holder is recorded under the item's media file id.
     */
    fun findThumbnail(item: MediaGalleryItem): MediaThumbnailView? {
        return holdersById[item.mediaFile.id]?.thumbnail
    }

    init {
        if (startSelectionOnLongClick && !isSingleSelectionMode) {
            recyclerView.addOnItemTouchListener(touchListener)
        }
    }

    /** The id of the item drawn as the current one (the album cover), or null. */
    private var highlightedItemId: String? = null

    /**
     * A changed id rebinds every item, because bindItem sets each thumbnail's activated state from
     * this id. Setting the same id again does nothing.
     */
    fun setHighlightedItemId(itemId: String?) {
        if (highlightedItemId != itemId) {
            highlightedItemId = itemId
            notifyDataSetChanged()
        }
    }

    fun getGalleryItem(position: Int) = getItems()[position]

    // Synchronously find the index of the given media file
    // If the gallery is empty or the media file is not found - will return -1
    fun indexOfMediaFile(mediaFile: MediaFile): Int {
        // Scans in order comparing media file ids, so the first match wins.
        getItems().forEachIndexed { index, item ->
            if (item.mediaFile.id == mediaFile.id) {
                return index
            }
        }

        return -1
    }

    /**
     * Full bind: records the holder, then runs any stored callback for this item.
     */
    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val item = getGalleryItem(position)
        holder.bindItem(item)

        holdersById[item.id] = holder
        // The callback is removed after it runs, so it fires only once.
        if (item.mediaFile.id in pendingActions) {
            pendingActions[item.mediaFile.id]?.invoke(holder.thumbnail)
            pendingActions.remove(item.mediaFile.id)
        }
    }

    /**
     * A payload bind does the same bookkeeping, so a partial rebind also runs stored callbacks.
     */
    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getGalleryItem(position)
        holder.bindItem(item, payloads)

        holdersById[item.id] = holder
        if (item.mediaFile.id in pendingActions) {
            pendingActions[item.mediaFile.id]?.invoke(holder.thumbnail)
            pendingActions.remove(item.mediaFile.id)
        }
    }

    /**
     * Every view type gets a plain thumbnail view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        return ThumbnailViewHolder(MediaThumbnailView(parent.context))
    }

    override fun onViewRecycled(holder: ThumbnailViewHolder) {
        // The entry is left alone if another holder has been bound to the same id since, so that
        // holder stays findable.
        if (holdersById[holder.currentItem?.id] == holder) {
            holder.currentItem?.id?.let {
                holdersById.remove(it)
            }
        }

        super.onViewRecycled(holder)
    }

    /**
     * When a holder is recorded, the callback runs immediately. Otherwise it waits in
     * pendingActions until the item is bound.
     */
    fun whenBound(item: MediaGalleryItem, onResult: (MediaThumbnailView) -> Unit) {
        if (holdersById.containsKey(item.mediaFile.id)) {
            holdersById[item.mediaFile.id]?.thumbnail?.let {
                onResult(it)
            }
        } else {
            pendingActions[item.mediaFile.id] = onResult
        }
    }

    /**
     * An inner class, so it can read the highlight id, the selection state and the listener.
     */
    inner class ThumbnailViewHolder(internal val thumbnail: MediaThumbnailView) : RecyclerView.ViewHolder(thumbnail) {
        internal var currentItem: MediaGalleryItem? = null
        /**
         * The rotation the image was loaded with on the last full bind, used as the base for
         * rotation payloads.
         */
        private var lastRotation = 0

        init {
            // In selection mode, unselectable items swallow the click. Otherwise the base
            // adapter's selection handling comes first, and only clicks it does not consume reach
            // the listener.
            thumbnail.setOnClickListener {
                currentItem?.let {
                    if (isInSelectionMode() && !isSelectable(it)) {
                        return@setOnClickListener
                    }

                    if (!handleSelectionClick(it)) {
                        adapterListener?.onThumbnailClicked(it, thumbnail)
                    }
                }
            }

            // If the base adapter accepts the long click, drag selection starts at this view's
            // position in the RecyclerView. Returns false when no item is bound.
            thumbnail.setOnLongClickListener {
                currentItem?.let {
                    val result = handleSelectionLongClick(it)
                    if (result) {
                        touchListener.startSelection(recyclerView.getChildAdapterPosition(thumbnail))
                    }

                    return@setOnLongClickListener result
                }

                return@setOnLongClickListener false
            }
        }

        /**
         * Null or empty payloads cause a full bind, which loads the image and sets check state
         * without animation. Otherwise each payload applies only its own update. Both paths first
         * set currentItem, the item view and the highlight.
         */
        fun bindItem(galleryItem: MediaGalleryItem, payloads: MutableList<Any>? = null) {
            currentItem = galleryItem
            thumbnail.bindGalleryItem(galleryItem)
            thumbnail.isActivated = galleryItem.id == highlightedItemId
            // An item is locked only when selection is limited to owned items and this one is not
            // owned.
            val locked = limitSelectionToOwned && !galleryItem.mediaFile.isOwned

            if (payloads != null && !payloads.isEmpty()) {
                payloads.forEach {
                    when (it) {
                        is SelectionChangePayload -> {
                            // Reacts only when selection mode itself was switched on or off.
                            if (it.selectionModeChanged) {
                                if (locked) {
                                    // Selection mode cannot be enabled when the item is locked
                                    thumbnail.locked = it.isInSelectionMode
                                } else if (it.isInSelectionMode && !isSingleSelectionMode && true == isSelectable(galleryItem)) {
                                    // Falls back to 4 spans without a grid layout manager.
                                    // Example: 4 spans, adapter position 9 and first visible position 4 give row
                                    // 9/4 - 4/4 = 1, so a delay of 25 ms.
                                    val spans = gridLayoutManager?.spanCount ?: 4
                                    // Rows above the first visible row would give a negative
                                    // value, so the result is clamped to 0.
                                    val row = max(0, (adapterPosition / spans) - ((gridLayoutManager?.findFirstVisibleItemPosition() ?: 0) / spans))
                                    // 25 ms per visible row makes the checkboxes appear from top
                                    // to bottom.
                                    thumbnail.setCheckableMode(true, ANIMATE_DURATION, row * 25L)
                                } else {
                                    // Covers leaving selection mode, single-selection mode and
                                    // unselectable items.
                                    thumbnail.setCheckableMode(false)
                                }
                            }

                            // In single-selection mode, only the selected item stays checkable
                            // after a selection change.
                            if (!locked && it.selectionChanged) {
                                thumbnail.animateChecked(it.isSelected, ANIMATE_DURATION)
                                val checked = galleryItem.isInSelectionMode && (!isSingleSelectionMode || galleryItem.isSelected) && isSelectable(galleryItem)
                                thumbnail.setCheckableMode(checked)
                            }
                        }
                        is PvRotationChanged -> {
                            // Rotate relative to the rotation the image was loaded with
                            thumbnail.imageView.imageRotation = (it.to - lastRotation).toFloat()
                        }
                        is FlagChange -> {
                            // Rebind so the changed flag is shown
                            thumbnail.bindGalleryItem(galleryItem)
                        }
                    }
                }
            } else {
                // Checkable only when the item is unlocked, in selection mode and selectable, and
                // either multiple selection is on or this is the selected item.
                val checked = !locked && galleryItem.isInSelectionMode &&
                        (!isSingleSelectionMode || galleryItem.isSelected) && isSelectable(galleryItem)
                MediaImageLoader.loadThumbnail(thumbnail.context,
                        galleryItem.mediaFile,
                        thumbnail.imageView)
                thumbnail.setCheckableMode(checked)
                thumbnail.animateChecked(galleryItem.isSelected)
                // Later rotation payloads are applied relative to this value. For example, loaded
                // at 90 with a payload to 180 sets the image rotation to 90.
                lastRotation = galleryItem.mediaFile.rotation
                // The lock is shown only while the adapter is in selection mode.
                thumbnail.locked = locked && isInSelectionMode()
            }
        }
    }

    companion object {
        /**
         * In milliseconds, used for the checkable-mode and check animations.
         */
        private const val ANIMATE_DURATION = 200L
    }
}

/** The media grid adapter of the album cover screen, where one photo at a time is picked as the cover. */
class MediaGalleryAdapter(adapterListener: GalleryThumbnailListener?, selectionListener: SelectionCallbacks<MediaGalleryItem>?,
        recyclerView: RecyclerView) : GalleryAdapter2(adapterListener, selectionListener, recyclerView, isSingleSelectionMode = true)
