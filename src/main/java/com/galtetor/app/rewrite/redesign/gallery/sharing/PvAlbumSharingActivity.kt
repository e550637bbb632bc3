/*
 * Hosts the sharing screen for one album: it forwards every user action to an
 * AlbumSharingPresenter and redraws itself when the presenter calls back through AlbumView2. The
 * album id and owner flag come from the launching intent, which createIntent builds, and both are
 * read lazily on first use. onCreate inflates the binding and wires the buttons, the switch touch
 * listeners and the member list. Most view callbacks touch viewBinding, so they rely on onCreate
 * having run. The switches never flip themselves; the presenter decides and pushes the state back
 * through setChatModeEnabled and setCollaborationEnabled.
 */
package com.galtetor.app.rewrite.redesign.gallery.sharing

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsCompat.Type
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager

import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.core.rewrite.media.UnknownAlbumChatModeException
import com.galtetor.core.rewrite.media.UnknownAlbumCollaborationException
import com.galtetor.core.rewrite.media.UnknownAlbumStateException

import unnamed.ActivityBinding
import unnamed.AlbumMember
import unnamed.AlbumMemberActions
import unnamed.AlbumSharingPresenter
import unnamed.AlbumView2
import unnamed.AppBrand
import unnamed.InputDialog
import unnamed.InviteMembersAdapter
import unnamed.MenuIds
import unnamed.DrawableIds
import unnamed.PlayStoreLauncher
import unnamed.ResourceIds
import unnamed.SnackbarBuilder
import unnamed.ViewIds
import unnamed.setMargins
import unnamed.setVisible
import unnamed.show
import unnamed.showIf

