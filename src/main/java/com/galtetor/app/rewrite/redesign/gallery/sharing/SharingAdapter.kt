/*
 * Turns a list of album invites into a grouped RecyclerView list. setInvites sorts the invites
 * with reusable ones first, puts a header before each group and applies the change through
 * DiffUtil. The rows live in the shared items list, which getItemViewType maps to three view
 * types, and both onBindViewHolder overloads bind them through LabelViewHolder or an InviteBinder.
 * Clicks on invite rows go back through the optional listener, and the caller reports removals and
 * loading state through removeInvite and setInviteLoading, which edit items in place and notify
 * only the rows they touch.
 */
package com.galtetor.app.rewrite.redesign.gallery.sharing

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.rewrite.redesign.gallery.sharing.SharingItem.Header
import com.galtetor.app.rewrite.redesign.gallery.sharing.SharingItem.InviteItem
import com.galtetor.app.rewrite.redesign.gallery.sharing.SharingItem.OneTime as OneTimeInvite
import com.galtetor.app.rewrite.redesign.gallery.sharing.SharingItem.Reusable as ReusableInvite
import unnamed.AccentColorIds
import unnamed.AlbumInvite
import unnamed.InviteItemBinding
import unnamed.LabelItemBinding
import unnamed.LoadingChangePayload
import unnamed.ProgressItemBinding
import unnamed.ResourceIds
import unnamed.TimeKeeper
import unnamed.getColoredHtmlString
import unnamed.getThemeAttributeValue
import unnamed.setVisible

/**
 * timeKeeper is read only by InviteViewHolder, to format an invite's expiry.
 */
