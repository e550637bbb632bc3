/*
 * RecyclerView adapter that shows importable media items in gallery cells and lets the user select
 * them. replaceItems swaps the whole list. Each holder binds either a vault item (its media and
 * thumbnail) or a DCIM item (video and GIF flags, with the image source chosen by MIME type).
 * Tapping a cell toggles its selection. Before a new selection, the optional listener is asked
 * with the resulting count and can refuse it, and the first item picked into an empty selection is
 * remembered.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.base.widget.GalleryViewableMediaView

class MediaSelectionAdapter(
    selectionListener: SelectionListener2<ImageSource>,
    private val itemsSelectionListener: SelectionListener3?
) : SelectableListAdapter<ImageSource, MediaSelectionAdapter.MediaViewHolder>(selectionListener) {
    /**
     * Holds the item selected while the selection was empty; only toggleSelection sets it, and
     * nothing shown clears it on deselect.
     */
    private var selectedItem: ImageSource? = null

    override fun getItemCount() = getItems().size

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        holder.bindItem(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = android.view.LayoutInflater.from(parent.context).inflate(LayoutIds.media_import_item, parent, false)
        return MediaViewHolder(view, itemsSelectionListener)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(importItems: List<ImageSource>) {
        // Clears and refills the backing list in place, then redraws every row because no per-item
        // diff is computed.
        getItems().clear()
        getItems().addAll(importItems)
        notifyDataSetChanged()
    }

    inner class MediaViewHolder(
        private val containerView: View,
        private val itemSelectionListener: SelectionListener3?
    ) : RecyclerView.ViewHolder(containerView), ViewProvider {
        private var item: ImageSource? = null
        /**
         * Looked up on each access with requireViewById, which throws if the inflated layout lacks
         * this view.
         */
        private val galleryView: GalleryViewableMediaView get() = containerView.requireViewById(ViewIds.galleryView)

        override fun getView() = containerView

        init {
            // The listener is attached once per holder and acts on whichever item was bound last.
            getView().setOnClickListener { toggleSelection() }
        }

        fun bindItem(item: ImageSource) {
            this.item = item
            if (item is VaultImportableItem) {
                bindFileItem(item)
            } else if (item is DcimImportableItem) {
                bindMediaItem(item)
            }
            // The highlight is reset on every bind because holders are recycled across positions.
            galleryView.isSelected = item.isSwitched()
        }

        fun bindMediaItem(item: DcimImportableItem) {
            if (MimeTypes.isVideo(item.mimeType)) {
                galleryView.setVideo(true)
                galleryView.setGif(false)
            } else if (MimeTypes.isGif(item.mimeType)) {
                galleryView.setVideo(false)
                galleryView.setGif(true)
            } else {
                galleryView.setVideo(false)
                galleryView.setGif(false)
            }

            // Videos load a MediaStore video content URI built from the item id. When isTiramisu()
            // is true, GIFs load item.file itself, and every other case loads thumbFile.
            if (MimeTypes.isVideo(item.mimeType)) {
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id.toLong())
                ImageLoader.with(getView().context)
                    .load(uri)
                    .apply(ImageOptions.DEFAULT)
                    .placeholder(DrawableIds.media_placeholder)
                    .centerCrop()
                    .into(galleryView)
            } else if (isTiramisu() && MimeTypes.isGif(item.mimeType)) {
                ImageLoader.with(getView().context)
                    .load(item.file)
                    .apply(ImageOptions.DEFAULT)
                    .placeholder(DrawableIds.media_placeholder)
                    .centerCrop()
                    .into(galleryView)
            } else {
                ImageLoader.with(getView().context)
                    .load(item.thumbFile)
                    .apply(ImageOptions.DEFAULT)
                    .placeholder(DrawableIds.media_placeholder)
                    .centerCrop()
                    .into(galleryView)
            }
        }

        fun bindFileItem(item: VaultImportableItem) {
            galleryView.setMedia(item.media)
            galleryView.loadThumbnail()
        }

        fun toggleSelection() {
            val current = item ?: return

            val wasSelected = current.isSwitched()
            // This is the count the selection would have after the tap: with 3 selected, tapping
            // an unselected cell gives 4 and tapping a selected one gives 2.
            val newCount = if (!wasSelected) getSelectedItems().size + 1 else getSelectedItems().size - 1

            // With no listener the tap is allowed; the listener's answer is ignored for
            // deselection.
            val allowed = itemSelectionListener?.onSelectionChanged(newCount) ?: true

            if (wasSelected || allowed) {
                if (wasSelected) {
                    deselectItem(current)
                    galleryView.isSelected = false
                } else {
                    if (getSelectedItems().isEmpty()) {
                        selectedItem = current
                    }
                    // The highlight is turned on only when selectItem reports that the item was
                    // added.
                    if (selectItem(current)) {
                        galleryView.isSelected = true
                    }
                }
            }
        }
    }
}
