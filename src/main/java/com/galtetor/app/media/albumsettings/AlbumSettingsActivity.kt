/*
 * Shows and edits one album's settings: name, cover, password lock and space saver. The presenter
 * is built from the "album" extra; row taps call presenter methods, and the presenter answers
 * through the view callbacks here with dialogs, snackbars and state changes. Each input dialog
 * swaps in its own positive-button listener and passes the presenter a callback that closes the
 * dialog, so the presenter decides when the dialog goes away. The album's display name is kept
 * from the rename dialog so the snackbar's restore action can send it back through updateName.
 */
package com.galtetor.app.media.albumsettings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.media.albums.SetAlbumCoverActivity
import com.galtetor.core.utilities.FileUtils
import com.safedk.android.utils.Logger
import unnamed.Album
import unnamed.AlbumActionsView
import unnamed.AlbumSettingsPresenter
import unnamed.AlertDialogs
import unnamed.DialogViews
import unnamed.FileKind
import unnamed.LayoutIds
import unnamed.PremiumFeature2
import unnamed.ResourceIds
import unnamed.UpgradeDialogLauncher
import unnamed.ViewIds
import unnamed.ViewUtils
import unnamed.coverContainer
import unnamed.coverImage
import unnamed.coverType
import unnamed.dismissSafely
import unnamed.lockContainer
import unnamed.lockStatus
import unnamed.name
import unnamed.nameContainer
import unnamed.settingsRoot
import unnamed.spaceSaverProgress
import unnamed.spaceSaverSavings
import unnamed.spaceSaverSwitch
import unnamed.spaceSaverSwitchContainer
import unnamed.toolbar

class AlbumSettingsActivity : BasePresenterSlidingPrivateActivity<AlbumActionsView, AlbumSettingsPresenter>(), AlbumActionsView {

