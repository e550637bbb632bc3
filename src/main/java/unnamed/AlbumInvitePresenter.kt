/*
 * Presents a shared-album invite to a share view and records an analytics event for each way the
 * user shares it. The invite link and the share message are built once, when the presenter is
 * created. When a view attaches, it shows the code and the message, plus the remaining time for
 * invites that expire. The share actions hand the same text to the view, and each one tags its
 * event with the album id and the invite type.
 */
package unnamed

import android.content.Context

class AlbumInvitePresenter(private val context: Context,
                           private val albumId: String,
                           private val invite: AlbumInvite,
                           private val timeKeeper: TimeKeeper,
                           private val analytics: AnalyticsDispatcher) : BasePresenter2<ShareInviteView2>() {
    /**
     * The invite URL is built once here and reused by copyInviteLink, so the copied link and the
     * shared message always match.
     */
    private val inviteUrl = invite.url(context)
    private val shareMessage = context.getString(ResourceIds.shareInviteMessage, inviteUrl)

    override fun attachView(view: ShareInviteView2) {
        super.attachView(view)
        view.showInviteCode(invite.summary(), shareMessage)
        // Permanent invites have no expiry, so the view gets no units-remaining call for them.
        if (!invite.isPermanent()) {
            val expirationInfo = invite.expirationInfo(timeKeeper, context)
            // The first element of the pair is truncated to an Int count, and the second is passed
            // through as its unit.
            view.showUnitsRemaining(expirationInfo.first.toInt(), expirationInfo.second)
        }
    }

    fun showShareError() {
        // The same code goes in both arguments of the screen result, and no view call is made.
        enabler.setScreenResult(1014, 1014)
    }

    fun shareViaApp(shareOption: PvShareOption) {
        // With no view attached, nothing is shown, but the analytics event below is still sent.
        view?.shareInvite(shareMessage, shareOption)
        analytics.trackEvent(AnalyticsEvents.sharedAlbumInviteShared, Pair("share option", "app"), Pair("app name", shareOption.appInfo.name), Pair("album id", albumId), Pair("invite_type", invite.type()))
    }

    fun copyInviteLink() {
        view?.copyInviteCode(inviteUrl)
        analytics.trackEvent(AnalyticsEvents.sharedAlbumInviteShared, Pair("share option", "copy"), Pair("album id", albumId), Pair("invite_type", invite.type()))
    }

    fun shareViaSystem() {
        view?.showMessage(shareMessage)
        analytics.trackEvent(AnalyticsEvents.sharedAlbumInviteShared, Pair("share option", "system share"), Pair("album id", albumId), Pair("invite_type", invite.type()))
    }
}
