/*
 * Shows filter choices as a RecyclerView list, grouped by category with separator rows between
 * groups. The row list is built lazily from the categories, with view type 0 for filters and 1 for
 * separators. Each filter row's checkbox is checked from filterList.containsFilter, and every
 * change is passed to the supplied callback. Tapping anywhere on a row toggles its checkbox, which
 * fires that callback. The adapter never changes filterList itself, so the callback's owner must
 * update it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView

class FilterListAdapter<E>(
    private val onFilterSelectionChange: (FilterItem<in E>, Boolean) -> Unit,
    private val filterList: FilteredData<*, E>,
    private val filterCategories: List<List<FilterItem<in E>>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    class FilterViewHolder<E>(
        viewBinding: FilterItemBinding,
        private val filterList: FilteredData<*, E>,
        private val onFilterSelectionChange: (FilterItem<in E>, Boolean) -> Unit
    ) : RecyclerView.ViewHolder(viewBinding.root) {
        val binding = viewBinding

        init {
            viewBinding.root.setOnClickListener { toggleCheckbox() }
        }

        /**
         * Toggling fires the listener set in bind, so a row tap reports the same way a checkbox
         * tap does.
         */
        private fun toggleCheckbox() {
            binding.checkbox.toggle()
        }

        private fun onCheckedChange(filter: FilterItem<in E>, button: CompoundButton?, checked:Boolean) {
            onFilterSelectionChange(filter, checked)
        }

        fun bind(filter: FilterItem<in E>) {
            binding.icon.setImageResource(filter.iconDrawableRes)
            binding.label.setText(filter.labelStringRes)
            // The listener is cleared before isChecked is set, so that restoring state on a
            // recycled row does not report a change for this filter.
            binding.checkbox.setOnCheckedChangeListener(null)
            binding.checkbox.isChecked = filterList.containsFilter(filter)
            binding.checkbox.setOnCheckedChangeListener { compoundButton, checked -> onCheckedChange(filter, compoundButton, checked) }
        }
    }

    inner class SeparatorViewHolder(viewBinding: SeparatorBinding) : RecyclerView.ViewHolder(viewBinding.root)

    sealed class ListItem<T>
    private class FilterEntry<T>(val filter: FilterItem<in T>) : ListItem<T>()
    private class SeparatorItem<T> : ListItem<T>()

    // Filters of all categories in order, with a separator before every non-empty category but the first
    private val items by lazy {
        val list = mutableListOf<ListItem<E>>()
        /**
         * For example, categories [[a],[],[b]] give a, separator, b, and [[],[a]] give separator,
         * a.
         */
        filterCategories.forEachIndexed { index, category ->
            if (index > 0 && category.isNotEmpty()) {
                list.add(SeparatorItem())
            }
            list.addAll(category.map { FilterEntry<E>(it) })
        }
        list
    }

    override fun getItemCount() = items.size

    /**
     * These numbers must match the cases in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when(items[position]){
        is FilterEntry -> 0
        is SeparatorItem -> 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(val item = items[position]) {
            is FilterEntry -> {
                // The cast holds because view type 0 always creates a FilterViewHolder.
                @Suppress("UNCHECKED_CAST")
                (holder as FilterViewHolder<E>).bind(item.filter)
            }
            is SeparatorItem -> {
                // No binding needed
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            0 -> FilterViewHolder(FilterItemBinding.inflate(inflater,parent, false), filterList, onFilterSelectionChange)
            1 -> SeparatorViewHolder(SeparatorBinding.inflate(inflater,parent,false))
            else -> throw IllegalArgumentException("Invalid viewType $viewType")
        }
    }
}
