package unnamed

import android.content.Context
import android.content.Intent

/** The vault invite screen (sharing.VaultInviteActivity) as VaultInvitePresenter drives it. */
interface VaultInviteView : BaseView {
    /** The vault's name from a string resource (the default name). */
    fun setTitle(titleId: Int)

    fun showTitle(text: String)

    /** The invite link, once it is had. */
    fun showMessage(text: String)

    fun setShareEnabled(enabled: Boolean)

    /** Starts the intent [block] builds, or tells the user no app takes it. */
    fun launchIntent(block: (Context) -> Intent)

    /** No invite can be had: the screen closes once the user confirms. */
    fun showDiscardDialog()

    fun finish()
}
