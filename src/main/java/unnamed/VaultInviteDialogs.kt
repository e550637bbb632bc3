package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

// The dialogs of the vault invite screen (sharing.invite.VaultInviteActivity) when no invite code
// can be had. Neither can be cancelled: the button is the way out.

/** The vault takes no more invites (the server answered 410). */
fun Activity.createTitleConfirmDialog(onConfirm: (DialogInterface, Int) -> Unit): AlertDialog? =
    AlertDialog.Builder(this)
        .setTitle(R.string.sharing_activity_vault_invite_title)
        .setMessage(R.string.vault_invite_confirm)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, onConfirm)
        .create()
        .showSafely()

/** The invite code could not be requested. */
fun Activity.createWarningDialog(onConfirm: (DialogInterface, Int) -> Unit): AlertDialog? =
    AlertDialog.Builder(this)
        .setMessage(R.string.fv_activity_vault_invite_error)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, onConfirm)
        .create()
        .showSafely()