class PvAlbumSharingActivity : PvBasePresenterPrivateActivity<AlbumView2, AlbumSharingPresenter>(),
    AlbumView2, AlbumMemberActions {

    private lateinit var viewBinding: ActivityBinding
    private lateinit var membersAdapter: InviteMembersAdapter

    /**
     * Falls back to an empty string when the extra is missing or holds null, so the presenter
     * always receives a non-null id.
     */
    private val albumId by lazy {
        when {
            intent.hasExtra(EXTRA_ALBUM_ID) -> intent.getStringExtra(EXTRA_ALBUM_ID) ?: ""
            else -> ""
        }
    }
    /**
     * Defaults to false, so a launch without this extra is treated as a non-owner and the invite
     * button stays hidden.
     */
    private val isOwner by lazy { intent.getBooleanExtra(EXTRA_IS_OWNER, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(DrawableIds.ic_navigation_back)
        }

        viewBinding.addMemberButton.setOnClickListener(::onAddMemberClick)

        viewBinding.backupButton.setOnClickListener(::onBackupClick)
        // The invite button is visible only when the intent marks the user as owner.
        viewBinding.inviteButton.showIf(isOwner)
        viewBinding.inviteButton.setOnClickListener(::onInviteClick)

        // These are touch listeners rather than click listeners; see onChatModeTouch for why.
        viewBinding.collaborationSwitch.setOnTouchListener(::onCollaborationTouch)
        viewBinding.chatModeSwitch.setOnTouchListener(::onChatModeTouch)

        viewBinding.settingsButton.setOnClickListener(::onSettingsClick)

        // The adapter is given this activity, which also implements AlbumMemberActions;
        // onMemberActionClicked opens the per-member menu.
        membersAdapter = InviteMembersAdapter(this).apply {
            viewBinding.membersList.layoutManager = LinearLayoutManager(this@PvAlbumSharingActivity)
            viewBinding.membersList.adapter = this
        }

        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root, ::applyWindowInsets)

        // Counters are cleared on every creation, including recreation with a non-null
        // savedInstanceState.
        val settings = App.settings
        settings.notificationHelper.clearCounters()
    }

    /**
     * Built from the lazy intent values and app-wide singletons. The album id may be an empty
     * string here.
     */
    override fun createPresenter(): AlbumSharingPresenter = AlbumSharingPresenter(
        albumId,
        isOwner,
        App.settings.sharingApi,
        App.settings.albumRepository,
        App.settings.quotaReconciler,
        App.accountStore.accountManifests.manifestV2Single(),
        getPermissionHelper(),
        App.settings.sharingRepository,
        App.requestConfig,
        App.appConfig
    )

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Routing Up through the back dispatcher makes it behave like system back,
                // including any registered back callbacks.
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun close() = finish()

    /**
     * Cancelling returns to the invites flow instead of closing the screen.
     */
    override fun onCancel() = presenter.openInvites()

    override fun promptRename(currentName: String, onApprove: (String) -> Unit) {
        // Input is mandatory and pre-filled with the current name. onApprove receives the entered
        // text when the user confirms.
        InputDialog.Builder(this)
            .setTitle(ResourceIds.rename_album)
            .setMandatory(true)
            .setAutoDismiss(true)
            .setInputValue(currentName)
            .setPositiveButton(ResourceIds.confirm, onApprove)
            .setNegativeText(ResourceIds.cancel)
            .build()
            .show()
    }

    override fun setBannerVisible(isVisible: Boolean, url: String?) {
        viewBinding.buttonFeedback.setVisible(isVisible)
        // The listener is reinstalled on every call, even when hiding, so a click always uses the
        // url from the latest call; a null url is passed straight to the presenter.
        viewBinding.buttonFeedback.setOnClickListener { view -> onShareLinkClick(url, view) }
    }

    override fun showCollaborators(
        albumOwnerId: String,
        userOwnerId: String,
        members: List<AlbumMember>
    ) {
        membersAdapter.updateMembers(albumOwnerId, userOwnerId, members)
    }

    override fun onMemberActionClicked(
        buttonView: View,
        member: AlbumMember,
        userId: String,
        albumOwnerId: String
    ) {
        PopupMenu(this, buttonView).also { menu ->
            menu.menuInflater.inflate(MenuIds.album_member_actions, menu.menu)
            // Leave is shown only on the viewer's own row. Remove is shown only on someone else's
            // row, and only when the viewer owns the album. For example, owner "A" viewing member
            // "B" sees remove but not leave, while non-owner "C" viewing "B" sees neither. The ?.
            // skips items the menu lacks.
            menu.menu.findItem(ViewIds.leave_album)?.isVisible = member.trackingId == userId
            menu.menu.findItem(ViewIds.remove_member)?.isVisible =
                member.trackingId != userId && userId == albumOwnerId

            menu.setOnMenuItemClickListener { handleMemberMenuItem(member, it) }
            menu.show()
        }
    }

    override fun showMemberCount(count: Int) {
        membersAdapter.updateActiveInviteCount(count)
    }

    override fun setChatModeEnabled(isChatModeEnabled: Boolean) {
        viewBinding.chatModeSwitch.isChecked = isChatModeEnabled
    }

    override fun setCollaborationEnabled(isCollaborationEnabled: Boolean) {
        viewBinding.collaborationSwitch.isChecked = isCollaborationEnabled
    }

    override fun setNotificationsEnabled(isEnabled: Boolean) {
        // The container and the switch are toggled together, so neither one stays tappable on its
        // own.
        viewBinding.collaborationContainer.isEnabled = isEnabled
        viewBinding.collaborationSwitch.isEnabled = isEnabled
    }

    override fun setSharingEnabled(isEnabled: Boolean) {
        viewBinding.chatModeContainer.isEnabled = isEnabled
        viewBinding.chatModeSwitch.isEnabled = isEnabled
    }

    override fun openUrl(url: String) {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            startActivity(this)
        }
    }

    override fun showLoading() {
        viewBinding.root.also { root -> SnackbarBuilder(root)
            .setMessageRes(ResourceIds.sharing_loading)
            .build()
            .show() }
    }

    override fun hideLoading() {
        // Label and listener change together, so the button text always matches the action it
        // triggers.
        viewBinding.buttonNotification.show()
        viewBinding.buttonNotification.setText(getString(ResourceIds.turn_on_notifications))
        viewBinding.buttonNotification.setOnClickListener(::onEnableNotificationsClick)
    }

    override fun showError() {
        viewBinding.buttonNotification.show()
        // This is the counterpart of hideLoading: the same button switches to the label and action
        // that open notification settings.
        viewBinding.buttonNotification.setText(getString(ResourceIds.turn_off_notifications))
        viewBinding.buttonNotification.setOnClickListener(::onDisableNotificationsClick)
    }

    override fun dismissDialog() {
        viewBinding.root.also { root -> SnackbarBuilder(root)
            .setMessageRes(ResourceIds.sharing_error)
            .build()
            .show() }
    }

    override fun showAlbumStateError(error: UnknownAlbumStateException) {
        // The when has no else branch. As an expression it compiles only if these two subtypes
        // cover UnknownAlbumStateException exhaustively, so adding a subtype requires a branch
        // here. The chosen string reaches only the fallback path of openStoreOrApp.
        val version = when (error) {
            is UnknownAlbumCollaborationException -> "android_shared_album_collaboration_update_14.14.0"
            is UnknownAlbumChatModeException -> "android_shared_album_chat_mode_update_14.14.0"
        }

        viewBinding.root.also { root -> SnackbarBuilder(root)
            .setMessageRes(ResourceIds.album_update_required)
            .setActionRes(ResourceIds.update) { openStoreOrApp(version) }
            .build()
            .show() }
    }

    override fun showOverQuota(isOverQuota: Boolean) {
        viewBinding.backupContainer.setVisible(isOverQuota)
    }

    private fun handleMemberMenuItem(member: AlbumMember, item: MenuItem): Boolean {
        when (item.itemId) {
            ViewIds.leave_album -> presenter.confirmLeaveAlbum()
            ViewIds.remove_member -> presenter.confirmKickMember(member)
        }

        // Always returns true, so every click is treated as handled, including ids with no branch.
        return true
    }

    private fun onChatModeTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            presenter.toggleChatMode()
        }

        // Returning true consumes every event, so the switch never sees the touch and never
        // toggles itself. Only ACTION_DOWN calls the presenter, so one gesture gives one toggle:
        // DOWN, MOVE, MOVE, UP results in a single toggleChatMode call.
        return true
    }

    private fun onCollaborationTouch(view: View, event: MotionEvent): Boolean {
        // Same consume-and-toggle-on-down pattern as onChatModeTouch.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            presenter.toggleCollaborationMode()
        }

        return true
    }

    private fun onBackupClick(view: View) {
        presenter.openBackupAndSync()
    }

    private fun onInviteClick(view: View) {
        presenter.openInvites()
    }

    private fun onAddMemberClick(view: View) {
        presenter.createInvite()
    }

    private fun onShareLinkClick(url: String?, view: View) {
        presenter.openFeedbackForm(url)
    }

    private fun onEnableNotificationsClick(view: View) {
        presenter.requestNotificationPermission()
    }

    private fun onDisableNotificationsClick(view: View) {
        presenter.openNotificationSettings()
    }

    private fun onSettingsClick(view: View) {
        presenter.requireOverQuotaSettings()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked. An empty array, as from a cancelled request, is
        // skipped. Only the label changes here; the click listener stays as it was.
        if (requestCode == PERMISSIONS_REQUEST && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            viewBinding.buttonNotification.text = getString(ResourceIds.turn_off_notifications)
        }

        // super still runs for every request code, whether or not it was handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Combines the system bar and display cutout insets, so content avoids both.
        val systemInsets = insets.getInsets(Type.systemBars() or Type.displayCutout())
        // Left and right insets become margins, while top and bottom become padding. Returning
        // CONSUMED stops these insets from reaching child views.
        viewBinding.root.setMargins(left = systemInsets.left, right = systemInsets.right)
        viewBinding.root.updatePadding(top = systemInsets.top, bottom = systemInsets.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    private fun openStoreOrApp(version: String) {
        try {
            // First tries the brand's market URL in a new task. Any Throwable falls through to
            // PlayStoreLauncher with the package constant and version. runCatching swallows a
            // failing fallback, so this method does not throw.
            Intent(Intent.ACTION_VIEW, Uri.parse(AppBrand.brand.marketUrl())).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        } catch (e: Throwable) {
            runCatching { PlayStoreLauncher.openPlayStore(this, MORPHEUS_PACKAGE_NAME, version) }
        }
    }

    companion object {
        private const val EXTRA_ALBUM_ID = "ALBUM_ID"
        private const val EXTRA_IS_OWNER = "IS_OWNER"
        private const val PERMISSIONS_REQUEST = 1000
        private const val MORPHEUS_PACKAGE_NAME = "com.getkeepsafe.morpheus"

        /**
         * Writes the same keys the lazy albumId and isOwner properties read. Launching without
         * this intent leaves both at their defaults.
         */
        fun createIntent(context: Context, albumId: String, isOwner: Boolean): Intent =
            Intent(context, PvAlbumSharingActivity::class.java).apply {
                putExtra(EXTRA_ALBUM_ID, albumId)
                putExtra(EXTRA_IS_OWNER, isOwner)
            }
    }
}
