/*
 * Drives the vault invite screen. On attach it titles the screen with the stored vault name or the
 * default name, then asks the server for an invite code on the io scheduler and shows it on the
 * main thread. The code is kept in inviteLink, so a later attach shows it again without a new
 * request. Sharing sends it through an sms: intent, and both close actions track the skip and
 * finish the screen.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import com.galtetor.app.App
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

/**
 * The vault invite screen (sharing.VaultInviteActivity): the vault's name, an invite link asked
 * of the server, and the link sent by text message.
 */
class VaultInvitePresenter(
    private val vaultId: String?,
    private val sharedVaultApi: SharedVaultApi = App.session.sharedVaultApi,
    private val analytics: AnalyticsDispatcher = App.appConfig
) : BasePresenter<VaultInviteView>() {

    /**
     * Empty means no code yet: share stays disabled and onShareClick does nothing until a request
     * succeeds.
     */
    private var inviteLink = ""

    override fun attachView(view: VaultInviteView) {
        super.attachView(view)
        val vaultName = vaultId?.let { SharingPrefs.getVaultName(it) }
        if (vaultName != null) view.showTitle(vaultName) else view.setTitle(StringRes2.vaultDefaultName)
        view.setShareEnabled(inviteLink.isNotEmpty())
        if (inviteLink.isNotEmpty()) {
            view.showMessage(inviteLink)
            return
        }
        // With no vault id there is nothing to request, so the screen keeps its default title and
        // share stays disabled.
        val vaultId = vaultId ?: return
        sharedVaultApi.createVaultInvitation(vaultId)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ code ->
                inviteLink = code
                this.view?.showMessage(code)
                this.view?.setShareEnabled(true)
            }, { error ->
                ErrorLogger.error(error, "Error requesting invite code")
                // The link stays empty on failure, so a later attach asks the server again.
                this.view?.showDiscardDialog()
            })
            .addTo(disposables)
    }

    /** Sends the link by text message; the user picks the app and the recipient. */
    fun onShareClick() {
        val link = inviteLink.takeIf { it.isNotEmpty() } ?: return
        analytics.track(AnalyticsEvents.textInvitationCode)
        view?.launchIntent { context ->
            val text = context.getString(StringRes2.vaultInviteSmsText, link)
            Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"))
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra("sms_body", text)
        }
    }

    fun onCloseClick() {
        analytics.track(AnalyticsEvents.skipInvitationCode)
        view?.finish()
    }

    fun onCancelClick() = onCloseClick()
}
