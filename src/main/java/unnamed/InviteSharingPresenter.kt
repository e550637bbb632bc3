/*
 * Drives invite creation for an album: attachView passes 24 to showExpiry, and createInvite either
 * reuses an existing reusable invite or asks sharingApi for a new one. On success it adds an
 * AlbumRequestNotificationPermission flag, sets screen result 1010/1013, opens the sharing screen
 * with the new invite, logs analytics and closes the view. A failure is mapped to an ErrorReason,
 * logged, and the invite is dismissed. Every view call outside attachView uses ?., so it is
 * skipped when no view is attached.
 */
package unnamed

import java.net.UnknownHostException
import retrofit2.HttpException

class InviteSharingPresenter(
    private val albumId: String,
    private val reusableInvite: AlbumInvite?,
    private val sharingApi: SharingApi,
    private val sharingRepository: DocumentFlagStore,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<InviteView>() {

    override fun attachView(view: InviteView) {
        super.attachView(view)
        view.showExpiry(24)
    }

    fun createInvite(isReusable: Boolean) {
        // A reusable request with an invite already in hand skips the network call and opens the
        // sharing screen with that invite directly.
        if (isReusable && reusableInvite != null) {
            navigator.navigateTo(AlbumSharingScreen2(albumId, reusableInvite))
            view?.close()
            return
        }
        view?.setInProgress(true)
        // The flag is added in doOnSuccess, so it runs only when the request succeeds and before
        // the success callback below.
        sharingApi.createInvite(albumId, isReusable)
            .doOnSuccess { sharingRepository.addFlag(AlbumRequestNotificationPermission, albumId) }
            .subscribeSingleTrackedWithCallbacks(
                disposables,
                { response ->
                    view?.setInProgress(false)
                    val invite = AlbumInvite.fromResponse(response)
                    enabler.setScreenResult(1010, 1013)
                    navigator.navigateTo(AlbumSharingScreen2(albumId, invite))
                    analytics.trackEvent(
                        AnalyticsEvents.sharedAlbumInviteSuccess,
                        "invite code" to invite.code,
                        "album id" to albumId,
                        "invite_type" to invite.type
                    )
                    view?.close()
                },
                { inviteError ->
                    // Only known HTTP error codes carry a parsable error reason
                    val reason = if (inviteError is HttpException &&
                        ErrorCodeSets.badRequestForbiddenExpectationFailedCodes.contains(inviteError.code())
                    ) {
                        ErrorReason.fromCode(ErrorCodeSets.ApiError.parseError(inviteError).getCode())
                    } else if (inviteError is UnknownHostException) {
                        ErrorReason.NETWORK
                    } else {
                        // Reached both by HTTP errors whose code is outside the set and by any
                        // other exception type.
                        ErrorReason.UNKNOWN
                    }
                    analytics.trackEvent(
                        AnalyticsEvents.sharedAlbumError,
                        "type" to "invite",
                        "reason" to reason.name,
                        "code" to reason.code,
                        "stack" to inviteError.describeThrowableBrief(),
                        "album id" to albumId
                    )
                    view?.setInProgress(false)
                    view?.dismissInvite()
                }
            )
    }

    fun onDismissed() {
        view?.showLoading()
    }

    fun refreshInvite() {
        if (reusableInvite != null) {
            view?.showInvite(reusableInvite)
        } else {
            view?.showInviteSent()
        }
    }

    companion object {
    }
}
