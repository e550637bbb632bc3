/*
 * Declares the callbacks the sharing settings presenter drives: membership edits keyed by member
 * id, the owner display with an invite flag, the vault name and a loading indicator.
 */
package com.galtetor.app.sharing.settings

import unnamed.StorageBaseView

interface SharingSettingsView : StorageBaseView {

    data class VaultMember(val name: String, val id: String)

    fun addMember(newMember: SharingSettingsView.VaultMember)
    fun removeMember(memberId: String)
    fun replaceMember(memberId: String, newMember: SharingSettingsView.VaultMember)
    fun showOwnership(ownerId: String, myId: String, canInvite: Boolean)
    fun showMembers(members: List<VaultMember>)
    fun showVaultLeft()
    fun setLoading(status: Boolean)
    fun setVaultName(name: String)
}