    /**
     * Display name captured when the rename dialog opens; stays null until that happens.
     */
    private var albumName: String? = null

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        initViews()
    }

    override fun getLayoutId(): Int =
        LayoutIds.activity_album_settings

    /**
     * Each row forwards to the presenter call in the handler it is wired to below.
     */
    private fun initViews() {
        nameContainer.setOnClickListener(::onCoverClick)
        coverContainer.setOnClickListener(::onSharingClick)
        lockContainer.setOnClickListener(::onDeleteClick)
        spaceSaverSwitchContainer.setOnClickListener(::onLeaveClick)

        val toolbar = toolbar
        setupToolbar(toolbar)
        toolbar.setTitle(ResourceIds.album_settings_title)
    }

    override fun showSpaceSaved(spaceSaved: Long) {
        spaceSaverSavings.text = FileUtils.formatFileSize(spaceSaved)
    }

    override fun showAlbumOptions(album: Album) {
        name.text = album.getDisplayName(this)
    }

    override fun hideProgress() {
        Snackbar.make(settingsRoot, getString(ResourceIds.album_settings_progress_message), Snackbar.LENGTH_LONG).show()
    }

    /**
     * While a toggle runs, the row stops taking taps and a progress view replaces the switch.
     */
    override fun setToggleInProgress(isToggleInProgress: Boolean) {
        spaceSaverSwitchContainer.isClickable = !isToggleInProgress
        ViewUtils.setVisible(spaceSaverProgress, isToggleInProgress)
        ViewUtils.setVisible(spaceSaverSwitch, !isToggleInProgress)
    }

    override fun setRefreshing(status: Boolean) {
        spaceSaverSwitch.isChecked = status
    }

    override fun createPresenter(): AlbumSettingsPresenter {
        return AlbumSettingsPresenter(getArgument<String>("album"))
    }

    /**
     * Returns early if no dialog could be created; otherwise prefills the current name and puts
     * the cursor at its end.
     */
    override fun showAlbumDetails(album: Album?) {
        val dialog = AlertDialogs.createInputDialog(this, ResourceIds.rename_album, -1) ?: return
        albumName = album?.getDisplayName(this)
        val inputView = DialogViews.getDialogInputText(dialog)
        inputView.setText(albumName)
        inputView.setSelection(inputView.text.toString().length)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onTrimmedNameSubmit(inputView, dialog) }
    }

    private fun onTrimmedNameSubmit(inputView: EditText, dialog: AlertDialog) {
        // Trims every char up to a space, so "  Trip\n" is sent as "Trip".
        val newName = inputView.text.toString().trim { it <= ' ' }
        presenter.onRenameClicked(newName) {
            dialog.dismissSafely()
        }
    }

    override fun showLoading() {
        Snackbar.make(settingsRoot, getString(ResourceIds.album_settings_loading_message), Snackbar.LENGTH_LONG).show()
    }

    override fun showEmptyState() {
        Snackbar.make(settingsRoot, getString(ResourceIds.album_settings_empty_message), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Opens the set-password input dialog; the album parameter is not read.
     */
    override fun showAlbumRename(album: Album) {
        val dialog = AlertDialogs.createInputDialog(this, ResourceIds.set_password, ResourceIds.set_password_message) ?: return
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(ResourceIds.set_password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onPasswordSubmit(dialog) }
    }

    private fun onPasswordSubmit(dialog: AlertDialog) {
        // The password is sent as typed, without trimming.
        val input = DialogViews.getDialogInputText(dialog).text.toString()
        presenter.submitPassword(input) {
            dialog.dismissSafely()
        }
    }

    override fun showAlbumPasswordPrompt(albumId: String) {
        startPrivateActivity(SetAlbumCoverActivity.createIntent(this, albumId))
    }

    /**
     * Numeric dialog for checking a password, with a custom confirm label.
     */
    override fun showAlbumShare(album: Album) {
        val dialog = AlertDialogs.createNumericInputDialog(this, ResourceIds.verify_password_title, ResourceIds.verify_password_message) ?: return
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).run {
            setText(getString(ResourceIds.verify_password_confirm), null)
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onRenameConfirmClick(dialog) }
    }

    private fun onRenameConfirmClick(dialog: AlertDialog) {
        // Nothing happens if the dialog has no input field.
        val inputField = dialog.findViewById<EditText>(ViewIds.dialog_input_text) ?: return
        // The presenter gets a success callback, which closes the dialog, and a failure callback,
        // which clears the field.
        presenter.verifyPassword(inputField.text.toString(), { dismissRenameDialog(dialog) }, { onRenameFailed(inputField) })
    }

    private fun onRenameFailed(inputField: EditText) {
        // Clearing the field lets the user retry in the same dialog.
        inputField.setText("")
        Snackbar.make(settingsRoot, ResourceIds.password_incorrect, Snackbar.LENGTH_LONG).show()
    }

    private fun dismissRenameDialog(dialog: AlertDialog) = dialog.dismissSafely()

    /**
     * Leaves the screen through the normal back path once the album is gone.
     */
    override fun showAlbumDeleted() {
        onBackPressed()
    }

    override fun setSyncStatus(status: Boolean) {
        lockStatus.setText(if (status) ResourceIds.album_status_on else ResourceIds.album_status_off)
    }

    override fun showSyncError() {
        Toast.makeText(this, ResourceIds.album_sync_error, Toast.LENGTH_LONG).show()
    }

    /**
     * The restore action sends the stored albumName back to the presenter, and that value is null
     * if the rename dialog never opened.
     */
    override fun closeView() {
        Snackbar.make(settingsRoot, ResourceIds.album_name_changed, Snackbar.LENGTH_LONG)
            .setAction(ResourceIds.album_name_restore) { onRetryClick() }
            .show()
    }

    private fun onCoverClick(v: View) = presenter.onEditClicked()

    private fun onSharingClick(v: View) = presenter.onPasswordClicked()

    private fun onDeleteClick(v: View) = presenter.onLockClicked()

    private fun onRetryClick() = presenter.updateName(albumName)

    private fun onLeaveClick(v: View) = presenter.toggleSpaceSaver()

    /**
     * Sets the cover type label and loads the album's cover thumbnail into the image view.
     */
    override fun showAlbumMessage(@StringRes type: Int, album: Album) {
        coverType.setText(type)
        album.bindCover(coverImage, FileKind.THUMBNAIL)
    }

    /**
     * Runs on every unlocked resume, after the base class finishes its own work.
     */
    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        presenter.trackHelpClicked()
    }

    override fun showFeatureUpsell(feature: PremiumFeature2) {
        // The empty callback means nothing follows the upgrade flow here.
        UpgradeDialogLauncher.launchUpgrade(this, feature) {}
    }

    /**
     * Confirming the low-storage dialog turns the space saver off through the presenter.
     */
    override fun showInsufficientSpace(bytesRequired: Long, from: String) {
        AlertDialogs.showLowStorageConfirmDialog(this, ResourceIds.insufficient_space_title, ResourceIds.insufficient_space_message, bytesRequired, from) { dialog, _ -> disableSpaceSaver(dialog) }
    }

    private fun disableSpaceSaver(dialog: DialogInterface) {
        presenter.disableSpaceSaver()
    }

    /**
     * Logs the call, then does nothing for a null intent.
     */
    private fun startPrivateActivity(intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        startActivity(intent)
    }

    companion object {
        /**
         * Uses the same "album" key that createPresenter reads.
         */
        fun createIntent(context: Context, albumId: String): Intent {
            return Intent(context, AlbumSettingsActivity::class.java).apply {
                putExtra("album", albumId)
            }
        }
    }
}
