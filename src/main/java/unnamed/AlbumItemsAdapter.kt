/*
 * Drives a RecyclerView of album cover choices from one flat list of Any. The list holds a header
 * String first, then every IconType entry or the stored photos, chosen by the folder icon flag.
 * setFolderIconEnabled and setPhotos store their input and call refresh, which rebuilds the list
 * and redraws it; selectItem only records the choice and redraws. getItemViewType tells headers
 * from cells by type, and onCreateViewHolder builds a TextView or a MediaThumbnailView to match.
 * onBindViewHolder fills the cell, wires its tap to the Listener, and sets the check mark when the
 * cell matches the selection.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.core.rewrite.media.model.MediaFile

/**
 * The rewrite album cover grid: a header and the album icons while the folder icon is on, else a
 * header and the album's files. Header items are Strings (the screen gives them the whole row);
 * the selected icon or file carries the check mark.
 */
class AlbumItemsAdapter(
    private val context: Context,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Told which icon or file the user picked as the cover. */
    interface Listener {
        fun onIconSelected(icon: IconType)
        fun onPhotoSelected(mediaFile: MediaFile)
    }

    /**
     * Rebuilt by refresh, and after any refresh index 0 holds the header string.
     */
    private val items = mutableListOf<Any>()
    private var photos: List<MediaFile> = emptyList()
    private var folderIconEnabled = false
    /**
     * Kept apart from items, so it survives refresh and a switch between icons and photos; null
     * shows no check mark.
     */
    private var selected: Any? = null

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount() = items.size

    fun setFolderIconEnabled(enabled: Boolean) {
        folderIconEnabled = enabled
        refresh()
    }

    fun setPhotos(photos: Collection<MediaFile>) {
        // A copy, so later changes to the caller's collection reach the grid only through another
        // setPhotos call.
        this.photos = photos.toList()
        refresh()
    }

    /** Marks [item] (an IconType or a MediaFile) as the current cover. */
    fun selectItem(item: Any) {
        selected = item
        notifyDataSetChanged()
    }

    fun refresh() {
        items.clear()
        if (folderIconEnabled) {
            items.add(context.getString(R.string.album_cover_icons_header))
            items.addAll(IconType.entries)
        } else {
            items.add(context.getString(R.string.album_cover_media_header))
            items.addAll(photos)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = if (items[position] is String) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == TYPE_HEADER) {
            TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                // Gives 16dp on the top and sides and 8dp at the bottom, in pixels.
                val padding = context.dpToPx(16f).toInt()
                setPadding(padding, padding, padding, padding / 2)
            }
        } else {
            MediaThumbnailView(context)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (view is TextView) {
            view.text = item as String
            return
        }
        val thumbnail = view as MediaThumbnailView
        val image = thumbnail.imageView
        when (item) {
            is IconType -> {
                image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                image.setImageDrawable(context.getDrawableCompat(item.drawable))
                // Set on every bind because holders are reused, so a tap reports the item now
                // bound and not an earlier one.
                thumbnail.setOnClickListener { listener.onIconSelected(item) }
            }
            is MediaFile -> {
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                MediaImageLoader.loadThumbnail(context, item, image)
                thumbnail.setOnClickListener { listener.onPhotoSelected(item) }
            }
        }
        // Files are matched by id, so a new MediaFile object for the same file, as after
        // setPhotos, still shows checked; icons are matched by equality.
        val isSelected = when (val current = selected) {
            is MediaFile -> item is MediaFile && item.id == current.id
            else -> item == current
        }
        thumbnail.setCheckableMode(isSelected)
        thumbnail.animateChecked(isSelected)
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
