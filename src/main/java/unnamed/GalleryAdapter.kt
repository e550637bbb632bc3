/*
 * Shows a list of MediaGalleryItem as padded MediaThumbnailView cells. The adapter and a
 * ListSelector hold the same items list object. Each holder is a DragViewHolder wired to that
 * selector, and attachRecyclerView hands the RecyclerView to it.
 */
package unnamed

import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class GalleryAdapter(
    private val itemPadding: Int
) : RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {
  private val items = mutableListOf<MediaGalleryItem>()
  private val selector = ListSelector(this, items)

  fun attachRecyclerView(view: RecyclerView) {
    selector.attachRecyclerView(view)
  }

  fun getItems(): List<MediaGalleryItem> {
    return items
  }

  override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
    holder.bind(items[position])
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
    val view = MediaThumbnailView(parent.context).apply {
      setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
    }
    return GalleryViewHolder(view)
  }

  /**
   * Changes the list's contents in place rather than replacing the reference, so the selector's
   * list stays current. notifyDataSetChanged then rebinds every cell.
   */
  fun setItems(items: List<MediaGalleryItem>) {
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  inner class GalleryViewHolder(val thumbnail: MediaThumbnailView) : DragViewHolder(thumbnail, selector) {

    init {
      thumbnail.setBackgroundColor(Color.TRANSPARENT)
    }

    fun bind(galleryItem: MediaGalleryItem) {
      thumbnail.bindGalleryItem(galleryItem)
      // The 8 dp corner radius is converted to pixels and applied again on every bind.
      thumbnail.imageView.radius = DensityUtils.dpToPx(thumbnail.context, 8).toFloat()
      MediaImageLoader.loadThumbnail(thumbnail.context, galleryItem.mediaFile, thumbnail.imageView)
    }
  }
}
