/*
 * Runs the vault settings screen, with the name, ownership text, member list, rename, invite and
 * leave actions, for the manifest id passed in the intent. SharingSettingsPresenter pushes state
 * through showOwnership, setVaultName, setLoading and the member list methods. This activity sends
 * user actions back as renameVault, openInvite and leaveVault. ownerId and myId are shared state:
 * showOwnership sets them, and the rename check, the leave menu visibility and every MemberItem
 * built afterwards read them.
 */
package com.galtetor.app.sharing.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.service.ImportExportService

import unnamed.AdsEligibility
import unnamed.AlertDialogs
import unnamed.DialogViews
import unnamed.LayoutIds
import unnamed.MenuLayoutRes
import unnamed.MultiTypeAdapter
import unnamed.StringRes2
import unnamed.ViewIds
import unnamed.dismissSafely
import unnamed.showSafely
import unnamed.toolbar

class VaultSettingsActivity : BasePresenterSlidingPrivateActivity<SharingSettingsView, SharingSettingsPresenter>(), SharingSettingsView {
    override fun getView() = this

    /**
     * Holds the dialog from the last setLoading(true), so that setLoading(false) can dismiss it.
     * It is null until then.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Both ids stay empty until showOwnership stores the presenter's values.
     */
    private var ownerId: String = ""
    private var myId: String = ""

    override fun getLayoutId() = LayoutIds.activityVaultSettings