class SharingAdapter(private val timeKeeper: TimeKeeper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are callbacks for the host, and each one receives the invite its row was last bound
     * to; removeInvite fires onInvitesEmpty.
     */
    interface Listener {
        fun onInviteClick(albumInvite: AlbumInvite)
        fun onInviteDelete(albumInvite: AlbumInvite)
        fun onInvitesEmpty()
    }

    /**
     * Rows are kept in display order, each group being its Header followed by its invites. Only
     * setInvites rebuilds the list, while removeInvite and setInviteLoading edit it in place.
     */
    private val items = mutableListOf<SharingItem>()
    var listener: Listener? = null

    override fun getItemCount() = items.size

    /**
     * These numbers must match the cases in onCreateViewHolder and onBindViewHolder: 0 is a
     * header, 1 a reusable invite and 2 a one-time invite. Any other SharingItem subtype throws.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is Header -> 0
        is ReusableInvite -> 1
        is OneTimeInvite -> 2
        else -> throw IllegalStateException("Unrecognized invite type")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> LabelViewHolder(LabelItemBinding.inflate(inflater, parent, false))
            // Reusable invites use the progress layout, whose delete control shows its own
            // progress state, while one-time invites use the layout that has an expiry line.
            1 -> ProgressViewHolder(ProgressItemBinding.inflate(inflater, parent, false))
            2 -> InviteViewHolder(InviteItemBinding.inflate(inflater, parent, false))
            else -> throw IllegalArgumentException("Invalid viewType $viewType")
        }
    }

    /**
     * For a full bind, an empty payload list makes the invite holders redraw every field.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            0 -> (items[position] as? Header)?.let {
                (holder as? LabelViewHolder)?.setLabel(it.labelRes)
            }
            1, 2 -> (items[position] as? InviteItem)?.let {
                (holder as? InviteBinder)?.bind(it.albumInvite, it.isLoading, emptyList())
            }
        }
    }

    /**
     * This overload receives the payloads from notifyItemChanged; an empty list still means a full
     * bind, so both overloads share the same dispatch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val viewType = getItemViewType(position)
        when (viewType) {
            0 -> (items[position] as? Header)?.let {
                (holder as? LabelViewHolder)?.setLabel(it.labelRes)
            }
            1, 2 -> (items[position] as? InviteItem)?.let {
                (holder as? InviteBinder)?.bind(it.albumInvite, it.isLoading, payloads)
            }
        }
    }

    fun removeInvite(albumInvite: AlbumInvite) {
        // The invite is matched by AlbumInvite equality, the same identity that DiffCallback uses.
        var idx = items.indexOfFirst { it is InviteItem && it.albumInvite == albumInvite }
        if (idx > 0) {
            items.removeAt(idx)

            // When no invite of the same kind is left, its header goes as well.
            val hasSameKind = items.isNotEmpty() && items.any { it is InviteItem && it.albumInvite.isReusable == albumInvite.isReusable }
            if (hasSameKind) {
                notifyItemRemoved(idx)
            } else {
                // The removed invite was the last of its kind, so its header sits just before it.
                // For example, with [Header, R1, Header, O1], removing O1 at 3 leaves no one-time
                // invite, so the header at 2 is removed too and rows 2 and 3 are reported as one
                // range.
                items.removeAt(--idx)
                notifyItemRangeRemoved(idx, 2)
            }
        }

        // The check runs even when nothing was removed, so the listener hears about an empty list
        // on any call that finds one.
        if (items.isEmpty()) {
            listener?.onInvitesEmpty()
        }
    }

    /**
     * This marks one invite as busy or idle without rebuilding the list; the flag is stored on the
     * item so later full binds and diffs see it.
     */
    fun setInviteLoading(albumInvite: AlbumInvite, isLoading: Boolean) {
        val idx = items.indexOfFirst { it is InviteItem && it.albumInvite == albumInvite }
        if (idx >= 0) {
            (items[idx] as? InviteItem)?.let {
                it.isLoading = isLoading
            }
            // The payload lets the holder update only its loading controls instead of redrawing
            // the whole row.
            notifyItemChanged(idx, LoadingChangePayload(isLoading))
        }
    }

    fun setInvites(data: List<AlbumInvite>) {
        val newList = mutableListOf<SharingItem>()
        // Each header is added once, just before the first invite of its kind; because sorting
        // keeps each kind together, a header never appears twice.
        var addedReusableHeader = false
        var addedOneTimeHeader = false

        val comparator = { o1: AlbumInvite, o2: AlbumInvite -> compareInvites(o1, o2) }
        val sorted = data.sortedWith(comparator)

        sorted.forEach { invite ->
            if (invite.isReusable) {
                if (!addedReusableHeader) {
                    addedReusableHeader = true
                    newList.add(Header(ResourceIds.reusableInvitesHeader))
                }
                newList.add(ReusableInvite(invite))
            } else {
                if (!addedOneTimeHeader) {
                    addedOneTimeHeader = true
                    newList.add(Header(ResourceIds.oneTimeInvitesHeader))
                }
                newList.add(OneTimeInvite(invite))
            }
        }

        // The diff is computed against the old items before they are replaced, and it is
        // dispatched only after items holds the new list, so any rebinds it triggers read the new
        // rows.
        val result = DiffUtil.calculateDiff(DiffCallback(items, newList))
        items.clear()
        items.addAll(newList)
        result.dispatchUpdatesTo(this)
    }

    private class DiffCallback(
        private val oldList: List<SharingItem>,
        private val newList: List<SharingItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * Headers match by label and invites by AlbumInvite equality, so an invite that changes
         * position is reported as a move, not as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is Header && newItem is Header -> oldItem.labelRes == newItem.labelRes
                oldItem is InviteItem && newItem is InviteItem ->
                    oldItem.albumInvite == newItem.albumInvite
                else -> false
            }
        }

        /**
         * Only the recipient and the loading flag count as content, so a matched invite whose
         * values are equal is not rebound.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is Header && newItem is Header -> oldItem.labelRes == newItem.labelRes
                oldItem is InviteItem && newItem is InviteItem ->
                    oldItem.albumInvite.recipient == newItem.albumInvite.recipient &&
                            oldItem.isLoading == newItem.isLoading
                else -> false
            }
        }
    }

    private inner class ProgressViewHolder(private val binding: ProgressItemBinding) : RecyclerView.ViewHolder(binding.root), InviteBinder {
        private val context
            get() = binding.root.context
        /**
         * This is set on every bind so that the click listeners, registered once in init, act on
         * the invite this recycled holder currently shows.
         */
        private var invite: AlbumInvite? = null

        init {
            binding.container.setOnClickListener {
                invite?.let { inv -> listener?.onInviteClick(inv) }
            }
            binding.delete.setOnClickListener {
                invite?.let { inv -> listener?.onInviteDelete(inv) }
            }
        }

        override fun bind(albumInvite: AlbumInvite, isLoading: Boolean, payloads: List<Any>) {
            invite = albumInvite
            // With no payload the whole row is drawn; otherwise only LoadingChangePayload entries
            // are applied and the title is left unchanged.
            if (payloads.isEmpty()) {
                binding.title.text = context.getColoredHtmlString(context.getThemeAttributeValue(AccentColorIds.colorAccent), ResourceIds.inviteRecipientFormat, albumInvite.recipient)
                binding.delete.setInProgress(isLoading)
                // Row clicks are disabled while the invite is loading.
                binding.container.isEnabled = !isLoading
            } else {
                payloads
                    .filterIsInstance<LoadingChangePayload>()
                    .forEach {
                        binding.delete.setInProgress(it.isLoading)
                        binding.container.isEnabled = !it.isLoading
                    }
            }
        }
    }

    private inner class LabelViewHolder(private val binding: LabelItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setLabel(@StringRes labelRes: Int) {
            binding.root.setText(labelRes)
        }
    }

    private inner class InviteViewHolder(private val binding: InviteItemBinding) : RecyclerView.ViewHolder(binding.root), InviteBinder {
        private val context
            get() = binding.root.context
        /**
         * As in ProgressViewHolder, this is refreshed on each bind for the listeners set in init.
         */
        private var invite: AlbumInvite? = null

        init {
            binding.root.setOnClickListener {
                invite?.let { inv -> listener?.onInviteClick(inv) }
            }
            binding.delete.setOnClickListener {
                invite?.let { inv -> listener?.onInviteDelete(inv) }
            }
        }

        override fun bind(albumInvite: AlbumInvite, isLoading: Boolean, payloads: List<Any>) {
            invite = albumInvite
            if (payloads.isEmpty()) {
                binding.title.text = context.getColoredHtmlString(context.getThemeAttributeValue(AccentColorIds.colorAccent), ResourceIds.inviteRecipientFormat,albumInvite.recipient)
                // formatExpiry returns a number and a unit, which fill the expiry format string.
                val (num, unit) = albumInvite.formatExpiry(timeKeeper, context)
                binding.expiry.text = context.getString(ResourceIds.inviteExpiryFormat, num, unit)
                // This layout swaps the delete button for a separate progress view instead of
                // putting the button itself into a progress state.
                binding.delete.setVisible(!isLoading)
                binding.progress.setVisible(isLoading)
            } else {
                payloads
                    .filterIsInstance<LoadingChangePayload>()
                    .forEach {
                        binding.delete.setVisible(!it.isLoading)
                        binding.progress.setVisible(it.isLoading)
                    }
            }
        }
    }

    /**
     * This lets onBindViewHolder bind both invite layouts through one call, whichever holder class
     * it gets.
     */
    private interface InviteBinder {
        fun bind(albumInvite: AlbumInvite, isLoading: Boolean, payloads: List<Any>)
    }

    companion object {
        // Reusable invites sort before one-time invites.
        private fun compareInvites(o1: AlbumInvite, o2: AlbumInvite) = when {
            // A negative result puts o1 first. For example, a one-time o1 against a reusable o2
            // gives 1. Two invites of the same kind are ordered by sortKey alone.
            o1.isReusable && !o2.isReusable -> -1
            !o1.isReusable && o2.isReusable -> 1
            else -> o1.sortKey.compareTo(o2.sortKey)
        }
    }
}
