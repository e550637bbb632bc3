/*
 * Shows one vault member as a list row. Equality and hashCode use only the member id, so rows for
 * the same member match even when name or owner differ. bindItem shows the name, shows the owner
 * badge when the id equals the ownerId fixed at construction, and always hides the remove control.
 */
package com.galtetor.app.sharing.settings

import android.view.View

import unnamed.BaseViewHolder
import unnamed.LayoutIds
import unnamed.owner
import unnamed.remove
import unnamed.username

class MemberItem(private val member: SharingSettingsView.VaultMember, private val ownerId: String) : BaseViewHolder(LayoutIds.itemVaultMember) {
    override fun equals(other: Any?): Boolean {
        return if (other is MemberItem) {
            member.id == other.member.id
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return member.id.hashCode()
    }

    override fun bindItem(itemView: View, position: Int) {
        // ownerId is captured when the item is built, so a later owner change needs new items
        // before the badge changes.
        val isOwner = member.id == ownerId
        itemView.username().text = member.name
        itemView.owner().visibility = if (isOwner) View.VISIBLE else View.GONE
        itemView.remove().visibility = View.GONE
    }

    fun getMember() = member
}
