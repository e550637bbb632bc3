/*
 * Reads and edits the comments attached to media items inside one manifest. The manifest stream is
 * requested from the repository once, when the object is built, and every call subscribes to that
 * stream again. Writes run on the io scheduler and drop their subscriptions, so callers can't wait
 * on them or cancel them. Reads return Rx streams for the caller to subscribe to. A media item's
 * tag is the key that links it to its album record and to a comment's handler.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable

class MediaComments(
    val manifestId: String,
    val albumId: String,
    val analytics: Analytics = App.appConfig,
    manifestRepository: ManifestRepository2 = App.session.mediaManifests
) {

    private val manifest = manifestRepository.getManifestById(manifestId)

    @SuppressLint("CheckResult")
    fun addComment(media: DownloadTask, comment: String) {
        // Nothing happens when the tag has no record, and a record of any other type makes the
        // cast throw. The analytics event is tracked only after a comment is actually added.
        manifest.subscribeOn(SchedulerProvider.io())
            .subscribeBy(onSuccess = { m ->
                (m.getRecord(media.tag) as AlbumRecord?)?.let { record ->
                    val item = CommentedItem()
                    item.regenerateId()
                    item.comment = comment
                    record.addCommentRecord(item)
                    analytics.track(AnalyticsEvents.sharingCommentCreate)
                }
            })
    }

    @SuppressLint("CheckResult")
    fun postComment(comment: CommentModel) {
        manifest.subscribeOn(SchedulerProvider.io())
            .subscribeBy(onSuccess = { m ->
                m.removeRecord(comment.id)
            })
    }

    /**
     * Emits the record's current comments and then completes. A missing record gives an empty
     * stream.
     */
    fun getComments(media: DownloadTask): Observable<CommentModel> {
        return manifest
            .flatMapObservable<CommentedItem> { m ->
                (m.getRecord(media.tag) as AlbumRecord?)
                    ?.getCommentRecords()
                    ?.toObservable() ?: Observable.empty()
            }
            .map { comment -> CommentModel.fromRecord(comment) }
    }

    /**
     * Unlike getComments, this keeps emitting comment records from the manifest's record stream
     * whose handler id matches the media tag.
     */
    fun observeComments(media: DownloadTask): Flowable<CommentModel> {
        return manifest
            .flatMapPublisher { m -> m.recordsFlowable }
            .ofType(CommentedItem::class.java)
            .filter { comment -> comment.findHandler()?.id == media.tag }
            .map { comment -> CommentModel.fromRecord(comment) }
    }

}
