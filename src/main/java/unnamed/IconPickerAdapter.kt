/*
 * Shows a RecyclerView list of app icons grouped into categories, each optionally preceded by a
 * text header, and reports a tap on an icon together with its category through onIconSelected.
 * setCategories flattens the categories into one list of PickerItem rows, which getItemViewType,
 * onCreateViewHolder and onBindViewHolder turn into header or icon holders. selectedIcon is shared
 * state: setting it refreshes the old and new icon rows, and each IconViewHolder reads it on bind
 * to set its checkbox.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class IconPickerAdapter(
    private val context: Context,
    private val onIconSelected: (AppIcon, AppIconSet) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One row of the flattened list, either a header label or an icon paired with the category it
     * came from, so a tap can report both.
     */
    sealed class PickerItem {
        data class Header(
            val label: String,
        ) : PickerItem()

        data class Icon(
            val icon: AppIcon,
            val category: AppIconSet,
        ) : PickerItem()
    }

    private var items: List<PickerItem> = emptyList()

    var selectedIcon: AppIcon? = null
        set(value) {
            if (field == value) {
                return
            }
            // Both positions are looked up before field changes, since the old lookup compares
            // against field; the first matching Icon row wins if an icon appears in several
            // categories.
            val oldSelectedPosition = items.indexOfFirst { it is PickerItem.Icon && it.icon == field }
            val newSelectedPosition = items.indexOfFirst { it is PickerItem.Icon && it.icon == value }
            field = value
            notifyItemChanged(oldSelectedPosition)
            notifyItemChanged(newSelectedPosition)
        }

    /**
     * Rows follow argument order: for category A with a label and B without one, the list is
     * header A, A's icons, then B's icons with no header.
     */
    fun setCategories(vararg categories: AppIconSet) {
        val list = mutableListOf<PickerItem>()
        categories.forEach { category ->
            category.labelRes?.let {
                val header = context.getString(it)
                if (header != null) {
                    list.add(PickerItem.Header(header))
                }
            }
            list.addAll(category.appIcons.map { PickerItem.Icon(it, category) })
        }
        items = list
    }

    override fun getItemViewType(position: Int): Int {
        // 0 marks a header and 1 an icon; onCreateViewHolder must use the same numbers or it
        // throws.
        return when (items[position]) {
            is PickerItem.Header -> 0
            is PickerItem.Icon -> 1
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is PickerItem.Header -> {
                (holder as HeaderViewHolder).bind(item)
            }

            is PickerItem.Icon -> {
                (holder as IconViewHolder).bind(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater  = LayoutInflater.from(context)
        return when (viewType) {
            0 -> HeaderViewHolder(ItemHeaderBinding.inflate(layoutInflater, parent, false))
            1 -> IconViewHolder(ItemIconBinding.inflate(layoutInflater, parent, false), onIconSelected)
            else -> throw IllegalArgumentException("Invalid viewType $viewType")
        }
    }

    private inner class IconViewHolder(
        val binding: ItemIconBinding,
        onClickListener: (AppIcon, AppIconSet) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null until bind runs, so a click on a holder that was never bound does nothing.
         */
        private var item: PickerItem.Icon? = null

        init {
            // Tapping the checkbox and tapping the rest of the row both send the same icon and
            // category.
            binding.checkbox.setOnClickListener { onCheckRequested(onClickListener) }
            binding.root.setOnClickListener { onItemClicked(onClickListener, it) }
        }

        private fun onCheckRequested(onClickListener: (AppIcon, AppIconSet) -> Unit) {
            item?.let { onClickListener(it.icon, it.category) }
        }

        private fun onItemClicked(onClickListener: (AppIcon, AppIconSet) -> Unit, view: View) {
            item?.let { onClickListener(it.icon, it.category) }
        }

        fun bind(item: PickerItem.Icon) {
            this.item = item
            binding.image.setImageResource(item.icon.iconRes)
            binding.title.text = item.icon.label(context)
            // Reads the adapter's selectedIcon, which is why this holder is an inner class;
            // rebinding after a selection change updates the tick.
            binding.checkbox.isChecked = selectedIcon == item.icon
        }
    }

    private inner class HeaderViewHolder(
        val binding: ItemHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PickerItem.Header) {
            binding.title.text = item.label
        }
    }

    companion object
}
