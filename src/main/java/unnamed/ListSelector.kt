package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag reordering for an adapter over [items] (the adapter's own list, moved in place). A drag is
 * started by the holder ([DragViewHolder] after its press delay) through [startDrag], not by the
 * touch helper's own long press; it moves in all four directions, so items cross grid rows.
 */
class ListSelector<T, VH : DragViewHolder>(
    private val adapter: RecyclerView.Adapter<VH>,
    private val items: MutableList<T>
) {
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean = false

        override fun isItemViewSwipeEnabled(): Boolean = false

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags = if (viewHolder is DragViewHolder) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                0
            }
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false
            }
            // Remove then insert: moving 1 to 3 turns [a,b,c,d] into [a,c,d,b].
            items.add(to, items.removeAt(from))
            adapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // The drop: the holder settles back from its lifted look.
            (viewHolder as? DragViewHolder)?.let {
                it.isDragging = false
                it.endDrag()
            }
        }
    })

    fun attachRecyclerView(recyclerView: RecyclerView) {
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /** Lifts [holder] and hands it to the touch helper, which follows the finger from here. */
    fun startDrag(holder: DragViewHolder) {
        holder.isDragging = true
        holder.animatePress(100L)
        touchHelper.startDrag(holder)
    }
}
