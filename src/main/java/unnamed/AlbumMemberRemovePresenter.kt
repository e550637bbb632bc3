/*
 * Runs the dialog for removing a member from a shared album, or for leaving or stopping sharing of
 * that album. attachView picks the dialog variant by comparing the lazily read current account id
 * with the member's owner id. submitRemoval chooses one sharing API call by role, chains a
 * repository call after it, and tracks the result. handleLeaveError or handleLeaveSuccess then
 * sends analytics and either shows the error or closes the view.
 */
package unnamed

import android.app.Activity
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import retrofit2.HttpException
import java.net.UnknownHostException

class AlbumMemberRemovePresenter(
    private val album: Album2,
    private val albumMember: AlbumMember,
    private val isUserKick: Boolean,
    private val memberCount: Int,
    private val sharingApi: SharingApi,
    private val mediaRepository: AlbumRepository4,
    private val accountSingle: Single<AccountManager2>,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<MemberKickView>() {
    /**
     * Read from the repository once, on first use, which is normally attachView.
     */
    private val accountId: String by unsafeLazy { mediaRepository.currentUserId }

    override fun attachView(view: MemberKickView) {
        super.attachView(view)
        // A different account viewing the member gets the kick variant. The member viewing their
        // own entry gets the other variant, with the button shown only when that member also owns
        // the album.
        if (accountId != albumMember.ownerId) {
            view.showKickResult(true, albumMember.name)
        } else {
            view.showKickResult(false, albumMember.name)
            view.setButtonVisible(albumMember.ownerId == album.ownerId)
        }
    }

    fun dismissDialog() {
        // Posts a cancelled result under screen code 1013 before closing, so the caller sees a
        // cancellation.
        enabler.setScreenResult(1013, Activity.RESULT_CANCELED)
        view?.close()
    }

    fun submitRemoval() {
        // Branch order matters: an account that owns the album and is also the member takes the
        // owner branch. Any other account completes at once with no API call, and the success
        // handler still runs.
        val action = when (accountId) {
            album.ownerId -> if (isUserKick) {
                sharingApi.kickAlbumMember(album.id, albumMember.trackingId).flatMapCompletable { kickMember(it) }
            } else {
                sharingApi.stopSharingAlbum(album.id).flatMapCompletable { leaveAlbum(it) }
            }
            albumMember.ownerId -> sharingApi.leaveSharedAlbum(album.id).flatMapCompletable { deleteAlbum(it) }
            else -> Completable.complete()
        }
        // Progress is turned on before subscribing. The error handler turns it off, and the
        // success path closes the view instead.
        view?.setKickingInProgress(true)
        subscribeCompletableTracked(action, disposables, onError = this::handleLeaveError, onComplete = this::handleLeaveSuccess)
    }

    fun onCancel() {
        enabler.setScreenResult(1013, Activity.RESULT_CANCELED)
    }

    /**
     * The string emitted by the API is ignored; the returned completable finishes only when the
     * repository call does.
     */
    private fun kickMember(@Suppress("UNUSED_PARAMETER") unused: String): CompletableSource {
        return mediaRepository.addAlbumMember(album.id, albumMember)
    }

    private fun leaveAlbum(@Suppress("UNUSED_PARAMETER") unused: String): CompletableSource {
        return mediaRepository.removeAlbum(album.id)
    }

    private fun deleteAlbum(@Suppress("UNUSED_PARAMETER") unused: String): CompletableSource {
        return mediaRepository.removeAlbum(album.id)
    }

    private fun handleLeaveError(leaveError: Throwable) {
        // Only HTTP status codes in unauthorizedLockedCodes have their error body parsed into a
        // specific code; every other HTTP failure maps to UNKNOWN.
        val errorCode = when (leaveError) {
            is HttpException ->
                if (ErrorCodeSets.unauthorizedLockedCodes.contains(leaveError.code())) {
                    ErrorCode3.fromCode(ErrorCodeSets.ApiError.parseError(leaveError).getCode())
                } else {
                    ErrorCode3.UNKNOWN
                }
            is UnknownHostException -> ErrorCode3.NETWORK
            else -> ErrorCode3.UNKNOWN
        }
        analytics.trackEvent(
            AnalyticsEvents.sharedAlbumError,
            "type" to "leave",
            "reason" to errorCode.name,
            "code" to errorCode.code,
            "stack" to leaveError.describeThrowableBrief(),
            "album id" to album.id
        )
        view?.setKickingInProgress(false)
        view?.showKickError()
    }

    private fun handleLeaveSuccess() {
        // Keyed on the member, not the album owner: only the member's own account posts result
        // 1012 and the stopped-sharing event with the member count.
        if (accountId == albumMember.ownerId) {
            enabler.setScreenResult(1013, 1012)
            analytics.trackEvent(
                AnalyticsEvents.sharedAlbumStoppedSharing,
                "member count" to memberCount,
                "album id" to album.id
            )
        } else {
            analytics.trackEvent(
                AnalyticsEvents.sharedAlbumMemberRemoved,
                "album id" to album.id
            )
        }
        view?.close()
    }
}
