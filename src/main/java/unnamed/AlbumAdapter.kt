/*
 * Shows album items in a RecyclerView, binding each row's title, cover and sharing indicators, and
 * reports cover clicks to an optional listener. When reordering is enabled, a long press on a row
 * starts a drag through the ItemTouchHelper. Each move shifts the entry in the backing list and
 * notifies the adapter. When the gesture goes idle, the listener receives the new album order.
 * setAlbums replaces the list and lets AlbumDiffCallback dispatch the change notifications.
 * attachTo must be called for dragging to work.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class AlbumAdapter(
  context: Context,
  private val isReorderEnabled: Boolean = false,
  private val albumAdapterListener: AlbumAdapterListener? = null
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

  private val layoutInflater = LayoutInflater.from(context)
  /**
   * onMove edits this same list instance in place, and setAlbums refills it rather than replacing
   * it.
   */
  private var albums: MutableList<AlbumItem2> = mutableListOf()
  /**
   * Long-press drag is off here. The holder's long-click listener, set only when isReorderEnabled,
   * starts the drag explicitly.
   */
  private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
    override fun isLongPressDragEnabled(): Boolean {
      return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
      return true
    }

    override fun getMovementFlags(
      recyclerView: RecyclerView,
      viewHolder: RecyclerView.ViewHolder
    ): Int {
      val dragFlags = if (viewHolder is AlbumViewHolder) {
         ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
      } else {
        0
      }
      // Swipe flags are zero, so no row can be swiped away even though swiping is reported as
      // enabled.
      val swipeFlags = 0
      return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
      recyclerView: RecyclerView,
      viewHolder: RecyclerView.ViewHolder,
      target: RecyclerView.ViewHolder
    ): Boolean {
      return if (target is AlbumViewHolder) {
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        // Removes the item, then reinserts it at the target index: moving 0 to 2 in [a,b,c] gives
        // [b,c] and then [b,c,a].
        albums.add(toPosition, albums.removeAt(fromPosition))
        this@AlbumAdapter.notifyItemMoved(fromPosition, toPosition)
        true
      } else {
        false
      }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
      super.onSelectedChanged(viewHolder, actionState)
      // Reports the order once, when the gesture ends, rather than on every intermediate move.
      if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
        albumAdapterListener?.onAlbumsReordered(albums.map { it.album })
      }
    }
  })

  override fun getItemCount() = albums.size

  fun attachTo(view: RecyclerView) {
    itemTouchHelper.attachToRecyclerView(view)
  }

  override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
    holder.bind(albums[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder =
    AlbumViewHolder(layoutInflater)

  fun setAlbums(albums: List<AlbumItem2>) {
    // The snapshot is needed because the list is cleared next; without it the diff would compare
    // the new list with itself.
    val oldAlbumList = this.albums.toList()
    this.albums.clear()
    this.albums.addAll(albums)
    AlbumDiffCallback.dispatchDiff(oldAlbumList, this.albums, this)
  }

  inner class AlbumViewHolder(
    inflater: LayoutInflater,
    private val viewBinding: AlbumItemBinding = AlbumItemBinding.inflate(inflater)
  ) : RecyclerView.ViewHolder(viewBinding.root) {
    private var album: AlbumItem2? = null

    init {
      viewBinding.albumCover.setOnClickListener { handleClick(it) }
      // Without this listener no drag can start, since long-press drag is disabled in the
      // callback.
      if (isReorderEnabled) {
        viewBinding.root.setOnLongClickListener { handleLongClick(it) }
      }
    }

    private fun handleClick(view: View) {
      // A click that arrives before the first bind does nothing, because album is still null.
      album?.let { albumAdapterListener?.onAlbumClicked(it.album) }
    }

    private fun handleLongClick(view: View): Boolean {
      itemTouchHelper.startDrag(this)
      return true
    }

    fun bind(item: AlbumItem2) {
      album = item
      viewBinding.albumTitle.text = item.album.getDisplayLabel(viewBinding.root.context)
      viewBinding.albumCover.albumItem = item
      viewBinding.sharingIcon.setVisible(item.album.isShared)
      viewBinding.sharingIcon.isSelected = item.isSelected
      // The badge and pointer appear only when the album is shared and the item is selected.
      viewBinding.sharingNewContentBadge.setVisible(item.album.isShared && item.isSelected)
      viewBinding.sharingNewContentPointer.setVisible(item.album.isShared && item.isSelected)
    }
  }
}
