/*
 * Drives a RecyclerView list whose first row is always an empty placeholder, followed by one row
 * per FeatureItem. setItems replaces the whole list and redraws every row. Each feature row shows
 * a preview image, name, description, a toggle and an optional feedback link. Toggle changes and
 * link taps are passed to the adapter's current listener together with the row's feature. Because
 * the handlers read the holder's bound item, events that arrive before the first bind are ignored.
 */
package com.galtetor.app.rewrite.redesign.labs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import unnamed.BrowserModeType
import unnamed.FeatureItem
import unnamed.FeatureItemBinding
import unnamed.PlaceholderItemBinding
import unnamed.ResourceIds

class LabsFeatureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list, shifted by one against adapter positions because position 0 belongs to the
     * placeholder.
     */
    private val items: MutableList<FeatureItem> = mutableListOf()
    var listener: FeatureListener? = null

    private companion object {
        const val PLACEHOLDER_ITEM = 0
        const val FEATURE_ITEM = 1
    }

    /**
     * Copies the elements, so later changes to newItems do not show until this is called again;
     * notifyDataSetChanged rebinds every row without diffing.
     */
    fun setItems(newItems: List<FeatureItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Position 0 is the placeholder even when items is empty.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) PLACEHOLDER_ITEM else FEATURE_ITEM
    }

    /**
     * With an empty list this returns 1, so only the placeholder is shown.
     */
    override fun getItemCount(): Int {
        return items.size + 1 // additional item for the placeholder
    }

    /**
     * Feature rows map position p to items[p - 1], e.g. position 3 binds items[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlaceholderViewHolder -> holder.bind()
            is FeatureViewHolder -> holder.bind(items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType only ever comes from getItemViewType, which yields 0 or 1.
        return when (viewType) {
            PLACEHOLDER_ITEM -> {
                val binding = PlaceholderItemBinding.inflate(inflater, parent, false)
                PlaceholderViewHolder(binding)
            }
            FEATURE_ITEM -> {
                val binding = FeatureItemBinding.inflate(inflater, parent, false)
                FeatureViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }

    class PlaceholderViewHolder(binding: PlaceholderItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // nothing to do here
        }
    }

    /**
     * Inner so the handlers read the adapter's listener at event time; replacing the listener
     * later takes effect for rows already created.
     */
    inner class FeatureViewHolder(val binding: FeatureItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null until the first bind; the toggle and link handlers do nothing while it is null.
         */
        var item: FeatureItem? = null

        /**
         * Kept as one instance per holder so bind can detach it and attach it again.
         */
        private val checkedListener = CompoundButton.OnCheckedChangeListener { _, newState ->
            item?.apply {
                listener?.onToggleChanged(feature, newState)
            }
        }

        init {
            binding.toggle.setOnCheckedChangeListener(checkedListener)
            binding.feedbackLink.setOnClickListener {
                item?.apply {
                    // A tap does nothing when the item has no feedback URL.
                    feedbackUrl?.let {
                        listener?.onFeedbackRequested(feature, it)
                    }
                }
            }
        }

        fun bind(item: FeatureItem) {
            this.item = item

            val context = binding.root.context

            binding.preview.setImageResource(item.feature.previewRes)

            binding.name.setText(item.feature.nameRes)

            binding.description.setText(item.feature.descriptionRes)

            // The listener is detached while isChecked is set so that binding a recycled row does
            // not report a toggle change for the new item; without this, scrolling could fire
            // onToggleChanged.
            binding.toggle.setOnCheckedChangeListener(null)
            binding.toggle.isChecked = item.isEnabled
            binding.toggle.setOnCheckedChangeListener(checkedListener)

            if (item.feedbackUrl != null) {
                binding.feedbackLink.visibility = View.VISIBLE
                // The link text is a formatted string that takes the feature's localized name as
                // its argument.
                binding.feedbackLink.text = context.getString(ResourceIds.settings_feedback_link, context.getString(item.feature.nameRes))
            } else {
                binding.feedbackLink.visibility = View.GONE
            }
        }

    }

    /**
     * Callbacks from feature rows, each carrying the row's BrowserModeType.
     */
    interface FeatureListener {

        fun onToggleChanged(feature: BrowserModeType, isEnabled: Boolean)

        fun onFeedbackRequested(feature: BrowserModeType, feedbackUrl: String)

    }

}
