/*
 * The user toggles collaboration and names the album. The presenter sends the chosen mode to the
 * sharing API, renames the album locally using the mode the server returns, then reads the member
 * count for analytics. On success it sets the screen result and closes. On failure it maps the
 * error to an ErrorCode, tracks it and lets the user retry. Going back and resuming both reset the
 * result for request 1012 to 0.
 */
package unnamed

import retrofit2.HttpException
import java.net.UnknownHostException

/**
 * Presenter used to set the collaboration mode for a shared album
 */
class SharedAlbumPresenter(
    private val from: String,
    private val albumId: String,
    private val sharingApi: SharingApi,
    private val mediaRepository: MediaRepository,
    private val analytics: Analytics
) : BasePresenter<EditableFormView>() {

    fun onEnabledChanged() {
        view?.showEmptyState()
        view?.setEditEnabled(false)
    }

    fun onNameChanged(name: String) {
        // A whitespace-only name such as "   " keeps editing disabled.
        view?.setEditEnabled(name.trim().isNotBlank())
    }

    fun setCollaborationEnabled(enabled: Boolean, name: String) {
        // Progress is shown and save is disabled before the request, so a second tap cannot start
        // another call while this one runs.
        view?.setProgressVisible(true)
        view?.setSaveEnabled(false)
        val mode = if (enabled) CollaborationMode.OPEN else CollaborationMode.OWNER_ONLY
        val trimmedName = name.trim()
        sharingApi.setCollaborationMode(albumId, mode.serverCollaborationCode)
            .flatMapCompletable { response ->
                val newMode = CollaborationMode.fromServerCode(response.serverCollaborationCode)
                mediaRepository.renameAlbumWithMode(albumId, newMode, trimmedName)
            }
            .andThen(mediaRepository.getMemberCount(albumId))
            .subscribeSingleTrackedWithCallbacks(disposables, { fileCount ->
                // Screen result for request 1012: 1011 marks a created album
                enabler.setScreenResult(1012, 1011)
                view?.close()
                // The collaboration property reports the requested mode, not the one the server
                // returned.
                analytics.trackEventWithProperties(AnalyticsEvent2.sharedAlbumCreate, mapOf("from" to from, "album file count" to fileCount, "album id" to albumId, "collaboration" to mode.openLabel()))
            }, { throwable ->
                val errorCode = when {
                    // Only HTTP errors whose status is in badRequestForbiddenCodes have their body
                    // parsed for a code. Any other HTTP status falls through to UNKNOWN.
                    throwable is HttpException && ErrorCodeSets.badRequestForbiddenCodes.contains(throwable.code()) -> {
                        ErrorCodeSets.ApiError.parseError(throwable).getCode().let { ErrorCode.fromCode(it) }
                    }
                    throwable is UnknownHostException -> ErrorCode.NETWORK
                    else -> ErrorCode.UNKNOWN
                }
                analytics.trackEventWithParams(AnalyticsEvent2.sharedAlbumError, "type" to "create", "reason" to errorCode.name, "code" to errorCode.code, "stack" to throwable.describeThrowableBrief(), "album id" to albumId)
                // Save is enabled again and progress is hidden so the user can retry.
                view?.setSaveEnabled(true)
                view?.setProgressVisible(false)
                view?.showError()
            })
    }

    fun onAlbumShared() {
        view?.showContent()
        view?.setEditEnabled(false)
    }

    fun onBackPressed() {
        enabler.setScreenResult(1012, 0)
        view?.close()
    }

    fun onResume() {
        enabler.setScreenResult(1012, 0)
    }


    fun handleSupportLink(url: String): Boolean {
        // Only this exact string, query included, opens the in-app help article. Any other URL
        // returns false so the caller handles it.
        if (url == "https://support.example/hc/en-us/articles/29275005222420-Shared-Albums-Overview?source=app") {
            enabler.navigateTo(ArticleScreenHelp(SharingMode.SHARING))
            return true
        }
        return false
    }
}
