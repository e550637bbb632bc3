/*
 * Extends the album popup menu for shared vault albums and routes the settings, invite and leave
 * items. Leaving takes two steps. confirmLeave asks first, and only its positive button calls
 * leaveVault. leaveVault shows a progress dialog, runs SharedVaultManager.leaveVault on the io
 * scheduler and handles the outcome on the main thread. On success it dismisses the progress
 * dialog and passes the manifest id to onVaultLeaveListener. On error it shows an error dialog
 * instead. The default trackingId blocks the constructing thread until the account manifest is
 * read.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.view.Menu
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.service.ImportExportService
import com.galtetor.app.sharing.invite.VaultInviteActivity
import com.galtetor.app.sharing.settings.VaultSettingsActivity
import com.safedk.android.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * Shared folder menu
 */
class VaultAlbumMenu(
        activity: PrivateActivity,
        private val onVaultLeaveListener: (id: String) -> Unit,
        private val manifestRepo: ManifestRepository2 = App.session.mediaManifests,
        private val trackingId: String = App.accountStore.accountManifests.manifest().blockingGet().unsyncedRecord.trackingId)
    : AlbumPopupMenu(activity, MenuIds.vault_album) {

    /**
     * Keeps the progress dialog of the latest leave request so the subscriber can dismiss it when
     * the request finishes.
     */
    private var progressDialog: Dialog? = null

    override fun onPrepareMenu(menu: Menu, album: Album) {
        super.onPrepareMenu(menu, album)

        // The invite item stays visible only when the album's storageKey equals this account's
        // trackingId.
        if (album.storageKey != trackingId) {
            menu.findItem(ViewIds.invite).setVisible(false)
        }
    }

    /**
     * Each handled item passes album.sortKey as the vault or manifest id and returns true, and any
     * other id returns false.
     */
    override fun onMenuItemSelected(album: Album, id: Int, defaultSharedFolderName: String): Boolean {
        when (id) {
            ViewIds.vault_settings -> activity.startActivitySafely(VaultSettingsActivity.createIntent(activity, album.sortKey))
            ViewIds.invite -> activity.startActivitySafely(VaultInviteActivity.createIntent(activity, album.sortKey))
            ViewIds.leave_vault -> confirmLeave(album.sortKey, defaultSharedFolderName)
            else -> return false
        }
        return true
    }

    private fun leaveVault(manifestId: String, defaultFolderName: String) {
        progressDialog = AlertDialogs.createTextDialogRes(activity, ResourceIds.leaving_vault)

        // The work runs on the io scheduler and results are observed on the main thread, because
        // both callbacks touch dialogs.
        SharedVaultManager.leaveVault(
                manifestId = manifestId,
                manifestSingle = manifestRepo.getManifestById(manifestId),
                defaultSharedFolderName = defaultFolderName,
                trackingId = trackingId,
                startImportExportService = { ImportExportService.startProcessing(activity) }
        )
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            progressDialog?.dismissSafely()
                            AlertDialogs.createTitleMessageDialog(activity, ResourceIds.leave_vault_error_title, ResourceIds.leave_vault_error_message)
                        },
                        onComplete = {
                            progressDialog?.also(Dialog::dismiss)
                            onVaultLeaveListener(manifestId)
                        }
                )
    }

    /**
     * Cancel only closes the confirmation, so nothing leaves the vault unless the leave button is
     * pressed.
     */
    private fun confirmLeave(manifestId: String, defaultSharedFolderName: String) {
        createAndShowSafely(AlertDialog.Builder(activity)
                .setTitle(ResourceIds.leave_vault_title)
                .setMessage(ResourceIds.leave_vault_message)
                .setPositiveButton(ResourceIds.leave) { _, _ ->
                    leaveVault(manifestId, defaultSharedFolderName)
                }
                .setNegativeButton(ResourceIds.cancel, null)
        )
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun PrivateActivity.startActivitySafely(intent: Intent?) {
            // Logs the call on every invocation, before the null check.
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            startActivity(intent)
        }
    }

}
