package unnamed

import android.annotation.SuppressLint
import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for import items; selecting a new item can be vetoed by the optional
 * itemsSelectionListener.
 */
class MediaSelectionAdapter(
    selectionListener: SelectionListener2<ImageSource>,
    private val itemsSelectionListener: SelectionListener3?
) : SelectableListAdapter<ImageSource, MediaSelectionAdapter.MediaViewHolder>(selectionListener) {
    /**
     * Set to the item picked while the selection was empty, i.e. the first item of a selection
     * run.
     */
    private var selectedItem: ImageSource? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = parent.inflate(LayoutIds.media_import_item, parent, false)
        return MediaViewHolder(view, itemsSelectionListener)
    }

    /**
     * The whole list is swapped, so no item-level diff is available and a full rebind is used.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(importItems: List<ImageSource>) {
        items.clear()
        items.addAll(importItems)
        notifyDataSetChanged()
    }

    inner class MediaViewHolder(
        private val containerView: View,
        private val itemSelectionListener: SelectionListener3?
    ) : RecyclerView.ViewHolder(containerView), ViewProvider {
        private var item: ImageSource? = null

        override fun getView() = containerView

        init {
            getView().setOnClickListener { toggleSelection() }
        }

        fun bindItem(item: ImageSource) {
            this.item = item
            if (item is VaultImportableItem) {
                bindFileItem(item)
            } else if (item is DcimImportableItem) {
                bindMediaItem(item)
            }
            // Set on every bind so a recycled holder never keeps the previous item's highlight.
            galleryView.isSelected = item.isSelected()
        }

        fun bindMediaItem(item: DcimImportableItem) {
            if (MimeTypes.isVideo(item.getMimeType())) {
                galleryView.isVideo = true
                galleryView.isGif = false
            } else if (MimeTypes.isGif(item.getMimeType())) {
                galleryView.isVideo = false
                galleryView.isGif = true
            } else {
                galleryView.isVideo = false
                galleryView.isGif = false
            }

            // Videos load from their MediaStore content URI by id. On Tiramisu and later, GIFs
            // load the full file, and everything else loads the thumbnail file.
            if (MimeTypes.isVideo(item.getMimeType())) {
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id.toLong())
                ImageLoader.with(getView().context)
                    .loadUri(uri)
                    .withOptions(ImageOptions.DEFAULT)
                    .placeholder(DrawableIds.media_placeholder)
                    .applyDefaults()
                    .into(galleryView)
            } else if (isTiramisu() && MimeTypes.isGif(item.getMimeType())) {
                ImageLoader.with(getView().context)
                    .load(item.getFile())
                    .withOptions(ImageOptions.DEFAULT)
                    .placeholder(DrawableIds.media_placeholder)
                    .applyDefaults()
                    .into(galleryView)
            } else {
                ImageLoader.with(getView().context)
                    .load(item.getThumbFile())
                    .withOptions(ImageOptions.DEFAULT)
                    .placeholder(DrawableIds.media_placeholder)
                    .applyDefaults()
                    .into(galleryView)
            }
        }

        fun bindFileItem(item: VaultImportableItem) {
            galleryView.showMedia(item.media)
            galleryView.refresh()
        }

        fun toggleSelection() {
            // A click before the first bind does nothing.
            val current = item ?: return

            val wasSelected = current.isSelected()
            // The selection size this click would produce: with 3 selected, tapping an unselected
            // item asks about 4, and tapping a selected one about 2.
            val newCount = if (!wasSelected) selectedItems.size + 1 else selectedItems.size - 1

            // With no listener, every change is allowed.
            val allowed = itemSelectionListener?.onSelectionChanged(newCount) ?: true

            // Deselecting always proceeds; only adding an item can be refused.
            if (wasSelected || allowed) {
                if (wasSelected) {
                    deselectItem(current)
                    galleryView.isSelected = false
                } else {
                    if (selectedItems.isEmpty()) {
                        selectedItem = current
                    }
                    // Highlight only if selectItem reports the item was taken.
                    if (selectItem(current)) {
                        galleryView.isSelected = true
                    }
                }
            }
        }
    }
}
