/*
 * Subclasses bind rows from getItem; setItems replaces the whole array and refreshes every row,
 * and a null array shows no rows.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over an array of items. */
abstract class ArrayRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private var items: Array<T>? = null) :
    RecyclerView.Adapter<VH>() {

    /**
     * Throws NullPointerException while no array is set.
     */
    fun getItem(position: Int): T = items!![position]

    fun setItems(items: Array<T>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
