/*
 * Backs a RecyclerView list of SwitchboardOverrideInfo entries, unique by key, that a substring
 * filter on the key can narrow. Callers add or replace entries through upsertItem and change the
 * filter through setFilter, and adapter positions always index filteredItems rather than the full
 * list. Each holder shows the key with a colored marker when overrides exist, the active flag in
 * green or red, and the values text. It forwards row clicks with the entry it last bound.
 */
package unnamed

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

class InfoListAdapter(
        private val onClickItem: (SwitchboardOverrideInfo) -> Unit
) : RecyclerView.Adapter<InfoListAdapter.InfoViewHolder>() {
    private val items = mutableListOf<SwitchboardOverrideInfo>()

    private var filter = ""

    /**
     * Recomputed on every access, so each bind and count rescans all items; an empty filter
     * matches every entry.
     */
    val filteredItems: List<SwitchboardOverrideInfo> get() =
        items.filter {
            it.key.contains(filter)
        }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        // Get the data model based on position
        val info = filteredItems[position]
        // Set item views based on your views and data model
        holder.bind(info)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        val itemView = InfoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return InfoViewHolder(itemView)

    }


    // Return the total count of items
    override fun getItemCount(): Int {
        return filteredItems.size
    }

    fun upsertItem(item: SwitchboardOverrideInfo) {
        // An existing key is replaced in place and keeps its order; an equal entry changes nothing
        // and sends no notification.
        val index = items.indexOfFirst { it.key == item.key }
        val adapterIndex: Int

        if (index >= 0) {
            if (items[index] != item) {
                items[index] = item
                adapterIndex = filteredItems.indexOf(item)
                // A filtered-out entry is stored but has no adapter position, so no change is
                // announced for it.
                if (adapterIndex >= 0) {
                    notifyItemChanged(adapterIndex)
                }
            }
        } else {
            items.add(item)
            adapterIndex = filteredItems.indexOf(item)
            if (adapterIndex >= 0) {
                notifyItemInserted(adapterIndex)
            }
        }
    }

    fun setFilter(value: String) {
        if (filter != value) {
            filter = value
            // A new filter can both add and remove rows, so the whole list is redrawn.
            notifyDataSetChanged()
        }
    }

    inner class InfoViewHolder(val binding: InfoItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // boundInfo is read at click time, so a recycled holder reports the entry it bound
            // most recently.
            binding.root.setOnClickListener { boundInfo?.let(onClickItem) }
        }

        private var boundInfo: SwitchboardOverrideInfo? = null

        fun bind(info: SwitchboardOverrideInfo) {
            boundInfo = info

            val spacedOverriddenText = if (info.hasOverrides) {
                Html.fromHtml("<span style=\"color:#FF4500;\">**</span>")
            } else {
                ""
            }

            binding.title.text = TextUtils.concat(info.key, spacedOverriddenText)

            binding.overridden.isVisible = info.hasOverrides

            val activeColor = if (info.isActive) {
                "#90EE90"
            } else { "#F08080" }
            binding.active.text = Html.fromHtml("isActive: <span style=\"color:$activeColor;\"><b>${info.isActive}</b></span>")

            // When values is null, the text is set to null.
            binding.values.text = info.values?.toString(2)

        }
    }

}
