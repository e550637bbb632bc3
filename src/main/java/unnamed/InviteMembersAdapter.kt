/*
 * Backs a RecyclerView of album members, optionally headed by a single row showing the active
 * invite count. updateActiveInviteCount and updateMembers each rebuild the list while keeping the
 * other part, then pass the old and new lists to ListDiffCallback. The owner ids saved by
 * updateMembers decide at bind time which labels and overflow button a member row shows. Overflow
 * clicks and count-row clicks go to the optional listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class InviteMembersAdapter(val listener: AlbumMemberActions?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val ITEM_TYPE_ALBUM_MEMBER = 0
        private const val ITEM_TYPE_COUNT = 1
    }

    /**
     * Holds at most one ActiveInviteCount, always at index 0, followed by AlbumMember entries.
     */
    private val items = mutableListOf<AlbumMemberLike>()
    /**
     * Set by updateMembers and compared against each member's trackingId when rows are bound.
     */
    private var albumOwnerId = ""
    private var userOwnerId = ""

    override fun getItemCount() = items.size

    /**
     * The type depends only on the item's class: a count entry is ITEM_TYPE_COUNT, and anything
     * else is a member row.
     */
    override fun getItemViewType(position: Int) =
            if (items[position] is ActiveInviteCount) ITEM_TYPE_COUNT else ITEM_TYPE_ALBUM_MEMBER

    fun updateActiveInviteCount(activeInviteCount: Int) {
        // Snapshot taken before items is cleared, since the diff needs the old contents.
        val oldItems = items.toList()

        // A count of zero or less drops the count row. For example, 3 gives [count 3, member A,
        // member B], and 0 gives [member A, member B].
        val newItems = if (activeInviteCount > 0) {
            listOf(ActiveInviteCount(activeInviteCount)) + items.filterIsInstance<AlbumMember>()
        } else {
            items.filterIsInstance<AlbumMember>()
        }
        items.clear()
        items.addAll(newItems)

        ListDiffCallback.dispatchDiff(oldItems, items, this)
    }

    fun updateMembers(albumOwnerId: String, userOwnerId: String, members: List<AlbumMember>) {
        this.albumOwnerId = albumOwnerId
        this.userOwnerId = userOwnerId

        // Snapshot for the diff, taken for the same reason as in updateActiveInviteCount.
        val oldItems = items.toList()

        // First find the active invite count, which is always the first item in the list
        val activeInviteCount = items.filterIsInstance<ActiveInviteCount>()
        items.clear()
        // Any existing count row stays in front, and the previous members are replaced entirely by
        // the new list.
        items.addAll(activeInviteCount + members)
        ListDiffCallback.dispatchDiff(oldItems, items, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item and holder are both checked with safe casts, so a mismatch leaves the row
        // unbound instead of throwing.
        when (getItemViewType(position)) {
            ITEM_TYPE_ALBUM_MEMBER -> {
                (items[position] as? AlbumMember)?.let { member ->
                    (holder as? MemberViewHolder)?.bindMember(member)
                }
            }
            ITEM_TYPE_COUNT -> {
                (items[position] as? ActiveInviteCount)?.let { count ->
                    (holder as? InviteCountViewHolder)?.bindCount(count.activeInviteCount)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_ALBUM_MEMBER -> MemberViewHolder(ItemAlbumMemberBinding.inflate(inflater, parent, false))
            ITEM_TYPE_COUNT -> InviteCountViewHolder(ItemActiveInviteCountBinding.inflate(inflater, parent, false))
            else -> throw IllegalArgumentException("Invalid viewType $viewType")
        }
    }

    inner class MemberViewHolder(val binding: ItemAlbumMemberBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Replaced on each bind, so the click listener set once in init acts on whichever member
         * the holder currently shows.
         */
        private var member: AlbumMember? = null

        init {
            // The owner ids are read when the click happens, so they reflect the latest
            // updateMembers call.
            binding.buttonOverflow.setOnClickListener {
                member?.let { member ->
                    listener?.onMemberActionClicked(binding.buttonOverflow, member, userOwnerId, albumOwnerId)
                }
            }
        }

        fun bindMember(member: AlbumMember) {
            this.member = member
            binding.textName.text = member.name
            // textYou marks the current user's own row, and textRole marks the album owner's row.
            binding.textYou.setVisible(member.trackingId == userOwnerId)
            binding.textRole.setVisible(member.trackingId == albumOwnerId)
            // Overflow shows on the user's own row, or on every row when the user owns the album.
            // For example, user u1 with owner u1 gets it on all rows, but with owner o2 only on
            // u1's row.
            binding.buttonOverflow.setVisible(member.trackingId == userOwnerId || userOwnerId == albumOwnerId)
        }
    }

    inner class InviteCountViewHolder(val binding: ItemActiveInviteCountBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // A tap anywhere on the count row calls onCancel.
            binding.root.setOnClickListener {
                listener?.onCancel()
            }
        }

        fun bindCount(activeInviteCount: Int) {
            binding.textCount.text = activeInviteCount.toString()
        }
    }
}
