/*
 * Keeps a list of gallery items sorted newest first and shows each one as a thumbnail, either
 * alone in the grid or in a row beside its name. Selection lives in the ItemListener when there is
 * one; otherwise it lives in the adapter's own set of ids. Every change redraws all rows through
 * notifyDataSetChanged. After changes made in the adapter's own set, SelectionListener receives
 * the selected items in list order.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The file grid of the rewrite album and trash screens. A tap opens the file, or toggles it while
 * selection is enabled; a long tap starts selection. The list display shows each file's name
 * beside its thumbnail.
 */
class MediaGridAdapter(
    private val itemListener: ItemListener? = null,
    private var selectable: Boolean = false,
    private var displayType: DisplayType = DisplayType.GRID,
    private val listener: SelectionListener? = null
) : RecyclerView.Adapter<MediaGridAdapter.ViewHolder>() {

    /** The album screen: it opens files and keeps the selection itself. */
    interface ItemListener {
        fun onItemClicked(item: MediaGalleryItem)

        fun onItemLongClicked(item: MediaGalleryItem)

        fun isSelected(item: MediaGalleryItem): Boolean

        fun onSelectionToggled(item: MediaGalleryItem)
    }

    interface SelectionListener {
        fun onSelectionChanged(selected: List<MediaGalleryItem>)
    }

    /**
     * name is null in the grid display. The root is the thumbnail itself in the grid and the
     * horizontal row in the list display.
     */
    class ViewHolder(val thumbnail: MediaThumbnailView, val name: TextView?, root: ViewGroup) : RecyclerView.ViewHolder(root)

    private var items: List<MediaGalleryItem> = emptyList()
    private var sortOrder = SortOrder.defaultOrder()
    /**
     * Ids the adapter marks as selected itself. Its insertion order does not matter, because
     * selectedItems filters the list and keeps the list's order.
     */
    private val selected = LinkedHashSet<String>()

    fun setItems(items: List<MediaGalleryItem>) {
        /**
         * Sorts on arrival so positions match the current sort order before any row is bound.
         */
        this.items = sorted(items)
        // Selected files that left the list are no longer selected.
        selected.retainAll(this.items.map { it.id }.toSet())
        notifyDataSetChanged()
    }

    fun clearItems() = setItems(emptyList())

    fun refresh() = notifyDataSetChanged()

    fun setSelectionEnabled(enabled: Boolean) {
        selectable = enabled
        // Disabling empties only the adapter's own set. A selection kept by itemListener stays as
        // it is.
        if (!enabled) selected.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        items.forEach { selected.add(it.id) }
        onSelectionChanged()
    }

    fun clearSelection() {
        selected.clear()
        onSelectionChanged()
    }

    /** The listener's selection when there is a listener, else the adapter's own. */
    private fun isSelected(item: MediaGalleryItem) = itemListener?.isSelected(item) ?: (item.id in selected)

    fun selectedItems(): List<MediaGalleryItem> = items.filter { isSelected(it) }

    fun setDisplayType(displayType: DisplayType) {
        this.displayType = displayType
        notifyDataSetChanged()
    }

    /** Newest first, by import time or by the time the file was made on the device. */
    fun setSortOrder(sortOrder: SortOrder) {
        this.sortOrder = sortOrder
        items = sorted(items)
        notifyDataSetChanged()
    }

    /**
     * Any order other than BY_CREATED_ON_DEVICE sorts by importedAt. sortedByDescending is stable,
     * so items with equal times keep their previous relative order.
     */
    private fun sorted(items: List<MediaGalleryItem>) = when (sortOrder) {
        SortOrder.BY_CREATED_ON_DEVICE -> items.sortedByDescending { it.mediaFile.createdAtOnDevice }
        else -> items.sortedByDescending { it.mediaFile.importedAt }
    }

    private fun onSelectionChanged() {
        notifyDataSetChanged()
        listener?.onSelectionChanged(selectedItems())
    }

    override fun getItemCount() = items.size

    /**
     * The view type is the DisplayType's ordinal. After setDisplayType, holders of the old shape
     * are not reused for the new one.
     */
    override fun getItemViewType(position: Int) = displayType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val thumbnail = MediaThumbnailView(context)
        // Any display type other than LIST gets the bare thumbnail at full width and wrapped
        // height.
        if (viewType != DisplayType.LIST.ordinal) {
            thumbnail.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return ViewHolder(thumbnail, null, thumbnail)
        }
        // Gives a 64dp square for the thumbnail. At density 2 this is 128px, which leaves a 32px
        // gap before the name.
        val size = context.dpToPx(64f).toInt()
        val name = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(thumbnail, LinearLayout.LayoutParams(size, size))
            // Width 0 with weight 1 lets the name take all the row width the thumbnail leaves.
            addView(name, LinearLayout.LayoutParams(0, size, 1f).apply { marginStart = size / 4 })
        }
        return ViewHolder(thumbnail, name, row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.thumbnail.bindGalleryItem(item)
        MediaImageLoader.loadThumbnail(context, item.mediaFile, holder.thumbnail.imageView)
        holder.name?.text = item.mediaFile.originalFilename
        holder.thumbnail.setCheckableMode(selectable)
        holder.thumbnail.animateChecked(isSelected(item))
        holder.itemView.setOnClickListener {
            if (selectable && itemListener != null) {
                itemListener.onSelectionToggled(item)
            } else if (selectable) {
                // remove returns false when the id was absent, so the id is added instead. Each
                // tap flips the item's state.
                if (!selected.remove(item.id)) selected.add(item.id)
                onSelectionChanged()
            } else {
                itemListener?.onItemClicked(item)
            }
        }
        holder.itemView.setOnLongClickListener {
            itemListener?.onItemLongClicked(item)
            // Returning true consumes the long press, even when there is no itemListener, so no
            // click follows it.
            true
        }
    }
}
