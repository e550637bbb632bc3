/*
 * Keeps a list of entries, each pairing an AlbumItem2 with a mutable check flag, and shows them as
 * check box rows from item_lock_album. setItems rebuilds the entries, keeps the check on albums
 * whose id was already selected, and reports the selection. It does not notify the RecyclerView,
 * so refresh must follow for the rows to change. A tap flips one entry and hideProgress sets them
 * all, and each reports the new selection.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The albums that can be given a password, each with a check box. Every change of the selection is
 * reported to [selectionCallbacks].
 */
class AlbumsAdapter(context: Context, private val selectionCallbacks: SelectionCallbacks<Any?>) :
    RecyclerView.Adapter<AlbumsAdapter.Holder>() {

    class Entry(val albumItem: AlbumItem2, var isSelected: Boolean = false)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.requireViewById<CheckBox>(R.id.albumCheck)
        val name: TextView = view.requireViewById<TextView>(R.id.albumName)
    }

    private val inflater = LayoutInflater.from(context)
    private var entries: List<Entry> = emptyList()

    val selectedItems: List<Entry> get() = entries.filter { it.isSelected }

    /** Keeps the selection of albums that are still in the list. */
    fun setItems(items: List<AlbumItem2>) {
        // Example: with A and B checked and new items B and C, only B stays checked.
        val selectedIds = selectedItems.map { it.albumItem.album.getId() }.toSet()
        entries = items.map { Entry(it, it.album.getId() in selectedIds) }
        selectionCallbacks.onItemsSelected(selectedItems)
    }

    fun refresh() = notifyDataSetChanged()

    /**
     * An empty list counts as not all selected.
     */
    fun isAllSelected(): Boolean = entries.isNotEmpty() && entries.all { it.isSelected }

    /** Selects every album, or none when all are selected already. */
    fun hideProgress() {
        val select = !isAllSelected()
        entries.forEach { it.isSelected = select }
        notifyDataSetChanged()
        selectionCallbacks.onItemsSelected(selectedItems)
    }

    override fun getItemCount(): Int = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(inflater.inflate(R.layout.item_lock_album, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = entries[position]
        holder.name.text = entry.albumItem.album.getName()
        holder.check.isChecked = entry.isSelected
        // Flips the bound Entry and updates the box in place, without rebinding the row.
        holder.itemView.setOnClickListener {
            entry.isSelected = !entry.isSelected
            holder.check.isChecked = entry.isSelected
            selectionCallbacks.onItemsSelected(selectedItems)
        }
    }
}
