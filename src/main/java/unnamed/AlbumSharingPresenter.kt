/*
 * Drives the sharing-settings screen for one album. start wires reactive subscriptions (a
 * feedback-banner toggle, the album record, over-quota state, members and invites) into view
 * updates, and attachView asks the server for the collaboration and chat modes of owned albums and
 * stores them locally. The album field is shared state: the first load and each later update fill
 * it, and the toggle, leave and member-list handlers read it and skip their work while it is null.
 * Toggles send the flipped mode to sharingApi, write the server's answer to mediaRepository and
 * then refresh the view, while failures go through handleError. Navigation goes through enabler,
 * and each result listener is registered before its navigateTo call.
 */
package unnamed

import android.Manifest
import com.galtetor.core.rewrite.media.UnknownAlbumChatModeException
import com.galtetor.core.rewrite.media.UnknownAlbumCollaborationException
import io.reactivex.Completable
import io.reactivex.Single
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * @param albumId Id of currently visible album.
 * @param isUserOwnedAlbum boolean whether current album is owned by current user.
 * @param sharingApi Api used to update server for changes like collaboration and enabling shares.
 * @param mediaRepository Database for modifying current album and fetching members.
 * @param quotaWatcher Notifies visibility of "over quota" messages.
 * @param accountSingle Current user's account.
 * @param permissions Manager used to request notification permissions.
 * @param sharingRepository Boolean flags indicating if album has new collaborators and user should be
 * prompted to grant notification permissions
 * @param switchboard Manages server-side feature toggles
 */
