/*
 * Drives a share sheet for a list of media file ids. The files are looked up and shown, then
 * enqueued with the download manager, which returns a link that is offered to up to six share
 * apps. Each of the three share actions sends the same analytics event with the file types and the
 * id count, then closes the view.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single

class MediaSharePresenter2(
    private val mediaFileIds: List<String>,
    private val mediaRepository: AlbumRepository4,
    private val mediaSyncManager: MediaDownloadManager,
    private val share: ShareManager,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<ShareMediaView>() {
    private var selectedTypes: Set<String> = emptySet()

    override fun attachView(view: ShareMediaView) {
        super.attachView(view)
        // With an empty id list the view closes at once and nothing is loaded.
        if (mediaFileIds.isEmpty()) {
            view.close()
            return
        }
        mediaFileIds.loadMediaFiles()
            .subscribeTracked(disposables) { mediaFiles ->
                view.showMediaFiles(mediaFiles)
                // Types are lowercased and put in a sorted set, so duplicates collapse: VIDEO,
                // PHOTO, VIDEO gives [photo, video].
                selectedTypes = mediaFiles.map { it.type.toString().lowercase() }.toSortedSet()
                mediaSyncManager.enqueueMediaFiles(mediaFiles)
                    .subscribeSingleTrackedWithCallbacks(disposables, { link ->
                        val shareApps = share.queryTextShareApps(link)
                            .sortedWith(AppInfoComparator())
                            .take(6)
                        view.showShareTargets(link, shareApps)
                    }, {
                        // If enqueueing fails, the loading state is dismissed before the view
                        // closes.
                        view.dismissLoading()
                        view.close()
                    })
            }
    }

    private fun List<String>.loadMediaFiles(): Single<List<MediaFile>> {
        return Single.fromCallable {
            // Ids with no matching file are dropped, so the shown list can be shorter than the
            // count sent to analytics.
            mapNotNull { mediaRepository.findMediaFile(it) }
        }
    }

    fun shareToApp(link: String, app: AppInfo) {
        analytics.dispatchEvent(
            AnalyticsEvents.expireMediaShareSuccess,
            mapOf(
                "share to id" to app.id,
                "share to" to app.name,
                "types" to selectedTypes,
                "count" to mediaFileIds.size
            )
        )
        share.shareLinkToApp(link, app)
        view?.close()
    }

    fun copyLink(link: String) {
        val shareTo = "Copy link"
        analytics.dispatchEvent(
            AnalyticsEvents.expireMediaShareSuccess, mapOf(
                "share to id" to "clipboard",
                "share to" to shareTo,
                "types" to selectedTypes,
                "count" to mediaFileIds.size
            )
        )
        view?.showMessage(link)
        view?.showLinkCopied()
        view?.close()
    }

    fun shareMore(link: String) {
        val shareTo = "More"
        analytics.dispatchEvent(
            AnalyticsEvents.expireMediaShareSuccess,
            mapOf(
                "share to id" to "more",
                "share to" to shareTo,
                "types" to selectedTypes,
                "count" to mediaFileIds.size
            )
        )
        share.shareLink(link)
        view?.close()
    }

    // Orders apps by descending priority
    private class AppInfoComparator :
        Comparator<AppInfo> {

        override fun compare(o1: AppInfo, o2: AppInfo): Int {
            // The arguments are swapped to reverse the order, so apps with priorities 3 and 5 sort
            // as 5 then 3.
            return compareValues(o2.priority, o1.priority)
        }
    }

    companion object
}
