/*
 * Presents the comment thread of one file in a shared album. On attach it merges the album's chat
 * mode and the network status into one CommentState for the view. It also subscribes to the file's
 * comment list, groups neighbouring entries into bubble positions and hands the result to the
 * view. Posting stores the new comment's id so that the list which first contains it scrolls to
 * it. Deleting and reporting both wait for a choice in a view dialog, and every subscription is
 * held in the inherited disposables.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.Date

class AlbumCommentsPresenter(fileId: String, albumId: String, mediaRepository: AlbumRepository4, sharingRepository: DocumentFlagStore, networkMonitor: NetworkMonitor, analytics: Analytics) : BasePresenter2<CommentsView>(), ItemListener2 {
    private val fileId: String
    private val albumId: String
    private val mediaRepository: AlbumRepository4
    private val sharingRepository: DocumentFlagStore
    private val networkMonitor: NetworkMonitor
    private val analytics: Analytics
    /**
     * Id returned by the last successful post. It stays set until a loaded list contains that id,
     * and is null otherwise.
     */
    private var pendingCommentId: String? = null
    override fun detachView() {
        super.detachView()
        sharingRepository.addAlbumFlag(AlbumEvent.COMMENTS, fileId, albumId)
    }

    override fun attachView(view: CommentsView) {
        super.attachView(view)
        // combineLatest emits only after both sources have emitted. Recognition is checked before
        // connectivity, so an unrecognized album shows Disabled even when offline. The outer
        // distinctUntilChanged re-renders the view only when the resulting state actually changes.
        val combinedStatus: Observable<CommentState> = Observables.combineLatest(mediaRepository.observeAlbum(albumId).distinctUntilChanged().map { album: Album2 -> isRecognizedAlbum(album) }, networkMonitor.networkStatus.distinctUntilChanged().map { status: NetworkMonitor.NetworkStatus -> isOnline(status) }) { recognized: Boolean, online: Boolean ->
            if (!recognized) CommentState.Disabled else if (!online) CommentState.NoConnection else CommentState.Enabled
        }.distinctUntilChanged()
        combinedStatus.subscribeObservableNextTracked(disposables) { state: CommentState -> forwardState(view, state) }
        loadAlbumComments()
        sharingRepository.addAlbumFlag(AlbumEvent.COMMENTS, fileId, albumId)
        // The event properties come from buildAnalyticsParams, so each tracked event carries the
        // same album id and file id.
        analytics.trackEventWithProperties(AnalyticsEvents.sharedAlbumCommentView, buildAnalyticsParams())
        sharingRepository.removeAlbumFlag(AlbumEvent.COMMENTS, fileId, albumId)
    }

    private fun buildAnalyticsParams(): Map<String, Any> {
        return mapOf("album id" to albumId, "file id" to fileId)
    }

    private fun loadAlbumComments() {
        // Every emission of the file's items is regrouped as a whole, so bubble positions are
        // recomputed from scratch on each update.
        val commentItemOwner: Observable<List<CommentItem>> = mediaRepository.observeFileVersions(albumId, fileId).map { items: List<CommentItem> -> filterItems(items) }
        commentItemOwner.subscribeObservableNextTracked(disposables) { items: List<CommentItem> -> onItemsLoaded(items) }
    }

    // Chains neighbouring chat entries from the same sender on the same day into one bubble group.
    fun groupBubbleItems(items: List<CommentItem>): List<CommentItem> {
        // The entry at index+1 counts as the one before, and the entry at index-1 as the one
        // after. For example, three same-day entries from one owner on one target at indices 0, 1
        // and 2 become LAST, MIDDLE and FIRST.
        return items.mapIndexed({ index: Int, item: CommentItem ->
            if (item is ChatEntry) {
                val previous: CommentItem? = items.getOrNull(index + 1)
                val following: CommentItem? = items.getOrNull(index - 1)
                // True when there is no entry before this one or that entry falls on another
                // calendar day. The value is also passed to toChainEntry as its second argument.
                val firstChatEntry: Boolean = previous == null || !Date(item.timestamp).isSameDay(Date(previous.timestamp))
                val lastChatEntry: Boolean = following != null && !Date(item.timestamp).isSameDay(Date(following.timestamp))
                val isFirst: Boolean = firstChatEntry || isDifferentItem(previous, item)
                // A missing neighbour after this entry ends the chain here, just as a day change
                // or a different sender does.
                val islast: Boolean = lastChatEntry || following == null || isDifferentItem(following, item)
                val position: ItemPosition
                if (isFirst && islast) {
                    position = ItemPosition.SINGLE
                } else if (isFirst) {
                    position = ItemPosition.FIRST
                } else if (islast) {
                    position = ItemPosition.LAST
                } else {
                    position = ItemPosition.MIDDLE
                }
                return@mapIndexed item.toChainEntry(position, firstChatEntry)
            } else {
                return@mapIndexed item
            }
        })
    }

    private fun isDifferentItem(item: CommentItem?, from: ChatEntry): Boolean {
        // Returns true for null, for any non-ChatEntry item, and when ownerId, targetId or
        // targetType differs. Entries must match on all three fields to share a bubble group.
        return !(item is ChatEntry && item.ownerId == from.ownerId && item.targetId == from.targetId && item.targetType == from.targetType)
    }

    override fun onItemOpened(item: BubbleItem) {
        // A report is only built once the user picks a reason in the dialog.
        view?.showReasonDialog(item) { reason: ReportReason -> reportComment(item, reason) }
    }

    override fun onItemTapped(item: BubbleItem) {
        // Deletion runs only after the user confirms.
        view?.confirmAction { onDeleteComment(item) }
    }

    fun postComment(message: String) {
        // Empty and whitespace-only messages are dropped without calling the repository.
        if (message.isBlank()) {
            return
        }
        // On success the returned id becomes the pending comment. A failure is only logged, and
        // the input is left as it was.
        mediaRepository.postChatMessage(message, albumId, fileId, ItemKind.FILE).subscribeSingleTrackedWithCallbacks(disposables, { chatMessageId: String -> onCommentSaved(chatMessageId) }, { error: Throwable -> onCommentSaveError(error) })
    }

    /**
     * A null chat mode counts as unrecognized, which shows CommentState.Disabled.
     */
    private fun isRecognizedAlbum(album: Album2): Boolean {
        val mode: ChatMode? = album.chatMode
        return mode != null && mode.isRecognized && mode.isEnabledState()
    }

    private fun isOnline(status: NetworkMonitor.NetworkStatus): Boolean {
        return status.isNetworkConnected
    }

    private fun forwardState(view: CommentsView, state: CommentState) {
        view.renderState(state)
    }

    private fun filterItems(items: List<CommentItem>): List<CommentItem> {
        return groupBubbleItems(items)
    }

    private fun onItemsLoaded(items: List<CommentItem>) {
        // Scroll to the newest comment once the one just posted shows up in the list.
        var shouldScroll = false
        if (items.size > 0) {
            // any compares against pendingCommentId, so when nothing is pending this is false
            // unless an item's id is null.
            shouldScroll = items.any({ it.id == pendingCommentId })
            // Clearing the id means later emissions of the same list do not scroll again.
            if (shouldScroll) pendingCommentId = null
        }
        // An empty list shows the empty state and returns early, so the album flag is not added.
        if (items.isEmpty()) {
            view?.showEmptyState()
            return
        }
        view?.showComments(items, shouldScroll)
        sharingRepository.addAlbumFlag(AlbumEvent.COMMENTS, fileId, albumId)
    }

    private fun onDeleteComment(item: BubbleItem) {
        mediaRepository.deleteChat(item.id).subscribeCompletableTracked(disposables) { trackDelete() }
    }

    private fun trackDelete() {
        analytics.trackEventWithProperties(AnalyticsEvents.sharedAlbumCommentRemoved, buildAnalyticsParams())
    }

    private fun reportComment(item: BubbleItem, reason: ReportReason) {
        // The reported comment's id and content are sent together with the reason the user chose.
        val report: AlbumSharingReport = AlbumSharingReport(item.id, ZendeskTopic.COMMENT, item.content, reason)
        enabler.navigateTo(report, 1015)
    }

    private fun onCommentSaved(chatMessageId: String) {
        view?.clearInput()
        pendingCommentId = chatMessageId
        // Bumps a running per-user counter of posted comments, in addition to the event tracked on
        // the next line.
        analytics.incrementUserProperty(AnalyticsKey.SHARED_ALBUM_COMMENT_COUNT.key)
        analytics.trackEventWithProperties(AnalyticsEvents.sharedAlbumCommented, buildAnalyticsParams())
    }

    private fun onCommentSaveError(error: Throwable) {
        ErrorLogger.logError(error, "Failed to save comment")
    }

    init {
        this.fileId = fileId
        this.albumId = albumId
        this.mediaRepository = mediaRepository
        this.sharingRepository = sharingRepository
        this.networkMonitor = networkMonitor
        this.analytics = analytics
    }
}