    override fun onCreate(savedInstance: Bundle?) {
        // enableEdgeToEdge is called here before super.onCreate.
        enableEdgeToEdge()
        super.onCreate(savedInstance)

        requireViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false).apply {
            isItemPrefetchEnabled = true
        }
        // adapter is a property initializer, and those run at construction. It is already set here
        // even though it is declared further down.
        requireViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        requireViewById<View>(ViewIds.renameButton).setOnClickListener {
            // Only the owner gets the rename dialog. For anyone else the click does nothing.
            if (isCurrentUserOwner()) {
                AlertDialogs.createInputDialog(this, StringRes2.vaultRenameTitle, -1)?.let { dialog ->
                    DialogViews.getDialogInputText(dialog).let { editText ->
                        editText.setText(requireViewById<TextView>(ViewIds.nameText).text)
                        editText.setSelection(requireViewById<TextView>(ViewIds.nameText).text.length)
                        // Replacing the positive button's listener means this handler dismisses
                        // the dialog itself, after passing the trimmed-free raw text to
                        // renameVault.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            presenter.renameVault(editText.text.toString())
                            dialog.dismissSafely()
                        }
                    }
                }
            }
        }

        setupToolbar(toolbar)
        toolbar.inflateMenu(MenuLayoutRes.vaultSettings)
        toolbar.menu.findItem(ViewIds.leaveVault).setOnMenuItemClickListener {
            // Returning false while finishing skips the confirm dialog. Otherwise the handler
            // returns true to consume the click.
            if (isFinishing) {
                return@setOnMenuItemClickListener false
            }

            val builder = AlertDialog.Builder(this@VaultSettingsActivity)
            builder.setTitle(StringRes2.vaultLeaveTitle)
            builder.setMessage(StringRes2.vaultLeaveMessage)
            builder.setPositiveButton(StringRes2.vaultLeaveConfirm, importClickListener)
            builder.setNegativeButton(StringRes2.cancel, cancelClickListener)
            val importDialog = builder.create()
            importDialog.showSafely()
            // Tinting follows showSafely because AlertDialog buttons exist only once the dialog
            // has been shown.
            AlertDialogs.tintButtons(importDialog, this@VaultSettingsActivity)
            true
        }
        requireViewById<TextView>(ViewIds.hintText).setText(StringRes2.vaultMembersHint)
        // The layout's leave button stays hidden. Leaving is offered only through the toolbar menu
        // item.
        requireViewById<View>(ViewIds.leaveButton).visibility = View.GONE
        // This is the member wording by default. showOwnership replaces it once the ids are known.
        requireViewById<TextView>(ViewIds.ownershipText).setText(StringRes2.vaultOwnershipMember)
        requireViewById<TextView>(ViewIds.descriptionText).setText(StringRes2.vaultSettingsDescription)
        requireViewById<TextView>(ViewIds.ownershipText).setText(StringRes2.vaultOwnershipMember)
        // Only the button label depends on this check. Visibility comes from setInviteVisible.
        if (AdsEligibility.instance().hasSharedAlbums()) {
            requireViewById<Button>(ViewIds.inviteButton).setText(StringRes2.vaultInviteButton)
        }
    }

    private fun isCurrentUserOwner() = myId == ownerId
    /**
     * The click listener is attached only when the button is made visible.
     */
    private fun setInviteVisible(status: Boolean) {
        if (status) {
            requireViewById<Button>(ViewIds.inviteButton).visibility = View.VISIBLE
            requireViewById<Button>(ViewIds.inviteButton).setOnClickListener {
                presenter.openInvite()
            }
        } else {
            requireViewById<Button>(ViewIds.inviteButton).visibility = View.GONE
        }
    }

    /**
     * The ids are stored before the rebind and the checks below, because isCurrentUserOwner reads
     * them. Existing MemberItems keep the ownerId they were built with.
     */
    override fun showOwnership(ownerId: String, myId: String, canInvite: Boolean) {
        this.ownerId = ownerId
        this.myId = myId
        setInviteVisible(canInvite)
        adapter.notifyDataSetChanged()
        requireViewById<TextView>(ViewIds.ownershipText).setText(if (isCurrentUserOwner()) StringRes2.vaultOwnershipOwner else StringRes2.vaultOwnershipMember)
        // The leave item is hidden only for an owner with more than one member. Example: an owner
        // with 3 items cannot leave, an owner alone (1 item) can, and a non-owner always can.
        toolbar.menu.findItem(ViewIds.leaveVault).isVisible = !isCurrentUserOwner() || adapter.itemCount <= 1
    }

    override fun setVaultName(name: String) {
        toolbar.title = name
        requireViewById<TextView>(ViewIds.nameText).text = name
    }

    private val adapter = MultiTypeAdapter<MemberItem>()

    /**
     * Despite its name, this handler leaves the vault. It hands the presenter a progress text and
     * a callback that starts ImportExportService processing.
     */
    private val importClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ ->
        val leaveCallback: () -> Unit = {
            ImportExportService.startProcessing(this@VaultSettingsActivity)
        }
        presenter.leaveVault(getString(StringRes2.vaultLeaveProgress), leaveCallback)
    }

    private val cancelClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
    }

    /**
     * Only shows the result dialog. It does not finish the activity.
     */
    override fun showVaultLeft() {
        AlertDialogs.createTitleMessageDialog(this, StringRes2.vaultLeftTitle, StringRes2.vaultLeftMessage)
    }

    /**
     * The presenter supplies a function from Context to Intent. It is called with this activity
     * and the result is started at once.
     */
    override fun launchIntent(block: (Context) -> Intent) {
        startActivity(block(this))
    }

    /**
     * Replaces every item, using the ownerId known right now. The leave item is then recomputed
     * from the new count.
     */
    override fun showMembers(members: List<SharingSettingsView.VaultMember>) {
        val newItems = members.map { MemberItem(it, ownerId) }
        adapter.setItems(newItems)
        toolbar.menu.findItem(ViewIds.leaveVault).isVisible = !isCurrentUserOwner() || adapter.itemCount <= 1
    }

    override fun addMember(newMember: SharingSettingsView.VaultMember) {
        // Appends straight to adapter.items. Leave-item visibility is recomputed only in
        // showOwnership and showMembers.
        adapter.items.add(MemberItem(newMember, ownerId))
    }

    override fun replaceMember(memberId: String, newMember: SharingSettingsView.VaultMember) {
        // Finds the row by member id and returns -1 when absent. Absent members are appended, so a
        // replace of an unknown id behaves like addMember.
        val index = adapter.items.indexOfFirst { (it as MemberItem).getMember().id == memberId }

        if (index > -1) {
            adapter.items[index] = MemberItem(newMember, ownerId)
        } else {
            adapter.items.add(MemberItem(newMember, ownerId))
        }
    }

    override fun removeMember(memberId: String) {
        val index = adapter.items.indexOfFirst { (it as MemberItem).getMember().id == memberId }

        // An unknown id is ignored.
        if (index > -1) {
            adapter.items.removeAt(index)
        }
    }

    override fun setLoading(status: Boolean) {
        // false dismisses whichever dialog was stored last. true builds a new dialog and
        // overwrites the reference without dismissing the old one.
        if (!status) {
            loadingDialog?.dismissSafely()
        } else {
            loadingDialog = AlertDialogs.createTextDialogRes(this, StringRes2.vaultLoading)
        }
    }

    /**
     * The manifest id comes from the ARG_MANIFEST_ID extra, which createIntent always writes.
     */
    override fun createPresenter() = SharingSettingsPresenter(
            this@VaultSettingsActivity.getArgument<String>(ARG_MANIFEST_ID))

    companion object IntentFactory {
        fun createIntent(context: Context, manifestId: String): Intent {
            val intent = Intent(context, VaultSettingsActivity::class.java)
            intent.putExtra(ARG_MANIFEST_ID, manifestId)
            return intent
        }

        private const val ARG_MANIFEST_ID = "ARG_MANIFEST_ID"
    }
}