class AlbumSharingPresenter(private val albumId: String,
                            private val isUserOwnedAlbum: Boolean,
                            private val sharingApi: SharingApi,
                            private val mediaRepository: MediaRepository,
                            private val quotaWatcher: QuotaReconciler,
                            private val accountSingle: Single<AccountManifest>,
                            private val permissions: PermissionManager,
                            private val sharingRepository: SharingRepository,
                            private val switchboard: Switchboard,
                            private val analytics: Analytics) : BasePresenter<AlbumView2>() {
    /**
     * Resolved lazily by blocking on accountSingle, so the first read waits for the account on
     * whichever thread makes that read, such as the member-list callback or confirmLeaveAlbum.
     */
    private val currentUserId by lazy {
        accountSingle.blockingGet().profileRecord.id
    }
    /**
     * Latest album seen; null until the first load or onAlbumUpdate.
     */
    private var album: Album2? = null
    /**
     * Keeps the sharing confirm screen from being pushed more than once for this presenter, for
     * example if start runs again.
     */
    private var settingsOpened = false
    /**
     * First reusable invite from the last loadInvites result, handed to the create-invite screen;
     * null when none is reusable or invites have not loaded.
     */
    private var reusableInvite: AlbumInvite? = null

    override fun start() {
        super.start()
        analytics.trackEvent(AnalyticsEvents.sharedAlbumSettingsView, "album id" to albumId)
        // The banner shows only when the toggle is active (defaulting to false) and its values
        // hold a non-empty "url"; e.g. active with url "" gives enabled = false, so the banner is
        // hidden.
        val feature = switchboard.observeFeature("sharing-feedback")
        subscribeObservableNextTracked(feature, disposables) { feature ->
            val active = feature.isActive(false)
            val url = feature.values?.optString("url")
            val enabled = active && !url.isNullOrEmpty()
            view?.setBannerVisible(isVisible = enabled, url = url)
        }

        // Show settings if not shared
        val albumObs = mediaRepository.observeAlbumUpdates(albumId).firstOrError()
        // Only the first emission is used, so the confirm screen is considered once, from the
        // album state at start time.
        subscribeSingleTracked(albumObs, disposables) { loaded: Album2 ->
            album = loaded
            if (!loaded.isShared() && !settingsOpened) {
                settingsOpened = true
                // The listener is added before navigating so the confirm result is caught; any
                // result other than RESULT_ENABLE_SHARING closes settings.
                enabler.addResultListener(AlbumGalleryPresenter.RESULT_CHECK_AND_ENABLE_SHARING) {
                    resultCode, _ ->
                    closeIfNotConfirmed(resultCode == AlbumGalleryPresenter.RESULT_ENABLE_SHARING)
                }
                enabler.navigateTo(AlbumSharingConfirmScreen("album settings", albumId))
            }
        }
        // distinctUntilChanged skips re-rendering when an equal album is emitted again; the error
        // callback closes the view.
        val ongoingAlbum = mediaRepository.observeAlbum(albumId)
                .distinctUntilChanged()
        subscribeObservableTrackedWithCallbacks(ongoingAlbum, disposables, {
            loaded ->
            onAlbumUpdate(loaded)
        }, {
            view?.close()
        })

        subscribeObservableNextTracked(quotaWatcher.observeAlbumLocalState(albumId), disposables) { showOverQuota ->
            view?.showOverQuota(showOverQuota)
        }

        // Member lists are ignored until album is set, since sorting needs the owner id; each
        // member emission also reloads invites, so the count follows membership changes.
        subscribeObservableNextTracked(mediaRepository.observeAlbumMembers(albumId), disposables) { collaborators ->
            album?.let { album ->
                val sortedCollaborators = collaborators.sortedWith(OwnerFirstComparator(currentUserId, album.ownerId))
                view?.showCollaborators(album.ownerId, currentUserId, sortedCollaborators)
                loadInvites()
            }
        }

        // Loads invites straight away as well, so the count can appear before any member list
        // arrives.
        loadInvites()

        // Where isTiramisu() is false, the status is taken as GRANTED without asking the
        // permission manager.
        val notificationsEnabled = if (isTiramisu()) {
            permissions.checkPermissionStatus(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            PermissionResult.GRANTED
        }

        // A DENIED status hides loading; GRANTED or any other status calls showError.
        if (notificationsEnabled == PermissionResult.DENIED) {
            view?.hideLoading()
        } else {
            view?.showError()
        }
        promptNotificationPermissionIfNeeded()
    }

    /**
     * Runs only for owned albums; each fetched mode is validated and written to mediaRepository,
     * and the observeAlbum subscription from start then renders the stored value.
     */
    override fun attachView(view: AlbumView2) {
        super.attachView(view)

        if (isUserOwnedAlbum) {
            val collaborationMode = sharingApi.fetchCollaborationMode(albumId)
                    .flatMapCompletable(this::resolveCollaborationMode)

            // Only the unknown-collaboration exception reaches showAlbumStateError; the handler
            // ignores other errors.
            subscribeCompletableTracked(collaborationMode, disposables, { throwable: Throwable ->
                when (throwable) {
                    is UnknownAlbumCollaborationException -> view.showAlbumStateError(throwable)
                }
            })

            val chatMode = sharingApi.fetchChatMode(albumId)
                    .flatMapCompletable(this::resolveChatMode)

            subscribeCompletableTracked(chatMode, disposables, { throwable: Throwable ->
                when (throwable) {
                    is UnknownAlbumChatModeException -> view.showAlbumStateError(throwable)
                }
            })
        }
    }

    /**
     * A mode counts as supported only for owned albums, and only when it is null or recognized;
     * e.g. an owned album with an unrecognized collaboration mode gets
     * setNotificationsEnabled(false), while setCollaborationEnabled still follows isOpenState of
     * that mode.
     */
    fun onAlbumUpdate(album: Album2) {
        this.album = album
        val collaborationSupported = isUserOwnedAlbum && (album.collaborationMode == null || album.collaborationMode.isRecognized())
        view?.setNotificationsEnabled(collaborationSupported)
        view?.setCollaborationEnabled(album.collaborationMode.isOpenState())

        val chatSupported = isUserOwnedAlbum && (album.chatMode == null || album.chatMode.isRecognized)
        view?.setSharingEnabled(chatSupported)
        view?.setChatModeEnabled(album.chatMode.isEnabledState())
    }

    /**
     * Flips the mode: DISABLED becomes ENABLED, and any other value, null included, becomes
     * DISABLED.
     */
    fun toggleChatMode() {
        val album = album ?: return
        if (album.chatMode == null || album.chatMode.isRecognized) {
            val chatMode = if (album.chatMode == ChatMode.DISABLED) {
                ChatMode.ENABLED
            } else {
                ChatMode.DISABLED
            }
            // The server's reply, not the requested value, is stored and shown, so the view ends
            // up matching what the server reports; the local write is fire-and-forget and is not
            // awaited before the view updates.
            val requestObservable = sharingApi.setChatMode(album.id, chatMode.serverChatModeCode)
                    .flatMap { response ->
                        val chatModeUpdate = ChatMode.fromServerChatModeCode(response.chatModeCode)
                        mediaRepository.setChatMode(album.id, chatModeUpdate).subscribe()
                        Single.just(OptionalField.of(chatModeUpdate))
                    }

            // On success the new state is sent to analytics and shown; on failure handleError gets
            // the code set that also includes expectation-failed, unlike the collaboration toggle.
            subscribeSingleTrackedWithCallbacks(requestObservable, disposables, { optionalChatMode ->
                val chatMode = optionalChatMode?.getOrThrow()
                analytics.dispatchEvent(AnalyticsEvents.sharedAlbumChatModeChanged, mapOf("album id" to album.id,
                        "chat" to chatMode?.let { it.enabledLabel() }))
                view?.setChatModeEnabled(chatMode.isEnabledState())
            }, { throwable ->
                handleError(throwable, ErrorCodeSets.badRequestForbiddenExpectationFailedCodes,
                        "chat_mode")
            })
        } else {
            // An unrecognized mode sends no request and only dismisses the dialog.
            view?.dismissDialog()
        }
    }

    /**
     * Same flow as toggleChatMode: OWNER_ONLY becomes OPEN, and every other value, null included,
     * becomes OWNER_ONLY.
     */
    fun toggleCollaborationMode() {
        val album = album ?: return
        if (album.collaborationMode == null || album.collaborationMode.isRecognized()) {
            val collaborationMode = if (album.collaborationMode == CollaborationMode.OWNER_ONLY) {
                CollaborationMode.OPEN
            } else {
                CollaborationMode.OWNER_ONLY
            }
            val requestObservable = sharingApi.setCollaborationMode(album.id, collaborationMode.serverCollaborationCode)
                    .flatMap { response ->
                        val collaborationModeUpdate = CollaborationMode.fromServerCode(response.serverCollaborationCode)
                        mediaRepository.setCollaborationMode(album.id, collaborationModeUpdate).subscribe()
                        Single.just(OptionalField.of(collaborationModeUpdate))
                    }

            subscribeSingleTrackedWithCallbacks(requestObservable, disposables, { optionalCollaborationMode ->
                val collaborationMode = optionalCollaborationMode?.getOrThrow()
                analytics.dispatchEvent(AnalyticsEvents.sharedAlbumCollaborationModeChanged, mapOf("album id" to album.id,
                        "collaboration" to collaborationMode?.let { it.openLabel() }))
                view?.setCollaborationEnabled(collaborationMode.isOpenState())
            }, { throwable ->
                handleError(throwable, ErrorCodeSets.badRequestForbiddenCodes,
                        "collaboration")
            })
        } else {
            view?.dismissDialog()
        }
    }

    /**
     * Receives the confirm screen's outcome; only a false outcome closes settings.
     */
    fun closeIfNotConfirmed(confirmed: Boolean) {
        if (!confirmed) {
            view?.close()
        }
    }

    /**
     * Either shows the runtime permission prompt or, where isTiramisu() is false, opens
     * notification settings.
     */
    fun requestNotificationPermission() {
        if (isTiramisu()) {
            permissions.requestPermission(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            permissions.openNotificationSettings()
        }
    }

    /**
     * Both listeners are added before navigating: result 1013 on request 1010 reloads invites so a
     * new invite is counted, and result 1014 on request 1014 reruns the notification prompt check.
     */
    fun createInvite() {
        enabler.addResultListener(1010) { resultCode, _ ->
            if (resultCode == 1013) {
                loadInvites()
            }
        }
        enabler.addResultListener(1014) { resultCode, _ ->
            if (resultCode == 1014) {
                promptNotificationPermissionIfNeeded()
            }
        }
        enabler.navigateTo(AlbumSharingCreateInvite(albumId, reusableInvite))
        analytics.trackEvent(AnalyticsEvents.sharedAlbumInviteStart, "album id" to albumId)
    }

    /**
     * The listener for request 1013 closes settings on result 1012; it is registered even when
     * album is null, but navigation happens only once album is loaded.
     */
    fun confirmKickMember(albumMember: AlbumMember) {
        enabler.addResultListener(1013) { resultCode, _ ->
            if (resultCode == 1012) {
                view?.close()
            }
        }
        album?.let { album ->
            enabler.navigateTo(AlbumSharingConfirmState(album, albumMember, true))
        }
    }

    fun openNotificationSettings() {
        permissions.openNotificationSettings()
    }

    fun openBackupAndSync() {
        enabler.navigateTo(BackupAndSyncScreen("sharing"))
    }

    fun requireOverQuotaSettings() {
        PremiumFeatureGate.requireFeatureFromSource(disposables, "sharing_over_quota_settings", enabler)
    }

    /**
     * The member's current name seeds the prompt, and the entered text goes to renameAlbum for
     * this album id, with the write tracked in disposables.
     */
    fun promptAlbumRename(albumMember: AlbumMember) {
        view?.let { view ->
            val name = albumMember.name
            view.promptRename(name) { name ->
                analytics.trackEvent(AnalyticsEvents.sharedAlbumChangeUsername,
                        "album id" to albumId)
                val albumUpdate = mediaRepository.renameAlbum(albumId, name)
                subscribeCompletableTracked(albumUpdate, disposables)
            }
        }
    }

    fun openInvites() {
        enabler.navigateTo(AlbumSharingInvites(albumId))
    }

    /**
     * Takes one snapshot of members and finds the entry whose ownerId equals the current user,
     * then opens the leave confirmation with the member count; nothing happens if album is null or
     * no entry matches.
     */
    fun confirmLeaveAlbum() {
        mediaRepository.observeAlbumMembers(albumId).firstOrError().let {
            single ->
            subscribeSingleTracked(single, disposables) { collaborators ->
                val album = album ?: return@subscribeSingleTracked
                collaborators.firstOrNull { it.ownerId == currentUserId }?.let { collaborator ->
                    enabler.addResultListener(1013) { resultCode, _ ->
                        if (resultCode == 1012) {
                            view?.close()
                        }
                    }
                    enabler.navigateTo(AlbumSharingConfirmState(album, collaborator, false, collaborators.size))
                }
            }
        }
    }

    /**
     * A null or blank url throws into the catch, which logs the message and dismisses the dialog
     * instead of opening anything; e.g. url "  " yields the message "Invalid form url:   ".
     */
    fun openFeedbackForm(url: String?) {
        try {
            val resolvedUrl = url?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("Invalid form url: $url")
            view?.openUrl(resolvedUrl)
            analytics.trackEventSimple(AnalyticsEvents.sharedAlbumFeedbackLaunched)
        } catch (e: Exception) {
            analytics.trackEvent(AnalyticsEvents.sharedAlbumFeedbackError, "error" to e.message)
            view?.dismissDialog()
        }
    }

    /**
     * The flag lookup runs inside fromCallable, so it happens when subscribed; a true result moves
     * on to the permission check.
     */
    private fun promptNotificationPermissionIfNeeded() {
        val hasNewCollaborators = Single.fromCallable<Boolean> {
            shouldRequestNotificationPermission()
        }
        hasNewCollaborators.subscribeSingle { shouldPrompt ->
            if (shouldPrompt) {
                openBackupIfNotificationsDisabled()
            }
        }
    }

    /**
     * True only when the album has the request flag and lacks the skip flag.
     */
    private fun shouldRequestNotificationPermission() = sharingRepository.hasFlag(
            AlbumRequestNotificationPermission, albumId) &&
            !sharingRepository.hasFlag(SkipNotificationPermissionFlag, albumId)

    /**
     * Navigates only where isTiramisu() is true and the permission is not granted; otherwise
     * nothing happens.
     */
    private fun openBackupIfNotificationsDisabled() {
        if (isTiramisu() && permissions.checkPermissionStatus(Manifest.permission.POST_NOTIFICATIONS) != PermissionResult.GRANTED) {
            enabler.navigateTo(BackupScreen(albumId))
        }
    }

    /**
     * A null mapped mode is allowed through to the database; throwing inside the
     * flatMapCompletable mapper becomes an error of the stream, skips the write and reaches the
     * handler in attachView.
     */
    fun resolveCollaborationMode(response: ErrorCodeSets.CollaborationResponse): Completable {
        Logger.debug("Collaboration mode from server: $response")
        val collaborationMode = CollaborationMode.fromServerCode(response.serverCollaborationCode)
        if (collaborationMode != null && !collaborationMode.isRecognized()) {
            Logger.warning("Server returned unrecognized collaboration mode: ${response.serverCollaborationCode}. " +
                    "Skipping database update.")
            throw UnknownAlbumCollaborationException(
                    "Server returned unrecognized collaboration mode: ${response.serverCollaborationCode}.")
        }
        return mediaRepository.setCollaborationMode(albumId, collaborationMode)
    }

    /**
     * Mirrors resolveCollaborationMode for chat codes: a null mode is stored, and an unrecognized
     * one errors the stream before any write.
     */
    fun resolveChatMode(response: ErrorCodeSets.ChatModeResponse): Completable {
        Logger.debug("Chat mode from server: $response")
        val chatMode = ChatMode.fromServerChatModeCode(response.chatModeCode)
        if (chatMode != null && !chatMode.isRecognized) {
            Logger.warning("Server returned unrecognized collaboration mode: ${response.chatModeCode}. " +
                    "Skipping database update.")
            throw UnknownAlbumChatModeException(
                    "Server returned unrecognized collaboration mode: ${response.chatModeCode}.")
        }
        return mediaRepository.setChatMode(albumId, chatMode)
    }

    /**
     * Only HTTP errors whose status is in errorCodes are parsed from the response into an
     * ErrorCode; e.g. a 403 with badRequestForbiddenCodes is parsed, while a 500 becomes UNKNOWN,
     * and UnknownHostException maps to NETWORK.
     */
    private fun handleError(error: Throwable, errorCodes: Set<Int>, analyticsType: String) {
        val ourError = when {
            error is HttpException && errorCodes.contains(error.code()) ->
                ErrorCode.fromCode(ErrorCodeSets.ApiError.parseError(error).getCode())
            error is UnknownHostException -> ErrorCode.NETWORK
            else -> ErrorCode.UNKNOWN
        }

        analytics.trackEvent(AnalyticsEvents.sharedAlbumError,
                "type" to analyticsType,
                "reason" to ourError.name,
                "code" to ourError.code,
                "stack" to error.describeThrowableBrief(),
                "album id" to albumId)
        // NETWORK errors show loading; every other outcome dismisses the dialog.
        if (ourError == ErrorCode.NETWORK) {
            view?.showLoading()
        } else {
            view?.dismissDialog()
        }
    }

    /**
     * Only owned albums fetch invites; the member count shown is the size of the raw invite list.
     */
    fun loadInvites() {
        if (isUserOwnedAlbum) {
            subscribeSingleTracked(sharingApi.fetchInvites(albumId), disposables) {
                invites ->
                val mappedInvites = invites.map { invite -> AlbumInvite.fromResponse(invite) }
                // Keeps the first reusable invite, or null, so createInvite can offer it again.
                reusableInvite = mappedInvites.firstOrNull(AlbumInvite::isReusable)
                view?.showMemberCount(invites.size)
            }
        }
    }
}
