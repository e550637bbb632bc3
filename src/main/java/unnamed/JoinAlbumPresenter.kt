/*
 * Drives the join-album screen. The join action is enabled while the code is non-blank, and swipe
 * is enabled while the name is non-blank. On submit, it joins through the sharing API, clears the
 * private-warning flag for the returned album, joins that album in the media repository, then
 * waits for its first update. Success closes the view. Any failure is mapped to a ClaimState,
 * reported to analytics and shown on the view.
 */
package unnamed

import io.reactivex.Single
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class JoinAlbumPresenter(private val from: String,
                         private val initialInviteCode: String?,
                         private val sharingApi: SharingApi,
                         private val mediaRepository: AlbumRepository4,
                         private val sharingRepository: DocumentFlagStore,
                         private val mediaDbReplicator: DebugSettings,
                         private val analytics: AnalyticsDispatcher)
    : BasePresenter2<SyncView>() {

    override fun attachView(view: SyncView) {
        super.attachView(view)
        // The action starts enabled only if a non-blank invite code was passed in.
        view.setEnabled(!initialInviteCode.isNullOrBlank())
        analytics.dispatchEvent(AnalyticsEvents.JOIN_ALBUM_VIEWED, mapOf("from" to from, "invite code" to initialInviteCode))
    }

    fun closeView() {
        view?.close()
    }

    fun updateCodeState(code: String) {
        view?.setEnabled(!code.isBlank())
    }

    fun validateName(name: String) {
        view?.setSwipeEnabled(!name.isBlank())
    }

    fun joinAlbum(code: String, name: String) {
        view?.setSyncInProgress(true)
        mediaDbReplicator.startReplication()
        analytics.dispatchEvent(AnalyticsEvents.JOIN_ALBUM_SUBMITTED, mapOf("from" to from, "invite code" to code))

        sharingApi.join(code)
                .flatMap { joinResponse ->
                    sharingRepository.removeFlag(AlbumShowPrivateWarningFlag, joinResponse.getAlbumId())
                    // andThen re-emits joinResponse once the repository join completes, so the
                    // next step still has the album id.
                    mediaRepository.joinAlbum(joinResponse, name).andThen(Single.just(joinResponse))
                }.flatMap { joinResponse ->
                    analytics.trackEvent(AnalyticsEvents.JOIN_ALBUM_JOINED, "from" to from, "invite code" to code, "album id" to joinResponse.getAlbumId())
                    // Only the first update counts. If none arrives within 10000 ms, the timeout
                    // error falls to the else branch below and becomes ClaimState.UNKNOWN.
                    mediaRepository.observeAlbumUpdates(joinResponse.getAlbumId())
                            .firstOrError()
                            .timeout(10000L, TimeUnit.MILLISECONDS)
                }
                .subscribeSingleTrackedWithCallbacks(disposables, { joinedAlbum ->
                    analytics.trackEvent(AnalyticsEvents.JOIN_ALBUM_SUCCESS, "from" to from, "invite code" to code, "album id" to joinedAlbum.id)
                    view?.close()
                }, { joinError ->
                    val errorState = when (joinError) {
                        is HttpException -> when {
                            // Only status codes in notFoundCodes have their error body parsed into
                            // a ClaimState; every other HTTP code gives UNKNOWN.
                            joinError.code() in ErrorCodeSets.notFoundCodes -> ClaimState.fromCode(ErrorCodeSets.ApiError.parseError(joinError).getCode())
                            else -> ClaimState.UNKNOWN
                        }
                        is UnknownHostException -> ClaimState.NETWORK
                        else -> ClaimState.UNKNOWN
                    }
                    analytics.trackEvent(AnalyticsEvents.SHARING_ERROR,
                            "type" to "join",
                            "reason" to errorState.name,
                            "code" to errorState.code,
                            "stack" to joinError.describeThrowableBrief())
                    // On failure the view leaves its in-progress state, is marked complete, and
                    // then gets the mapped error.
                    view?.setSyncInProgress(false)
                    view?.showSyncComplete()
                    view?.showSyncError(errorState)
                })
    }

    fun hideLoading() {
        view?.showSyncStarted()
    }

    fun cancel() {
        view?.close()
    }
}
